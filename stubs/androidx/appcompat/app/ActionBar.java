// Stand-in for androidx.appcompat.app.ActionBar: wraps the platform android.app.ActionBar.
package androidx.appcompat.app;

public class ActionBar {
    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    /** setDisplayHomeAsUpEnabled */
    public void v(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled */
    public void B(boolean enabled) {
        platform.setHomeButtonEnabled(enabled);
    }
}
