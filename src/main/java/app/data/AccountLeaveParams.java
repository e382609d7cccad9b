/*
 * Parameters holding the fixed code and the given label, stored unchanged.
 */
package app.data;

public final class AccountLeaveParams extends BaseRecord {

    public AccountLeaveParams(String label) {
        super("00008138");
        this.label = label;
    }
}
