/*
 * Parameters holding a start and end value with the fixed code, stored as given without any range
 * check.
 */
package app.data;

public final class MenuCategoryParams extends BaseRecord {

    public final long start;

    public final long end;

    public MenuCategoryParams(long start, long end) {
        super("00008138");
        this.start = start;
        this.end = end;
    }
}
