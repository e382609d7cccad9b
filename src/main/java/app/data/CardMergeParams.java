/*
 * Parameters from a code; the name goes into note and the phone into extra.
 */
package app.data;

public final class CardMergeParams extends BaseRecord {

    public CardMergeParams(String code, String name, String phone) {
        super("00008138", code);
        this.note = name;
        this.extra = phone;
    }
}
