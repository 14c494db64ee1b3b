// Stand-in for the forum server the app talks to (that server can't be had here): a small XML-RPC
// server, seeded from forum-seed.txt, that keeps the forum in memory and computes every answer.
package forumserver;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfig;
import org.apache.xmlrpc.webserver.WebServer;

public class ForumServer {
    public static final String SEED = "stubs/forumserver/forum-seed.txt";

    static class User { String id, name, password, avatar; }
    static class Forum { String id, parentId, name, description; boolean subOnly; }
    static class Post { String authorId, content; Date time; }
    static class Topic { String id, forumId, type, title; boolean closed, deleted; int views, likes; List<Post> posts = new ArrayList<>(); }
    static class Conversation { String id, authorId, title; List<String> participants; List<Post> messages = new ArrayList<>(); }

    final Map<String, String> config = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, Set<String>> readTopics = new HashMap<>();
    final Map<String, Set<String>> topicSubscriptions = new HashMap<>();
    final Map<String, Set<String>> forumSubscriptions = new HashMap<>();
    /** session token to user id; "" for a guest */
    final Map<String, String> sessions = new HashMap<>();
    final WebServer webServer;
    int nextId = 1000;

    public ForumServer(int port, String seedFile) throws IOException {
        seed(seedFile);
        webServer = new WebServer(port, InetAddress.getLoopbackAddress());
        webServer.getXmlRpcServer().setHandlerMapping(name -> this::execute);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        new ForumServer(port, args.length > 1 ? args[1] : SEED).start();
        System.out.println("Forum server stand-in listening on localhost:" + port);
    }

    public void start() throws IOException {
        webServer.start();
    }

    public void stop() {
        webServer.shutdown();
    }

    void seed(String file) throws IOException {
        long start = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "config": config.put(f[1], f[2]); break;
                case "user": {
                    User u = new User();
                    u.id = f[1]; u.name = f[2]; u.password = f[3]; u.avatar = f[4];
                    users.put(u.id, u);
                    break;
                }
                case "forum": {
                    Forum fo = new Forum();
                    fo.id = f[1]; fo.parentId = f[2]; fo.name = f[3]; fo.description = f[4];
                    fo.subOnly = f.length > 5 && f[5].equals("subonly");
                    forums.put(fo.id, fo);
                    break;
                }
                case "topic": {
                    Topic t = new Topic();
                    t.id = f[1]; t.forumId = f[2]; t.type = f[3];
                    t.closed = f[4].contains("closed"); t.deleted = f[4].contains("deleted");
                    t.views = Integer.parseInt(f[5]); t.likes = Integer.parseInt(f[6]); t.title = f[7];
                    topics.put(t.id, t);
                    break;
                }
                case "post":
                    topics.get(f[1]).posts.add(post(f[2], f[4], new Date(start - Long.parseLong(f[3]) * 60000)));
                    break;
                case "series":
                    for (int i = 0; i < Integer.parseInt(f[4]); i++) {
                        Topic t = new Topic();
                        t.id = String.valueOf(Integer.parseInt(f[1]) + i); t.forumId = f[2]; t.type = "";
                        t.title = f[6] + " " + (i + 1);
                        t.posts.add(post(f[3], t.title, new Date(start - (Long.parseLong(f[5]) - 10L * i) * 60000)));
                        topics.put(t.id, t);
                    }
                    break;
                case "read": set(readTopics, f[1]).add(f[2]); break;
                case "subscribe": set(f[2].equals("topic") ? topicSubscriptions : forumSubscriptions, f[1]).add(f[3]); break;
                case "conversation": {
                    Conversation c = new Conversation();
                    c.id = f[1]; c.authorId = f[2]; c.participants = Arrays.asList(f[3].split(",")); c.title = f[5];
                    c.messages.add(post(f[2], f[6], new Date(start - Long.parseLong(f[4]) * 60000)));
                    conversations.put(c.id, c);
                    break;
                }
                default: throw new IOException("Unknown seed record: " + line);
            }
        }
    }

    static Post post(String authorId, String content, Date time) {
        Post p = new Post();
        p.authorId = authorId; p.content = content; p.time = time;
        return p;
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> r = new HashMap<>();
        r.put("result", success);
        r.put("message", message);
        return r;
    }

    static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> r = result(true, "");
        r.put(key, value);
        return r;
    }

    static String arg(XmlRpcRequest req, int i) {
        return i < req.getParameterCount() && req.getParameter(i) != null ? req.getParameter(i).toString() : "";
    }

    synchronized Object execute(XmlRpcRequest req) throws XmlRpcException {
        String token = ((XmlRpcHttpRequestConfig) req.getConfig()).getBasicUserName();
        if (req.getMethodName().equals("new_session")) {
            String newToken = UUID.randomUUID().toString();
            sessions.put(newToken, "");
            return newToken;
        }
        if (token == null || !sessions.containsKey(token)) {
            throw new XmlRpcException("No session; call new_session first");
        }
        User me = users.get(sessions.get(token));
        switch (req.getMethodName()) {
            case "get_config": {
                Map<String, Object> r = result(true, "");
                r.put("name", config.get("name"));
                r.put("guest_search", Boolean.parseBoolean(config.get("guest_search")));
                r.put("unread", Boolean.parseBoolean(config.get("unread")));
                return r;
            }
            case "get_forum_info": {
                Map<String, Object> r = ok("forums", forums.values().stream().map(fo -> forumStruct(fo, me)).toArray());
                r.put("name", config.get("name"));
                return r;
            }
            case "login": {
                for (User u : users.values()) {
                    if (u.name.equalsIgnoreCase(arg(req, 0)) && u.password.equals(arg(req, 1))) {
                        sessions.put(token, u.id);
                        Map<String, Object> r = ok("user_id", u.id);
                        r.put("username", u.name);
                        return r;
                    }
                }
                return result(false, "Wrong user name or password.");
            }
            case "get_topics": {
                String type = arg(req, 3);
                return page(req, 1, me, t -> t.forumId.equals(arg(req, 0)) && t.type.equals(type));
            }
            case "get_latest":
                return page(req, 0, me, t -> !t.deleted);
            case "search":
                if (me == null && !Boolean.parseBoolean(config.get("guest_search"))) {
                    return result(false, "Please sign in to search.");
                }
                return page(req, 1, me, t -> !t.deleted && t.title.toLowerCase().contains(arg(req, 0).toLowerCase()));
            case "get_statistics": {
                Map<String, Object> r = result(true, "");
                r.put("threads", (int) topics.values().stream().filter(t -> !t.deleted).count());
                r.put("posts", topics.values().stream().filter(t -> !t.deleted).mapToInt(t -> t.posts.size()).sum());
                r.put("members", users.size());
                r.put("active_members", (int) topics.values().stream().flatMap(t -> t.posts.stream()).map(p -> p.authorId).distinct().count());
                r.put("online", (int) sessions.values().stream().filter(id -> !id.isEmpty()).count());
                r.put("guests", (int) sessions.values().stream().filter(String::isEmpty).count());
                return r;
            }
        }
        // Everything below acts for a user: the signed-in one, or the one named in the call.
        if (req.getMethodName().matches("get_(participated|started_by|replied_by)")) {
            User who = me;
            for (User u : users.values()) {
                if (u.id.equals(arg(req, 1)) || u.name.equalsIgnoreCase(arg(req, 0))) {
                    who = u;
                }
            }
            if (who == null) {
                return result(false, "Please sign in to see your topics.");
            }
            String whoId = who.id;
            switch (req.getMethodName()) {
                case "get_participated":
                    return page(req, 2, me, t -> !t.deleted && t.posts.stream().anyMatch(p -> p.authorId.equals(whoId)));
                case "get_started_by":
                    return page(req, 2, me, t -> !t.deleted && t.posts.get(0).authorId.equals(whoId));
                default:
                    return page(req, 2, me, t -> !t.deleted && t.posts.stream().skip(1).anyMatch(p -> p.authorId.equals(whoId)));
            }
        }
        if (me == null) {
            return result(false, "Please sign in first.");
        }
        switch (req.getMethodName()) {
            case "get_unread":
                return page(req, 0, me, t -> !t.deleted && !set(readTopics, me.id).contains(t.id));
            case "get_subscribed_topics":
                return page(req, 0, me, t -> !t.deleted && set(topicSubscriptions, me.id).contains(t.id));
            case "get_subscribed_forums":
                return ok("forums", forums.values().stream().filter(fo -> set(forumSubscriptions, me.id).contains(fo.id))
                        .map(fo -> forumStruct(fo, me)).toArray());
            case "subscribe_topic":
            case "unsubscribe_topic":
                if (!topics.containsKey(arg(req, 0))) {
                    return result(false, "No such topic.");
                }
                if (req.getMethodName().equals("subscribe_topic")) {
                    set(topicSubscriptions, me.id).add(arg(req, 0));
                } else {
                    set(topicSubscriptions, me.id).remove(arg(req, 0));
                }
                return result(true, "");
            case "new_topic": {
                Forum forum = forums.get(arg(req, 0));
                if (forum == null || forum.subOnly || forums.values().stream().anyMatch(fo -> fo.parentId.equals(forum.id))) {
                    return result(false, "Topics can't be posted in this forum.");
                }
                if (arg(req, 1).isBlank() || arg(req, 2).isBlank()) {
                    return result(false, "A topic needs a subject and a message.");
                }
                Topic t = new Topic();
                t.id = String.valueOf(nextId++); t.forumId = forum.id; t.type = ""; t.title = arg(req, 1);
                t.posts.add(post(me.id, arg(req, 2), new Date()));
                topics.put(t.id, t);
                set(readTopics, me.id).add(t.id);
                return ok("topic_id", t.id);
            }
            case "get_conversations": {
                List<Object> list = conversations.values().stream().filter(c -> c.participants.contains(me.id))
                        .sorted(Comparator.comparing((Conversation c) -> last(c.messages).time).reversed())
                        .map(this::conversationStruct).collect(Collectors.toList());
                return ok("conversations", slice(list, req, 0));
            }
            case "new_conversation": {
                List<String> participants = new ArrayList<>(List.of(me.id));
                for (String name : arg(req, 0).split(",")) {
                    User to = users.values().stream().filter(u -> u.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
                    if (to == null) {
                        return result(false, "Unknown recipient: " + name.trim());
                    }
                    participants.add(to.id);
                }
                if (arg(req, 1).isBlank() || arg(req, 2).isBlank()) {
                    return result(false, "A conversation needs a subject and a message.");
                }
                Conversation c = new Conversation();
                c.id = String.valueOf(nextId++); c.authorId = me.id; c.participants = participants; c.title = arg(req, 1);
                c.messages.add(post(me.id, arg(req, 2), new Date()));
                conversations.put(c.id, c);
                return ok("conversation_id", c.id);
            }
            default:
                throw new XmlRpcException("Unknown method " + req.getMethodName());
        }
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The page whose index and size are the call's parameters at first and first + 1. */
    static Object[] slice(List<?> list, XmlRpcRequest req, int first) {
        int size = Integer.parseInt(arg(req, first + 1));
        int from = Math.min(list.size(), Integer.parseInt(arg(req, first)) * size);
        return list.subList(from, Math.min(list.size(), from + size)).toArray();
    }

    Map<String, Object> page(XmlRpcRequest req, int first, User me, Predicate<Topic> filter) {
        List<Object> list = topics.values().stream().filter(filter)
                .sorted(Comparator.comparing((Topic t) -> last(t.posts).time).reversed())
                .map(t -> topicStruct(t, me)).collect(Collectors.toList());
        return ok("topics", slice(list, req, first));
    }

    Map<String, Object> topicStruct(Topic t, User me) {
        Map<String, Object> m = new HashMap<>();
        Post first = t.posts.get(0), lastPost = last(t.posts);
        User author = users.get(first.authorId);
        m.put("topic_id", t.id);
        m.put("forum_id", t.forumId);
        m.put("title", t.title);
        m.put("author_name", author.name);
        m.put("icon_url", author.avatar);
        m.put("post_time", first.time);
        m.put("reply_count", t.posts.size() - 1);
        m.put("view_count", t.views);
        m.put("like_count", t.likes);
        if (t.posts.size() > 1) {
            m.put("last_reply_time", lastPost.time);
            m.put("last_reply_author", users.get(lastPost.authorId).name);
        }
        m.put("short_content", first.content.length() > 100 ? first.content.substring(0, 100) : first.content);
        m.put("closed", t.closed);
        m.put("deleted", t.deleted);
        m.put("subscribed", me != null && set(topicSubscriptions, me.id).contains(t.id));
        m.put("can_subscribe", me != null);
        m.put("new_post", me == null || !set(readTopics, me.id).contains(t.id));
        return m;
    }

    Map<String, Object> forumStruct(Forum fo, User me) {
        Map<String, Object> m = new HashMap<>();
        m.put("forum_id", fo.id);
        m.put("parent_id", fo.parentId);
        m.put("name", fo.name);
        m.put("description", fo.description);
        m.put("sub_only", fo.subOnly);
        m.put("new_post", topics.values().stream().anyMatch(t -> t.forumId.equals(fo.id) && !t.deleted
                && (me == null || !set(readTopics, me.id).contains(t.id))));
        return m;
    }

    Map<String, Object> conversationStruct(Conversation c) {
        Map<String, Object> m = new HashMap<>();
        Map<String, Object> participants = new HashMap<>();
        for (String id : c.participants) {
            Map<String, Object> p = new HashMap<>();
            p.put("username", users.get(id).name.getBytes(StandardCharsets.UTF_8));
            p.put("icon_url", users.get(id).avatar);
            participants.put(id, p);
        }
        m.put("id", c.id);
        m.put("title", c.title);
        m.put("author", c.authorId);
        m.put("time", last(c.messages).time);
        m.put("participants", participants);
        return m;
    }
}
