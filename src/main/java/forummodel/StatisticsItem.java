/*
 * One name and value pair, both held as text.
 */
package forummodel;

public class StatisticsItem {
    public String name;
    public String value;
}
