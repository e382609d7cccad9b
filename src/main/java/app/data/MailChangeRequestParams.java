/*
 * Parameters from a code, with the name stored in the name field.
 */
package app.data;

public final class MailChangeRequestParams extends BaseRecord {

    public MailChangeRequestParams(String code, String name) {
        super("00008138", code);
        this.name = name;
    }
}
