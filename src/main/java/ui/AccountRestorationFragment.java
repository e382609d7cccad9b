/*
 * Restores an account from an email address and password. When the register button is tapped, it
 * checks the email and then the password, fills the shared HttpRequestManager's userId, password
 * and zipCode fields, and starts a one-item ACCOUNT_RESTORATION request while a progress indicator
 * is shown. onApiResult then reacts to the result code. Code 23 shows a message whose dismissal
 * opens the login screen. Every other code cancels the outstanding requests and hides the
 * progress, and all of them except 100 also show an error dialog.
 */
package ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import app.http.HttpRequestManager;
import app.log.Logger;
import app.ui.AuthBaseFragment;
import app.util.CommonUtils;
import app.util.KeyboardUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;

/**
 * アカウント復旧画面<br>
 * メールアドレスとパスワードでアカウントを復旧し、ログイン画面へ遷移する。
 */
public final class AccountRestorationFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * 登録キーワード(アカウント登録と同じ値を送る)
     */
    public static final String KEYWORD = "keyword";

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_account_restoration, container, false);

        // 戻る操作の設定
        setFinishAffinityOnBack(false);

        // ナビゲーション表示
        setNavigationVisible(true);

        // タイトルアイコン非表示にする
        setTitleImageShown(false);

        // ActionBarのタイトルを更新
        setTitleRes(R.string.menu_account_restoration);

        if (v != null) {
            // The password input is made visible here, whatever its state in the layout.
            setViewVisibility(v.findViewById(R.id.inputPassword), View.VISIBLE);
            setClickListener(v.findViewById(R.id.register_button), this);
        }
        return v;
    }

    @Override
    public void onContentPause() {
        // Either argument may be null, in which case hideKeyboard does nothing.
        KeyboardUtils.hideKeyboard(getHostContext(), getView());
    }

    @Override
    public void onClick(View v) {
        View root = getView();
        if (v.getId() != R.id.register_button || root == null) {
            return;
        }
        EditText emailField = root.findViewById(R.id.inputAdress);
        EditText passwordField = root.findViewById(R.id.inputPassword);
        // A missing field reads as an empty string, which then goes through the validators like
        // any other input.
        String email = (emailField != null) ? emailField.getText().toString() : "";
        String password = (passwordField != null) ? passwordField.getText().toString() : "";

        // 入力チェック
        if (!CommonUtils.isValidEmail(email)) {
            // The email is checked first, so when both inputs are invalid only the email error
            // appears.
            showIncorrectEmailError();
            return;
        }
        if (!CommonUtils.isValidPassword(password)) {
            showIncorrectPasswordError();
            return;
        }

        ArrayList<HttpRequestManager.RequestType> requestList = new ArrayList<>();
        requestList.add(HttpRequestManager.RequestType.ACCOUNT_RESTORATION);

        HttpRequestManager manager = getRequestManager();
        // Progress is shown before the start so that a false return from startRequests can undo it
        // at once.
        showProgress();
        manager.userId = email;
        manager.password = password;
        // zipCode carries the fixed KEYWORD value for this request.
        manager.zipCode = KEYWORD;
        if (!manager.startRequests(requestList)) {
            hideProgress();
            Logger.error("HttpRequest.exec false");
        }
    }

    @Override
    public void onApiResult(int code, HttpRequestManager manager) {
        switch (code) {
            // On this code the progress stays shown and the requests are not cancelled; dismissing
            // the dialog moves on to the login screen.
            case 23:
                // 復旧完了: ダイアログを閉じたらログイン画面へ
                showMessageDialog(R.string.account_restoration_success, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showLoginScreen(LoginActivity.StartScreenType.LOGIN, null);
                    }
                });
                break;
            case 100:
                manager.cancelRequests();
                hideProgress();
                break;
            case -8:
                // サーバーのメッセージがあれば表示する
                manager.cancelRequests();
                hideProgress();
                // http_error_other is the fallback text when the manager holds no server message.
                showErrorDialog(manager, getString(R.string.http_error_other), null);
                break;
            default:
                manager.cancelRequests();
                hideProgress();
                // Any other code, unknown ones included, gets the generic error dialog chosen from
                // the code.
                showErrorDialog(code);
                break;
        }
    }
}
