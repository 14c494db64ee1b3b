package forummodel;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
    public String id;
    public String title;
    /** The author's user id, a key of participants. */
    public String author;
    /** user id to a map with "username" (bytes) and "icon_url" */
    public HashMap<String, Object> participants;
    public Date time;
}
