package app.data;

public final class PairRecordE extends BaseRecord {

    public PairRecordE(String code, String item) {
        super("00008138", code);
        // The item argument is stored in address; label holds the code.
        this.address = item;
    }
}
