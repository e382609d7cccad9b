package app.data;

public final class EmptyRecordV extends BaseRecord {

    public EmptyRecordV() {
        // The no-arg super leaves code null, unlike every other record here.
        super();
    }
}
