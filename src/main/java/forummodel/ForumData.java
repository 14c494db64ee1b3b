package forummodel;

import com.appyet.data.Module;

import java.util.List;
import java.util.Map;

/** What the app knows of one module's forum: its settings, its forums and who is signed in. */
public class ForumData {
    public Module module;
    public Map<String, Object> config;
    public Map<String, Object> forumInfo;
    public List<ForumEntry> forums;
    public String userName;
    public String userId;

    public boolean isLoggedIn() {
        return userId != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && Boolean.TRUE.equals(config.get("guest_search"));
    }

    public boolean isUnreadSupported() {
        return config != null && Boolean.TRUE.equals(config.get("unread"));
    }
}
