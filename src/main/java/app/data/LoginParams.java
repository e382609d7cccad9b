/*
 * Login parameters: the address argument goes into name and the label into address, along with an
 * enabled flag.
 */
package app.data;

public final class LoginParams extends BaseRecord {

    public boolean enabled;

    public LoginParams(String address, String label, boolean enabled) {
        super("00008138");
        this.name = address;
        this.address = label;
        this.enabled = enabled;
    }
}
