package app.data;

public final class TimestampRecordI extends BaseRecord {

    public final long timestamp;

    public TimestampRecordI(long timestamp) {
        super("00008138");
        // Same as TimestampRecordH: the raw long is kept without conversion or check.
        this.timestamp = timestamp;
    }
}
