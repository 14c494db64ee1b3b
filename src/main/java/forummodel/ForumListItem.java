package forummodel;

/** One row of a topic list: a forum or a topic. */
public class ForumListItem extends TopicEntry {
    public enum ItemType { Forum, Topic }

    public ItemType type;
    public String forumName;
    public String forumDescription;
    public String forumLogoUrl;
}
