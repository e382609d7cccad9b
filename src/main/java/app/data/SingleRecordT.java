package app.data;

public final class SingleRecordT extends BaseRecord {

    public SingleRecordT(String code) {
        // Only label is taken from the argument; code stays fixed.
        super("00008138", code);
    }
}
