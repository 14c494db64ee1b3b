package app.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.english.conference.R;

import callback.FragmentCallback;

/**
 * Hosts MainActivity's topic lists: a ForumTopicFragment with this fragment's arguments in
 * forum_topic_root_frame, under forum_browse_root_frame, where the forums opened from the list go.
 */
public class ForumTopicRootFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_root, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") == null) {
            Fragment f = new ForumTopicFragment();
            f.setArguments(new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, f, "ForumTopicFragment").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        activity.setFragmentCallback(new FragmentCallback(activity, this));
    }
}
