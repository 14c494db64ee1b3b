/*
 * Tests the statistics card that the menu opens: it shows the seeded server's figures, tapping a
 * label toasts its figure, and a refresh picks up a new topic and the signed-in user. A failed
 * load shows the empty view with no toast.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.english.conference.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** StatisticsFragment as MainActivity hosts it. */
public class StatisticsTest extends ForumTestBase {
    @Test
    public void theCardShowsTheServersFiguresAndRefreshes() throws Exception {
        launch();
        menu(R.id.menu_statistics);
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        idleUntil(card::isShown);
        assertEquals(List.of("Statistics", "Threads", "29", "Posts", "34", "Members", "4", "Active members", "4",
                "Online", "0", "Guests", "1"), texts(card));
        // Tapping the Posts label toasts its figure.
        StartApp.tap(StartApp.find(card, "Posts"));
        assertEquals("34", ShadowToast.getTextOfLatestToast());

        signIn("bob", "bob123");
        // One new topic adds one thread and one post, 29 to 30 and 34 to 35; with bob signed in,
        // Online reads 1 and Guests 0.
        app.forumManager.newTopic(1, "6", "Taxi to the venue", "Who shares a taxi?");
        menu(R.id.menu_refresh);
        idleUntil(() -> texts(card).contains("30"));
        assertEquals(List.of("Statistics", "Threads", "30", "Posts", "35", "Members", "4", "Active members", "4",
                "Online", "1", "Guests", "0"), texts(card));
    }

    @Test
    public void aFailedLoadShowsTheEmptyView() {
        launch();
        server.stop();
        menu(R.id.menu_statistics);
        View empty = activity.findViewById(R.id.empty);
        idleUntil(empty::isShown);
        assertFalse(activity.findViewById(R.id.card_statistics_stats).isShown());
        // Unlike the topic list, a failed load here shows no toast.
        assertTrue(ShadowToast.shownToastCount() == 0);
    }
}
