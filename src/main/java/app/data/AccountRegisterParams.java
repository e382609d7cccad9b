/*
 * Holds the values sent to register an account: email goes to the inherited BaseRecord field, the
 * rest to fields declared here.
 */
package app.data;

/**
 * アカウント登録(account/register)の送信値
 */
public final class AccountRegisterParams extends BaseRecord {

    public String password;

    /**
     * 登録キーワード
     */
    public String keyword;

    /**
     * 認証コード
     */
    public String authCode;

    /**
     * 登録するカードの番号(未入力は空文字)
     */
    public String cardNumber;

    /**
     * 登録するカードのPINコード(未入力は空文字)
     */
    public String pinCode;

    /**
     * No argument is checked, so nulls pass to the fields unchanged.
     */
    public AccountRegisterParams(String email, String password, String keyword, String authCode,
                      String cardNumber, String pinCode) {
        // The one-argument super fixes code and leaves label null.
        super("00008138");
        this.email = email;
        this.password = password;
        this.keyword = keyword;
        this.authCode = authCode;
        this.cardNumber = cardNumber;
        this.pinCode = pinCode;
    }
}
