/*
 * Forum totals held as Integer rather than int, so each count may be null.
 */
package forummodel;

public class StatisticsData {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
