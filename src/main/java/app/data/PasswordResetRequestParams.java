/*
 * Parameters with the fixed code; the note is kept in name.
 */
package app.data;

public final class PasswordResetRequestParams extends BaseRecord {

    public PasswordResetRequestParams(String note) {
        super("00008138");
        this.name = note;
    }
}
