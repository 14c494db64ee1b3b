/*
 * Covers the sign-in screen reached from a topic list's floating button and posting a topic once
 * signed in. It also covers search started from the menu, and search from the search bar mode
 * stored in settings. Results passed between activities are handed back by hand so the main screen
 * reloads.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.SearchView;

import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.english.conference.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, new topic and search. */
public class ForumSignInSearchTest extends ForumTestBase {
    @Test
    public void signInThenPostANewTopicThatTheListShows() {
        openSessions();
        // As a guest, the button opens the sign-in screen rather than the new topic form.
        topics().floatingActionButton.performClick();
        Intent signInIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is started from the application rather than an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        assertTrue((signInIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ForumSignInActivity signIn = start(ForumSignInActivity.class, signInIntent);
        int[] fields = { R.id.user_name, R.id.password };
        send(signIn, fields, "alice", "wrong");
        // A wrong password keeps the screen open and shows this toast.
        idleUntil(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        send(signIn, fields, "alice", "alice123");
        // The right password closes the sign-in screen, and the topic list's forum is now signed
        // in.
        idleUntil(signIn::isFinishing);
        assertTrue(topics().forum.isLoggedIn());

        // Once signed in, the same button starts the new topic form for a result.
        topics().floatingActionButton.performClick();
        Intent newTopicIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForumNewTopicActivity newTopic = start(ForumNewTopicActivity.class, newTopicIntent);
        send(newTopic, new int[] { R.id.subject, R.id.message }, "Slides of day one", "Where are they?");
        idleUntil(newTopic::isFinishing);
        // The form's result is passed back to the main activity by hand, after which the list
        // shows the new topic.
        shadowOf(activity).receiveResult(newTopicIntent, shadowOf(newTopic).getResultCode(), null);
        idleUntil(() -> shown("Slides of day one"));
    }

    @Test
    public void searchFromTheMenuShowsOnlyMatchingTopics() {
        launch();
        menu(R.id.menu_latest);
        idleUntil(() -> topics().adapter != null);
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        // Search is visible to a guest here; the last test shows that it depends on the forum's
        // guest_search setting.
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("keynote", true);
        // Submitting the query starts ForumSearchActivity through the application.
        ForumSearchActivity results = start(ForumSearchActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idleUntil(() -> texts(results.getWindow().getDecorView()).contains("Where is the keynote?"));
        // Only matching topics come back, so a topic without "keynote" is absent.
        assertFalse(texts(results.getWindow().getDecorView()).contains("Dinner on Friday?"));
    }

    @Test
    public void searchBarModeTwoShowsTheBoxThatExpandsTheSearchItem() {
        // Saved with commit, synchronously, before launch, so the activity finds the value while
        // building its screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("search_bar_mode", 2).commit();
        launch();
        menu(R.id.menu_latest);
        idleUntil(() -> topics().adapter != null);
        assertTrue(activity.findViewById(R.id.app_bar_search).isShown());
        activity.findViewById(R.id.app_bar_search).performClick();
        // Tapping the bar expands the search menu item's action view.
        assertTrue(topics().searchMenuItem.isActionViewExpanded());
        // With guest_search off, isGuestSearchEnabled gives false, so the rebuilt menu hides
        // search.
        topics().forum.config.put("guest_search", false);
        activity.invalidateOptionsMenu();
        idle();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }
}
