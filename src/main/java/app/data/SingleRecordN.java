package app.data;

public final class SingleRecordN extends BaseRecord {

    public SingleRecordN(String code) {
        // The passed code is stored in label; code is the fixed value.
        super("00008138", code);
    }
}
