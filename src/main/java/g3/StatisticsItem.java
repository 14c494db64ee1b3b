package g3;

public class StatisticsItem {
    public String name;
    public String value;
}
