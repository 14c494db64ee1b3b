// Stand-in for androidx.fragment.app.FragmentManager: wraps the platform android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = platform.findFragmentByTag(tag);
        return f instanceof Fragment.Host ? ((Fragment.Host) f).owner : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    public boolean popBackStackImmediate() {
        return platform.popBackStackImmediate();
    }
}
