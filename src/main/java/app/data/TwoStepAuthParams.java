/*
 * Two-step auth parameters with the fixed code, a name and the entered auth code.
 */
package app.data;

public final class TwoStepAuthParams extends BaseRecord {

    public final String authCode;

    public TwoStepAuthParams(String name, String authCode) {
        super("00008138");
        this.name = name;
        this.authCode = authCode;
    }
}
