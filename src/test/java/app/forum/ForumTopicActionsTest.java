/*
 * Tests the context menu that a long press opens on a topic row, and tapping a topic, against the
 * seeded forum server that ForumTestBase starts. longPress climbs from the title text to the
 * list's row and returns the dialog the press shows, choose picks one of its items by label, and
 * subscribedOnServer asks the forum manager what the server holds. Signing in, where a test needs
 * it, comes before openSessions so the list loads as that user.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.english.conference.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The topic context menu and opening a topic. */
public class ForumTopicActionsTest extends ForumTestBase {
    /** Long-presses the row showing the title and returns the context menu's dialog. */
    AlertDialog longPress(ForumTopicFragment f, String title) {
        // find gives the title TextView inside the row, or null if the title is not shown, which
        // fails below.
        View row = StartApp.find(f.listView, title);
        // Climbs to the list's direct child, the row the ListView registered for its context menu;
        // a long press on the inner text view would not open the topic's menu.
        while (row.getParent() != f.listView) {
            row = (View) row.getParent();
        }
        assertTrue(row.performLongClick());
        idle();
        // Casts the last dialog shown, so a press that opens no new dialog returns an older one or
        // null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog menu, String item) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Labels must match exactly; the click passes the position as the id too.
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Each call re-reads the first 20 subscribed topics of module 1, so idleUntil can poll it
     * until the server reflects a toggle. The checked exception is wrapped because a
     * BooleanSupplier cannot throw one.
     */
    boolean subscribedOnServer(String topicId) {
        try {
            app.forumManager.resetSubscribedTopics(1);
            return app.forumManager.getSubscribedTopics(1, 0, 20).stream().anyMatch(t -> t.topicId.equals(topicId));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int subscribeIcon(ForumTopicFragment f, String title) {
        // Three parents up from the title is the row that holds the subscribe icon, so this
        // depends on the row layout's nesting.
        return ((View) StartApp.find(f.listView, title).getParent().getParent().getParent()).findViewById(R.id.subscribe_icon).getVisibility();
    }

    @Test
    public void subscribeToggleActsOnThePressedTopic() throws Exception {
        signIn("alice", "alice123");
        ForumTopicFragment f = openSessions();
        // Alice starts subscribed to this topic, whose id is 5, so its icon shows.
        assertEquals(View.VISIBLE, subscribeIcon(f, "Where is the keynote?"));
        AlertDialog menu = longPress(f, "Where is the keynote?");
        assertEquals("Where is the keynote?", shadowOf(menu).getTitle());
        choose(menu, "Subscribe / Unsubscribe");
        // The icon hides at once, before the server confirms, which the next wait checks.
        assertEquals(View.GONE, subscribeIcon(f, "Where is the keynote?"));
        idleUntil(() -> !subscribedOnServer("5"));
        // A second row's menu must toggle that row only: topic 2 gains the icon and its
        // subscription.
        choose(longPress(f, "Room changes are posted here"), "Subscribe / Unsubscribe");
        assertEquals(View.VISIBLE, subscribeIcon(f, "Room changes are posted here"));
        idleUntil(() -> subscribedOnServer("2"));
        // Subscribed mode then lists topic 2 and no longer topic 5.
        menu(R.id.menu_subscribed);
        idleUntil(() -> shown("Room changes are posted here"));
        assertFalse(shown("Where is the keynote?"));
    }

    @Test
    public void aGuestSharesTopicsAndCannotSubscribe() {
        // With no signIn the menu holds only the four guest items and no subscribe toggle.
        ForumTopicFragment f = openSessions();
        AlertDialog menu = longPress(f, "Where is the keynote?");
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("Share", "Jump to original post", "Jump to first unread", "Jump to most recent"), items);
        choose(menu, "Jump to most recent");
        // As a guest, jumping to the most recent post starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        choose(longPress(f, "Where is the keynote?"), "Share");
        // Share goes through a chooser whose EXTRA_INTENT holds the share intent; its text is the
        // title, a blank line, then the topic link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = "http://localhost:8790/forum/2/topic/5-where-is-the-keynote";
        assertEquals("Where is the keynote?", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Where is the keynote?\n\n" + link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingATopicOpensItsLink() {
        ForumTopicFragment f = openSessions();
        tap("Welcome to the conference sessions");
        // Tapping records the topic as the selected item before its announcement link opens in a
        // VIEW intent.
        assertEquals("1", app.forumState.selectedItem.topicId);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8790/forum/2/announcement/1-welcome-to-the-conference-sessions", view.getDataString());
    }
}
