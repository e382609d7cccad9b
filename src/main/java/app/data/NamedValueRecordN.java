package app.data;

public final class NamedValueRecordN extends BaseRecord {

    public final String value;

    public NamedValueRecordN(String name, String value) {
        // One-argument super: code is fixed and label stays null here.
        super("00008138");
        this.name = name;
        this.value = value;
    }
}
