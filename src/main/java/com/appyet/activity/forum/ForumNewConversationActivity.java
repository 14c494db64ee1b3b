package com.appyet.activity.forum;

import android.os.Bundle;

import com.english.conference.R;

import forumapi.ForumUtils.ActionResult;

/** Starts a conversation with the users named in the recipients field. */
public class ForumNewConversationActivity extends ForumFormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create(R.layout.forum_new_conversation);
    }

    @Override
    public ActionResult send() throws Exception {
        return applicationContext.forumManager.newConversation(moduleId, field(R.id.recipients), field(R.id.subject), field(R.id.message));
    }
}
