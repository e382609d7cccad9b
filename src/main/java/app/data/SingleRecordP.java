package app.data;

public final class SingleRecordP extends BaseRecord {

    public SingleRecordP(String code) {
        // Label holds the code argument; every other field keeps defaults.
        super("00008138", code);
    }
}
