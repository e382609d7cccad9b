/*
 * Restoration parameters: the address goes into name, the phone into address, and the email into
 * email.
 */
package app.data;

public final class RestorationParams extends BaseRecord {

    public RestorationParams(String address, String phone, String email) {
        super("00008138");
        this.name = address;
        this.address = phone;
        this.email = email;
    }
}
