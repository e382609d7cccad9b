package app.data;

public final class PairRecordF extends BaseRecord {

    public PairRecordF(String code, String item) {
        super("00008138", code);
        // Same layout as PairRecordE: item in address, code in label.
        this.address = item;
    }
}
