package com.appyet.activity.forum;

import android.os.Bundle;

import com.english.conference.R;

import forumapi.ForumUtils.ActionResult;

/** Signs the user in to the ARG_MODULE_ID forum. */
public class ForumSignInActivity extends ForumFormActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create(R.layout.forum_sign_in);
    }

    @Override
    public ActionResult send() throws Exception {
        return applicationContext.forumManager.signIn(moduleId, field(R.id.user_name), field(R.id.password));
    }
}
