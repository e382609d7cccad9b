/*
 * Password reset parameters with the fixed code, storing the name, address and phone in fields of
 * the same names.
 */
package app.data;

public final class PasswordResetParams extends BaseRecord {

    public PasswordResetParams(String name, String address, String phone) {
        super("00008138");
        this.name = name;
        this.address = address;
        this.phone = phone;
    }
}
