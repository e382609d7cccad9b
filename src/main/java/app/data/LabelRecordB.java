package app.data;

public final class LabelRecordB extends BaseRecord {

    public LabelRecordB(String label) {
        super("00008138");
        // The one-argument super leaves label unset, so it is assigned here.
        this.label = label;
    }
}
