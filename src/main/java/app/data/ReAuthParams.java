package app.data;

public final class ReAuthParams extends BaseRecord {

    public ReAuthParams(String code, String item) {
        super("00008138", code);
        // Same layout as PasswordChangeParams: item in address, code in label.
        this.address = item;
    }
}
