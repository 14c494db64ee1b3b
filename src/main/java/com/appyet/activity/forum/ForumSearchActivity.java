package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.Constants.ForumDisplayMode;
import com.english.conference.R;

import app.forum.ForumTopicFragment;

/** Shows the topics that match ARG_SEARCH_QUERY in the ARG_MODULE_ID forum. */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_search);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
        if (savedInstanceState == null) {
            Bundle args = new Bundle(getIntent().getExtras());
            args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Search);
            Fragment fragment = new ForumTopicFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.search_frame, fragment, "ForumTopicFragment").commit();
        }
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        MainActivity.openSelectedTopic(this, moduleId);
    }
}
