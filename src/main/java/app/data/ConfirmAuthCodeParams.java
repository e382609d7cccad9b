package app.data;

public final class ConfirmAuthCodeParams extends BaseRecord {

    public final int type;

    public final String authCode;

    public final String emailAuthCode;

    public ConfirmAuthCodeParams(String code, int type, String name, String authCode, String emailAuthCode) {
        // Type is stored as given, with no range check; code goes to label.
        super("00008138", code);
        this.type = type;
        this.name = name;
        this.authCode = authCode;
        this.emailAuthCode = emailAuthCode;
    }
}
