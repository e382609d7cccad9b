/*
 * Parameters from a code; profile stays null until a caller sets it.
 */
package app.data;

import app.model.MemberProfile;

public final class UserUpdateParams extends BaseRecord {

    public MemberProfile profile;

    public UserUpdateParams(String code) {
        super("00008138", code);
    }
}
