/*
 * Holds the result shapes that forum calls return, and builds web links from a forum's base
 * address.
 */
package forumapi;

import forummodel.ForumData;

public class ForumUtils {
    public static class PagedResult<T> {
        public boolean success;
        public String message;
        public T data;
    }

    public static class ActionResult {
        public boolean success;
        public String message;
    }

    /** The topic's page on the forum's web site. */
    public static String buildTopicUrl(ForumData forum, String topicId, String title, String forumId, boolean isAnnouncement) {
        // The title is lowercased, each run of other characters becomes one hyphen, and hyphens at
        // either end are cut, so "Where is the keynote?" gives "where-is-the-keynote". A null
        // title gives an empty slug, and the link then ends in a hyphen.
        String slug = title == null ? "" : title.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return forum.module.url + "/forum/" + forumId + (isAnnouncement ? "/announcement/" : "/topic/") + topicId + "-" + slug;
    }

    /** The conversation's page on the forum's web site. */
    public static String buildConversationUrl(ForumData forum, String conversationId) {
        return forum.module.url + "/conversations/" + conversationId;
    }
}
