package app.data;

public final class TimestampRecordH extends BaseRecord {

    public final long timestamp;

    public TimestampRecordH(long timestamp) {
        super("00008138");
        // Stored as given; no unit conversion or range check happens here.
        this.timestamp = timestamp;
    }
}
