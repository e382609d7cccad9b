package app.data;

public final class SingleRecordX extends BaseRecord {

    public SingleRecordX(String code) {
        // The passed code ends up in label; code holds the fixed value.
        super("00008138", code);
    }
}
