package com.appyet.activity.forum;

import android.os.Bundle;

import com.english.conference.R;

import forumapi.ForumUtils.ActionResult;

/** Posts a new topic in the ARG_FORUM_ID forum. */
public class ForumNewTopicActivity extends ForumFormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create(R.layout.forum_new_topic);
    }

    @Override
    public ActionResult send() throws Exception {
        return applicationContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"),
                field(R.id.subject), field(R.id.message));
    }
}
