// Stand-in for androidx.appcompat.app.AppCompatActivity (androidx appcompat is not served here):
// a platform Activity that hands out the action bar and fragment manager stand-ins.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
