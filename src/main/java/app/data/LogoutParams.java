/*
 * Builds a record with the fixed code and stores the argument in label.
 */
package app.data;

public final class LogoutParams extends BaseRecord {

    public LogoutParams(String code) {
        super("00008138", code);
    }
}
