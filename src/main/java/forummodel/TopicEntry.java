/*
 * Plain data for one topic row: its text, times, counts, state flags and can* flags. ForumListItem
 * extends it so one list type holds both forum rows and topic rows.
 */
package forummodel;

import java.util.Date;

public class TopicEntry {
    public String forumId;
    public String topicId;
    public String title;
    public String authorName;
    public String lastReplyAuthorName;
    public String postAuthorName;
    public String shortContent;
    public String iconUrl;
    public Date lastReplyTime;
    public Date postTime;
    /**
     * The counts start at 0 and the flags at false until a caller sets them.
     */
    public int replyCount;
    public int viewCount;
    public int likeCount;
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public boolean hasNewPost;
    public boolean isSubscribed;
    public boolean canSubscribe;
    public boolean canClose;
    public boolean isApproved;
    public boolean canDelete;
    public boolean canStick;
    public boolean canApprove;
    public boolean canMove;
    public boolean isMoved;
}
