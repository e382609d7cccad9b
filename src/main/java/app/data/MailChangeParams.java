/*
 * Parameters from a code, storing the name and phone in fields of the same names.
 */
package app.data;

public final class MailChangeParams extends BaseRecord {

    public MailChangeParams(String code, String name, String phone) {
        super("00008138", code);
        this.name = name;
        this.phone = phone;
    }
}
