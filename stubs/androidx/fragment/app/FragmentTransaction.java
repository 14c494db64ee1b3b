// Stand-in for androidx.fragment.app.FragmentTransaction: wraps the platform android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;
    final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment.host);
        return this;
    }

    public FragmentTransaction setTransition(int transition) {
        platform.setTransition(transition);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public int commit() {
        return platform.commit();
    }

    public void commitNow() {
        platform.commitNow();
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
