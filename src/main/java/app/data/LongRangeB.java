package app.data;

public final class LongRangeB extends BaseRecord {

    public final long start;

    public final long end;

    public LongRangeB(long start, long end) {
        // Same shape as LongRangeA: start and end are stored unchecked.
        super("00008138");
        this.start = start;
        this.end = end;
    }
}
