package app.data;

public final class TextValueRecordM extends BaseRecord {

    public final String text;

    public TextValueRecordM(String text) {
        super("00008138");
        // Like TextValueRecordJ: text in its own field, label left null.
        this.text = text;
    }
}
