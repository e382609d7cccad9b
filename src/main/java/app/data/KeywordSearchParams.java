/*
 * Parameters with the fixed code, keeping the search text in its own field.
 */
package app.data;

public final class KeywordSearchParams extends BaseRecord {

    public final String text;

    public KeywordSearchParams(String text) {
        super("00008138");
        this.text = text;
    }
}
