package app.data;

public final class ConfirmAuthCodeParams extends BaseRecord {

    public final int index;

    public final String kind;

    public final String detail;

    public ConfirmAuthCodeParams(String code, int index, String name, String kind, String detail) {
        // Index is stored as given, with no range check; code goes to label.
        super("00008138", code);
        this.index = index;
        this.name = name;
        this.kind = kind;
        this.detail = detail;
    }
}
