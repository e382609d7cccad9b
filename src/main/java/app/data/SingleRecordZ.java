package app.data;

public final class SingleRecordZ extends BaseRecord {

    public SingleRecordZ(String code) {
        // Label carries the argument; the code field is always fixed.
        super("00008138", code);
    }
}
