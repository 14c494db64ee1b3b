package com.appyet.manager;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import forumapi.ForumUtils.ActionResult;
import forumapi.ForumUtils.PagedResult;
import forummodel.ConversationPage;
import forummodel.ForumConversation;
import forummodel.ForumData;
import forummodel.ForumEntry;
import forummodel.StatisticsData;
import forummodel.TopicEntry;

/**
 * Reads and writes each module's forum over XML-RPC. Every call works whether or not initialize
 * ran: the first call connects to the module's address and opens a session on the server, which
 * sign-in then binds to the user.
 */
public class ForumManager {
    /** How many topics the Started by and Replied by lists hold. */
    public static final int USER_TOPICS_SIZE = 50;

    final ModuleManager moduleManager;
    final UrlHelper urlHelper;
    final Map<Long, ForumData> forums = new HashMap<Long, ForumData>();
    final Map<Long, Map<Integer, List<TopicEntry>>> subscribedTopics = new ConcurrentHashMap<Long, Map<Integer, List<TopicEntry>>>();
    final Map<Long, List<ForumEntry>> subscribedForums = new HashMap<Long, List<ForumEntry>>();
    XmlRpcClient client;
    XmlRpcClientConfigImpl clientConfig;
    String session;

    public ForumManager(ModuleManager moduleManager, UrlHelper urlHelper) {
        this.moduleManager = moduleManager;
        this.urlHelper = urlHelper;
    }

    public synchronized ForumData getForum(long moduleId) {
        ForumData forum = forums.get(moduleId);
        if (forum == null) {
            forum = new ForumData();
            forum.module = moduleManager.getModule(moduleId);
            forums.put(moduleId, forum);
        }
        return forum;
    }

    public ForumEntry getForumEntry(long moduleId, String forumId) {
        List<ForumEntry> list = getForum(moduleId).forums;
        if (list != null) {
            for (ForumEntry entry : list) {
                if (entry.forumId.equals(forumId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public synchronized boolean isInitialized() {
        return client != null;
    }

    public synchronized void initialize(String baseUrl, String segmentUrl) throws MalformedURLException {
        clientConfig = new XmlRpcClientConfigImpl();
        clientConfig.setServerURL(new URL(baseUrl + segmentUrl));
        clientConfig.setConnectionTimeout(10000);
        clientConfig.setReplyTimeout(20000);
        client = new XmlRpcClient();
        client.setConfig(clientConfig);
        session = null;
    }

    Map<String, Object> call(long moduleId, String method, Object... params) throws Exception {
        XmlRpcClient c;
        synchronized (this) {
            if (client == null) {
                ForumData forum = getForum(moduleId);
                initialize(urlHelper.getBaseUrl(forum), urlHelper.getSegmentUrl(forum));
            }
            if (session == null) {
                session = (String) client.execute("new_session", new Object[0]);
                clientConfig.setBasicUserName(session);
                clientConfig.setBasicPassword("");
            }
            c = client;
        }
        return (Map<String, Object>) c.execute(method, params);
    }

    static boolean success(Map<String, Object> result) {
        return Boolean.TRUE.equals(result.get("result"));
    }

    static ActionResult action(Map<String, Object> result) {
        ActionResult action = new ActionResult();
        action.success = success(result);
        action.message = (String) result.get("message");
        return action;
    }

    static <T> PagedResult<T> paged(Map<String, Object> result, T data) {
        PagedResult<T> paged = new PagedResult<T>();
        paged.success = success(result);
        paged.message = (String) result.get("message");
        paged.data = paged.success ? data : null;
        return paged;
    }

    static String text(String value) {
        return value == null ? "" : value;
    }

    static boolean flag(Map<String, Object> map, String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    static List<TopicEntry> topics(Map<String, Object> result) {
        if (!success(result)) {
            return null;
        }
        List<TopicEntry> list = new ArrayList<TopicEntry>();
        for (Object o : (Object[]) result.get("topics")) {
            Map<String, Object> m = (Map<String, Object>) o;
            TopicEntry t = new TopicEntry();
            t.topicId = (String) m.get("topic_id");
            t.forumId = (String) m.get("forum_id");
            t.title = (String) m.get("title");
            t.authorName = (String) m.get("author_name");
            t.lastReplyAuthorName = (String) m.get("last_reply_author");
            t.iconUrl = (String) m.get("icon_url");
            t.shortContent = (String) m.get("short_content");
            t.postTime = (Date) m.get("post_time");
            t.lastReplyTime = (Date) m.get("last_reply_time");
            t.replyCount = (Integer) m.get("reply_count");
            t.viewCount = (Integer) m.get("view_count");
            t.likeCount = (Integer) m.get("like_count");
            t.isClosed = flag(m, "closed");
            t.isDeleted = flag(m, "deleted");
            t.isSubscribed = flag(m, "subscribed");
            t.canSubscribe = flag(m, "can_subscribe");
            t.hasNewPost = flag(m, "new_post");
            t.isApproved = true;
            list.add(t);
        }
        return list;
    }

    static List<ForumEntry> forumEntries(Map<String, Object> result) {
        if (!success(result)) {
            return null;
        }
        List<ForumEntry> list = new ArrayList<ForumEntry>();
        for (Object o : (Object[]) result.get("forums")) {
            Map<String, Object> m = (Map<String, Object>) o;
            ForumEntry f = new ForumEntry();
            f.forumId = (String) m.get("forum_id");
            f.parentId = (String) m.get("parent_id");
            f.forumName = (String) m.get("name");
            f.description = (String) m.get("description");
            f.subOnly = flag(m, "sub_only");
            f.hasNewPost = flag(m, "new_post");
            list.add(f);
        }
        return list;
    }

    public void loadConfig(long moduleId) throws Exception {
        getForum(moduleId).config = call(moduleId, "get_config");
    }

    public void loadForumInfo(long moduleId) throws Exception {
        Map<String, Object> info = call(moduleId, "get_forum_info");
        ForumData forum = getForum(moduleId);
        forum.forums = forumEntries(info);
        forum.forumInfo = info;
    }

    /** type: "TOP" for sticky topics, "ANN" for announcements, "" for the others. */
    public List<TopicEntry> getTopics(long moduleId, String forumId, int page, int pageSize, String type) throws Exception {
        return topics(call(moduleId, "get_topics", forumId, page, pageSize, type));
    }

    public List<TopicEntry> getLatestTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(moduleId, "get_latest", page, pageSize));
    }

    public List<TopicEntry> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(call(moduleId, "get_unread", page, pageSize));
    }

    public List<TopicEntry> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
        return topics(call(moduleId, "get_participated", text(userName), text(userId), page, pageSize));
    }

    public List<TopicEntry> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
        return topics(call(moduleId, "search", text(query), page, pageSize));
    }

    public PagedResult<List<TopicEntry>> getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception {
        Map<String, Object> result = call(moduleId, "get_started_by", text(userName), text(userId), 0, USER_TOPICS_SIZE);
        return paged(result, topics(result));
    }

    public PagedResult<List<TopicEntry>> getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception {
        Map<String, Object> result = call(moduleId, "get_replied_by", text(userName), text(userId), 0, USER_TOPICS_SIZE);
        return paged(result, topics(result));
    }

    /** Each page is fetched once and then served from the cache until resetSubscribedTopics. */
    public List<TopicEntry> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
        Map<Integer, List<TopicEntry>> pages = subscribedTopics.computeIfAbsent(moduleId, id -> new ConcurrentHashMap<Integer, List<TopicEntry>>());
        List<TopicEntry> cached = pages.get(page);
        if (cached == null) {
            cached = topics(call(moduleId, "get_subscribed_topics", page, pageSize));
            if (cached == null) {
                return null;
            }
            pages.put(page, cached);
        }
        return new ArrayList<TopicEntry>(cached);
    }

    public void resetSubscribedTopics(long moduleId) {
        subscribedTopics.remove(moduleId);
    }

    public void loadSubscribedForums(long moduleId) throws Exception {
        subscribedForums.put(moduleId, forumEntries(call(moduleId, "get_subscribed_forums")));
    }

    public List<ForumEntry> getSubscribedForums(long moduleId) {
        return subscribedForums.get(moduleId);
    }

    public ActionResult subscribeTopic(long moduleId, String topicId) throws Exception {
        return action(call(moduleId, "subscribe_topic", topicId));
    }

    public ActionResult unsubscribeTopic(long moduleId, String topicId) throws Exception {
        return action(call(moduleId, "unsubscribe_topic", topicId));
    }

    /** Signs the module's session in; afterwards the forum's isLoggedIn() is true. */
    public ActionResult signIn(long moduleId, String userName, String password) throws Exception {
        Map<String, Object> result = call(moduleId, "login", text(userName), text(password));
        if (success(result)) {
            ForumData forum = getForum(moduleId);
            forum.userName = (String) result.get("username");
            forum.userId = (String) result.get("user_id");
        }
        return action(result);
    }

    public ActionResult newTopic(long moduleId, String forumId, String subject, String message) throws Exception {
        return action(call(moduleId, "new_topic", text(forumId), text(subject), text(message)));
    }

    /** recipients: user names split by commas */
    public ActionResult newConversation(long moduleId, String recipients, String subject, String message) throws Exception {
        return action(call(moduleId, "new_conversation", text(recipients), text(subject), text(message)));
    }

    public PagedResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) throws Exception {
        Map<String, Object> result = call(moduleId, "get_conversations", page, pageSize);
        ConversationPage data = new ConversationPage();
        if (success(result)) {
            data.conversations = new ArrayList<ForumConversation>();
            for (Object o : (Object[]) result.get("conversations")) {
                Map<String, Object> m = (Map<String, Object>) o;
                ForumConversation c = new ForumConversation();
                c.id = (String) m.get("id");
                c.title = (String) m.get("title");
                c.author = (String) m.get("author");
                c.time = (Date) m.get("time");
                c.participants = new HashMap<String, Object>((Map<String, Object>) m.get("participants"));
                data.conversations.add(c);
            }
        }
        return paged(result, data);
    }

    public PagedResult<StatisticsData> getStatistics(long moduleId) throws Exception {
        Map<String, Object> result = call(moduleId, "get_statistics");
        StatisticsData data = new StatisticsData();
        data.totalThreads = (Integer) result.get("threads");
        data.totalPosts = (Integer) result.get("posts");
        data.totalMembers = (Integer) result.get("members");
        data.activeMembers = (Integer) result.get("active_members");
        data.totalOnline = (Integer) result.get("online");
        data.guestOnline = (Integer) result.get("guests");
        return paged(result, data);
    }
}
