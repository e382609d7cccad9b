/*
 * Builds a record with the fixed code and stores the argument in label.
 */
package app.data;

public final class UserProfileParams extends BaseRecord {

    public UserProfileParams(String code) {
        super("00008138", code);
    }
}
