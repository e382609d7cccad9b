package app.data;

public final class SingleRecordR extends BaseRecord {

    public SingleRecordR(String code) {
        // The code argument is kept in label, not in code.
        super("00008138", code);
    }
}
