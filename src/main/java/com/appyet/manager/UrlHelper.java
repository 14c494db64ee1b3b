/*
 * Returns the forum module's site address and API path, so forum.module must be set.
 */
package com.appyet.manager;

import forummodel.ForumData;

public class UrlHelper {
    public String getBaseUrl(ForumData forum) {
        return forum.module.url;
    }

    public String getSegmentUrl(ForumData forum) {
        return forum.module.apiPath;
    }
}
