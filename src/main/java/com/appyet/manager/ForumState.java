package com.appyet.manager;

import forummodel.ForumConversation;
import forummodel.ForumListItem;

/** What the forum screens share: the topic and the conversation last opened. */
public class ForumState {
    public ForumListItem selectedItem;
    public ForumConversation currentConversation;
}
