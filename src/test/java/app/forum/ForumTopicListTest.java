/*
 * Tests the topic list in each of its modes, with paging, refresh by menu and by swipe, the bars
 * hiding on scroll, the dark theme and a failed load. Each test picks a mode from the options menu
 * and then polls with idleUntil until the background load has filled the adapter. row builds a row
 * from the adapter, so any position can be checked whether or not it is on screen.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.english.conference.R;

import forummodel.ForumListItem;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ForumTopicFragment as MainActivity hosts it: the list modes, refresh, scrolling and themes. */
public class ForumTopicListTest extends ForumTestBase {
    /**
     * A null convertView makes the adapter inflate a new row, independent of the rows the list has
     * laid out.
     */
    static View row(ForumTopicFragment f, int adapterPosition) {
        return f.adapter.getView(adapterPosition, null, f.listView);
    }

    @Test
    public void browseShowsAnnouncementsAndStickiesFirstThenPagesToTheEnd() {
        openSessions();
        ForumTopicFragment f = topics();
        // The announcement comes first, then the sticky topic, then ordinary topics.
        assertEquals("Welcome to the conference sessions", f.adapter.getItem(0).title);
        assertEquals("Room changes are posted here", f.adapter.getItem(1).title);
        assertEquals(View.VISIBLE, row(f, 0).findViewById(R.id.topic_ann).getVisibility());
        assertEquals(View.VISIBLE, row(f, 1).findViewById(R.id.topic_sticky).getVisibility());
        assertEquals(View.GONE, row(f, 2).findViewById(R.id.topic_sticky).getVisibility());
        // The first page holds 22 topics; a footer view stands for the rest.
        assertEquals(22, f.adapter.getCount());
        for (int i = 0; i < f.adapter.getCount(); i++) {
            ForumListItem item = f.adapter.getItem(i);
            TextView title = row(f, i).findViewById(R.id.topictitle);
            // For every row, a struck-through title must match isDeleted and the closed icon must
            // match isClosed.
            assertEquals(item.isDeleted, (title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            assertEquals(item.isClosed ? View.VISIBLE : View.GONE, row(f, i).findViewById(R.id.close).getVisibility());
        }
        assertEquals(1, f.listView.getFooterViewsCount());
        // getCount includes the footer, so this scrolls to the last topic before the footer is
        // tapped.
        f.listView.setSelection(f.listView.getCount() - 2);
        idle();
        StartApp.tap(f.footerView);
        // The second page adds 5 topics, 22 to 27, and is the last, so the footer goes away.
        idleUntil(() -> f.adapter.getCount() == 27);
        assertEquals(0, f.listView.getFooterViewsCount());
        assertEquals("Session notes part 1", f.adapter.getItem(26).title);
        // After a refresh the list must again hold 27; the wait passes as soon as the count reads
        // 27.
        menu(R.id.menu_refresh);
        idleUntil(() -> f.adapter.getCount() == 27);
    }

    @Test
    public void theOtherModesListTheirTopics() throws Exception {
        launch();
        menu(R.id.menu_started_by);
        // Started-by mode needs a signed-in user: a guest gets this toast and the empty view.
        idleUntil(() -> "Please sign in to see your topics.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topics().emptyView.isShown());
        menu(R.id.menu_latest);
        idleUntil(() -> topics().adapter != null);
        assertEquals("Where is the keynote?", topics().adapter.getItem(0).title);
        // Signing in after launch takes effect at the next mode change: carol has replied to
        // exactly two topics.
        signIn("carol", "carol123");
        menu(R.id.menu_replied_by);
        idleUntil(() -> topics().adapter != null);
        assertEquals("Questions for the opening speaker", topics().adapter.getItem(0).title);
        assertEquals("Dinner on Friday?", topics().adapter.getItem(1).title);
        assertEquals(2, topics().adapter.getCount());
        signIn("alice", "alice123");
        menu(R.id.menu_unread);
        idleUntil(() -> topics().adapter != null);
        // Alice's unread list fills a page of 20 and none of it is topic 1, 2 or 3.
        assertEquals(20, topics().adapter.getCount());
        for (int i = 0; i < 20; i++) {
            assertFalse(List.of("1", "2", "3").contains(topics().adapter.getItem(i).topicId));
        }
    }

    @Test
    public void refreshFromTheMenuAndBySwipingShowsNewTopics() throws Exception {
        launch();
        signIn("alice", "alice123");
        menu(R.id.menu_subscribed);
        idleUntil(() -> shown("Where is the keynote?"));
        // Changes made straight on the server show only after a refresh.
        app.forumManager.subscribeTopic(1, "8");
        menu(R.id.menu_refresh);
        idleUntil(() -> shown("Dinner on Friday?"));
        app.forumManager.newTopic(1, "6", "Lunch on Saturday?", "Anyone?");
        app.forumManager.subscribeTopic(1, "1000");
        // Dragging down from 100 to 500 starts a pull-to-refresh; the spinner runs until the load
        // ends, and one more idle second lets it stop.
        drag(topics().swipeRefreshLayout, 100, 500);
        assertTrue(topics().swipeRefreshLayout.isRefreshing());
        idleUntil(() -> shown("Lunch on Saturday?"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(topics().swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void scrollingUpHidesTheBarsAndDownShowsThem() {
        openSessions();
        ForumTopicFragment f = topics();
        idle();
        assertFalse(f.floatingActionButton.isHidden());
        // Dragging up scrolls the list forward, hiding the floating button, the action bar and the
        // app bar; dragging back down shows all three.
        drag(f.listView, 400, 100);
        assertTrue(f.floatingActionButton.isHidden());
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.app_bar).getVisibility());
        drag(f.listView, 100, 400);
        assertFalse(f.floatingActionButton.isHidden());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar).getVisibility());
    }

    @Test
    public void theDarkThemeSettingPicksTheDarkLayoutsAndColours() {
        // The preference is committed before openSessions creates the activity, which reads it
        // while building its views.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("dark_theme", true).commit();
        openSessions();
        ForumTopicFragment f = topics();
        int darkTitle = activity.getColor(R.color.theme_dark_title);
        assertEquals(darkTitle, ((TextView) row(f, 0).findViewById(R.id.topictitle)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.main_text_dark), f.emptyView.getCurrentTextColor());
        menu(R.id.menu_conversations);
        // backgroundBehind walks up from the view to the first solid colour, so the check holds
        // wherever the box sets its background.
        assertEquals(activity.getColor(R.color.main_background_dark), backgroundBehind(box().emptyView));
        assertEquals(activity.getColor(R.color.main_background_dark), backgroundBehind(box().listView));
    }

    @Test
    public void aFailedLoadShowsTheStandardErrorAndTheEmptyView() {
        launch();
        // With the server stopped the load fails: the standard error toast and the empty view
        // show.
        server.stop();
        menu(R.id.menu_latest);
        idleUntil(() -> activity.getString(R.string.standard_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topics().emptyView.isShown());
    }
}
