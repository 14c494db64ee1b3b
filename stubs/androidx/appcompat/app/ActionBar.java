// Stand-in for androidx.appcompat.app.ActionBar: wraps the platform android.app.ActionBar.
package androidx.appcompat.app;

/**
 * Only two methods, each passed to the platform bar, unlike the abstract androidx ActionBar with
 * many more.
 */
public class ActionBar {
    final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        platform.setHomeButtonEnabled(enabled);
    }
}
