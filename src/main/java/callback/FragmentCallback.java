package callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/** Lets MainActivity's Back step back through a root fragment's child screens. */
public class FragmentCallback {
    final MainActivity activity;
    final Fragment fragment;

    public FragmentCallback(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Pops one child screen; false when there is none, or the fragment is no longer shown in the activity. */
    public boolean onBackPressed() {
        if (!fragment.isAdded() || fragment.getActivity() != activity) {
            return false;
        }
        FragmentManager childManager = fragment.getChildFragmentManager();
        return childManager.getBackStackEntryCount() > 0 && childManager.popBackStackImmediate();
    }
}
