/*
 * Plain data for one forum entry, set and read field by field.
 */
package forummodel;

public class ForumEntry {
    public String forumId;
    public String parentId;
    public String forumName;
    public String description;
    public String logoUrl;
    public boolean hasNewPost;
    public boolean subOnly;
}
