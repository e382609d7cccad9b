package app.data;

import java.util.Set;

public final class IdSetRecordG extends BaseRecord {

    /**
     * Final and set to null here, so ids is always null.
     */
    public final Set<Long> ids = null;

    public IdSetRecordG(String code) {
        super("00008138", code);
    }
}
