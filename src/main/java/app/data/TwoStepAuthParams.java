package app.data;

public final class TwoStepAuthParams extends BaseRecord {

    public final String value;

    public TwoStepAuthParams(String name, String value) {
        // One-argument super: code is fixed and label stays null here.
        super("00008138");
        this.name = name;
        this.value = value;
    }
}
