/*
 * Drives the main screen through the forum tree and the Subscribed list. It checks what each back
 * press brings back and when the activity finishes.
 */
package app.forum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.english.conference.R;

import org.junit.Test;

/** Forum browsing, and the subscribed forums on top of the Subscribed list. */
public class ForumBrowseTest extends ForumTestBase {
    @Test
    public void browsesDownAndBackOneLevelAtATime() {
        launch();
        tap("Conference");
        tap("Sessions");
        // Opening Sessions replaces the list: its topic shows, and the Speakers row from the level
        // above does not.
        idleUntil(() -> shown("Where is the keynote?"));
        assertFalse(shown("Speakers"));
        activity.onBackPressed();
        idleUntil(() -> shown("Speakers"));
        activity.onBackPressed();
        idleUntil(() -> shown("Community"));
        // Two back presses undo the two levels one at a time and leave the activity open. Only the
        // third press finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSubscribedForumRowOpensItsTopics() throws Exception {
        launch();
        signIn("alice", "alice123");
        menu(R.id.menu_subscribed);
        idleUntil(() -> shown("Where is the keynote?"));
        tap("Speakers");
        idleUntil(() -> shown("Questions for the opening speaker"));
        // The subscribed forum's topics replace the Subscribed list, and back brings back both the
        // subscribed topic and the forum row.
        assertFalse(shown("Where is the keynote?"));
        activity.onBackPressed();
        idleUntil(() -> shown("Where is the keynote?") && shown("Speakers"));
    }
}
