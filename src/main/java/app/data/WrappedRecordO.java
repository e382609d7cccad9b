package app.data;

import app.model.DraftRecord;

public final class WrappedRecordO extends BaseRecord {

    /**
     * Starts null and is not final, so it can be set later.
     */
    public DraftRecord style;

    public WrappedRecordO(String code) {
        super("00008138", code);
    }
}
