package app.data;

public final class AuthCodeResendParams extends BaseRecord {

    public AuthCodeResendParams(String note) {
        super("00008138");
        // The note is stored in name, as in PasswordResetRequestParams and AccountRequestParams.
        this.name = note;
    }
}
