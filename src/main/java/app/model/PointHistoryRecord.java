package app.model;

/**
 * Shop name starts empty, not null; the deal code stays null until set.
 */
public final class PointHistoryRecord implements java.io.Serializable {
    public            String shopName  = "";
    public            long   dealDate  = 0L;
    public            int    point     = 0;
    public            int    pointChange = 0;
    public            String dealCode         = null;
}
