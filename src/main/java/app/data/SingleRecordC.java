package app.data;

public final class SingleRecordC extends BaseRecord {

    public SingleRecordC(String code) {
        // Only label is set from code; other fields keep their defaults.
        super("00008138", code);
    }
}
