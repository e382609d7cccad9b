/*
 * Builds request parameters from a code with optional name and phone; the name goes into alias and
 * the phone into name, and null or empty ones are skipped.
 */
package app.data;

public final class AccountGetParams extends BaseRecord {

    public AccountGetParams(String code, String name, String phone) {
        super("00008138", code);
        if (name != null && !name.isEmpty()) {
            this.alias = name;
        }
        if (phone != null && !phone.isEmpty()) {
            this.name = phone;
        }
    }
}
