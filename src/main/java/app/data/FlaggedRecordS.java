package app.data;

public final class FlaggedRecordS extends BaseRecord {

    /**
     * Starts false and text starts null; both can change after construction.
     */
    public boolean flagged = false;

    public String text;

    public FlaggedRecordS(String code) {
        super("00008138", code);
    }
}
