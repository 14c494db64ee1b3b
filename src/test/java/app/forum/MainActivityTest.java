/*
 * Checks that MainActivity starts with the forum browser as its content fragment and that
 * "Community" soon shows.
 */
package app.forum;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends ForumTestBase {
    @Test
    public void startsOnTheForumBrowser() {
        launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("content") instanceof ForumBrowseRootFragment);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Community"));
    }
}
