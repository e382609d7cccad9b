package app.data;

public final class TextValueRecordJ extends BaseRecord {

    public final String text;

    public TextValueRecordJ(String text) {
        super("00008138");
        // Text has its own final field; base name and label stay null.
        this.text = text;
    }
}
