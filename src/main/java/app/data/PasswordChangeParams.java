/*
 * Parameters from a code, with the item argument stored in address.
 */
package app.data;

public final class PasswordChangeParams extends BaseRecord {

    public PasswordChangeParams(String code, String item) {
        super("00008138", code);
        this.address = item;
    }
}
