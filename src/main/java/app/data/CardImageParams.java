package app.data;

public final class CardImageParams extends BaseRecord {

    public final String text;

    public CardImageParams(String text) {
        super("00008138");
        // Like KeywordSearchParams: text in its own field, label left null.
        this.text = text;
    }
}
