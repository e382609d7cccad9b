package app.data;

public final class MenuItemParams extends BaseRecord {

    public final long start;

    public final long end;

    public MenuItemParams(long start, long end) {
        // Same shape as MenuCategoryParams: start and end are stored unchecked.
        super("00008138");
        this.start = start;
        this.end = end;
    }
}
