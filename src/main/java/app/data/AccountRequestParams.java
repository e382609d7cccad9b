/*
 * Parameters with the fixed code; the note is kept in name.
 */
package app.data;

public final class AccountRequestParams extends BaseRecord {

    public AccountRequestParams(String note) {
        super("00008138");
        this.name = note;
    }
}
