package app.data;

import app.model.DraftRecord;

public final class UserUpdateParams extends BaseRecord {

    /**
     * Starts null and is not final, so it can be set later.
     */
    public DraftRecord style;

    public UserUpdateParams(String code) {
        super("00008138", code);
    }
}
