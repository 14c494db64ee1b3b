// Stand-in for androidx.fragment.app.FragmentTransaction: wraps the platform android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;
    final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    /** replace */
    public FragmentTransaction r(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment.host);
        return this;
    }

    /** setTransition */
    public FragmentTransaction w(int transition) {
        platform.setTransition(transition);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    /** commit */
    public int i() {
        return platform.commit();
    }

    public void commitNow() {
        platform.commitNow();
    }

    /** commitAllowingStateLoss */
    public int j() {
        return platform.commitAllowingStateLoss();
    }
}
