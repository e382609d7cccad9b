package app.data;

public final class SingleRecordK extends BaseRecord {

    public SingleRecordK(String code) {
        // Only label carries the passed code; all else keeps defaults.
        super("00008138", code);
    }
}
