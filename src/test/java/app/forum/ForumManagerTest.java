/*
 * Calls ForumManager directly, without screens. It checks paging and topic kinds, the
 * subscribed-topics cache, what a guest gets, and the counted statistics. setUp takes the app's
 * shared manager before each test.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appyet.manager.ForumManager;

import forumapi.ForumUtils.PagedResult;
import forummodel.StatisticsData;
import forummodel.TopicEntry;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

/** ForumManager's rules against the forum server stand-in. */
public class ForumManagerTest extends ForumTestBase {
    ForumManager manager;

    @Before
    public void setUp() {
        manager = app.forumManager;
    }

    /**
     * Topic ids in list order, so the assertions check both membership and order.
     */
    static List<String> ids(List<TopicEntry> topics) {
        return topics.stream().map(t -> t.topicId).collect(Collectors.toList());
    }

    @Test
    public void pagesStopOnAShortPageAndTypesComeApart() throws Exception {
        // Arguments are module 1, forum "2", page 0 and 20 per page. The last argument picks the
        // kind: "" for the ordinary list, with "TOP" and "ANN" as the separate lists checked
        // below.
        List<TopicEntry> first = manager.getTopics(1, "2", 0, 20, "");
        // Forum 2 has 25 ordinary topics: page 0 gives 20, page 1 the remaining 5, and page 2
        // none.
        assertEquals(20, first.size());
        // Deleted and closed topics still come back in the list, carrying their flags.
        assertTrue(first.stream().anyMatch(t -> t.isDeleted) && first.stream().anyMatch(t -> t.isClosed));
        List<TopicEntry> last = manager.getTopics(1, "2", 1, 20, "");
        assertEquals(5, last.size());
        assertTrue(manager.getTopics(1, "2", 2, 20, "").isEmpty());
        assertEquals(List.of("2"), ids(manager.getTopics(1, "2", 0, 20, "TOP")));
        assertEquals(List.of("1"), ids(manager.getTopics(1, "2", 0, 20, "ANN")));
        // The TOP and ANN topics never appear among the ordinary ones.
        assertFalse(ids(first).contains("1") || ids(first).contains("2"));
    }

    @Test
    public void subscribedTopicsAreCachedUntilReset() throws Exception {
        manager.signIn(1, "alice", "alice123");
        // Alice's subscriptions start with topic 5 alone.
        assertEquals(List.of("5"), ids(manager.getSubscribedTopics(1, 0, 20)));
        assertTrue(manager.subscribeTopic(1, "6").success);
        // The subscribe call succeeds, but the cached list stays unchanged until
        // resetSubscribedTopics.
        assertEquals(List.of("5"), ids(manager.getSubscribedTopics(1, 0, 20)));
        manager.resetSubscribedTopics(1);
        assertEquals(List.of("5", "6"), ids(manager.getSubscribedTopics(1, 0, 20)));
        assertTrue(manager.unsubscribeTopic(1, "5").success);
        manager.resetSubscribedTopics(1);
        // Unsubscribing works the same way: topic 5 drops out only after a reset.
        assertEquals(List.of("6"), ids(manager.getSubscribedTopics(1, 0, 20)));
    }

    @Test
    public void aGuestGetsTheServersMessageWhereAUserIsNeeded() throws Exception {
        // A guest gets a failed result carrying the server's message rather than an exception.
        PagedResult<List<TopicEntry>> started = manager.getTopicsStartedBy(1, null, null);
        assertFalse(started.success);
        assertEquals("Please sign in to see your topics.", started.message);
        // The unread list behaves differently: a guest gets null instead of a result.
        assertNull(manager.getUnreadTopics(1, 0, 20));
        assertEquals("Please sign in first.", manager.subscribeTopic(1, "5").message);
        assertFalse(manager.signIn(1, "alice", "wrong").success);
        // A failed sign-in leaves the forum signed out.
        assertFalse(manager.getForum(1).isLoggedIn());
        assertTrue(manager.signIn(1, "alice", "alice123").success);
        // After signing in, the same call succeeds and lists topics 2, 1 and 3 in that order.
        assertEquals(List.of("2", "1", "3"), ids(manager.getTopicsStartedBy(1, null, null).data));
    }

    @Test
    public void statisticsAreCountedFromTheData() throws Exception {
        StatisticsData data = manager.getStatistics(1).data;
        // As a guest: 29 threads, 34 posts, 4 members, 4 active, 0 total online and 1 guest
        // online.
        assertEquals(List.of(29, 34, 4, 4, 0, 1), List.of(data.totalThreads, data.totalPosts, data.totalMembers,
                data.activeMembers, data.totalOnline, data.guestOnline));
        manager.signIn(1, "bob", "bob123");
        manager.newTopic(1, "6", "Taxi to the venue", "Who shares a taxi?");
        data = manager.getStatistics(1).data;
        // Bob's new topic adds one thread and one post (30 and 35). With bob signed in, total
        // online is 1 and guests online 0.
        assertEquals(List.of(30, 35, 1, 0), List.of(data.totalThreads, data.totalPosts, data.totalOnline, data.guestOnline));
    }
}
