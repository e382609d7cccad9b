/*
 * Collects an email address, checks it with CommonUtils.isValidEmail, and sends an ACCOUNT_REQUEST
 * through the request manager, storing the address in the manager's userId first. The manager
 * reports back through onApiResult. On result 16 that method reads the manager's accountInfo and
 * opens a confirmation dialog whose MailSentDialogListener carries the auth code and userId; other
 * results hide the progress indicator or show error dialogs. Separately, onActivityResult turns a
 * successful result for request code 100 into a switch to the LoginActivity register screen.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import app.api.response.AccountRequestResponse;
import app.util.CommonUtils;
import app.http.HttpRequestManager;
import app.util.KeyboardUtils;
import app.log.Logger;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;

/**
 * 本会員登録フラグメント
 */

public final class AccountRequestFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * メールアドレス入力欄
     */
    public EditText emailInput = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any request code other than 100 are ignored here.
        if (requestCode != 100) {
            return;
        }
        // 結果が正常な場合は本会員登録画面へ遷移
        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK with a null intent changes nothing, so the screen only switches when the
            // result carries extras.
            if (intent != null) {
                String authCode = intent.getStringExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TOKEN");
                String registeredEmailAddress = intent.getStringExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_MAIL_ADDRESS");
                // Both values are copied under new keys; getStringExtra gives null for a missing
                // key, so either entry may be null.
                Bundle extras = new Bundle();
                extras.putString("BUNDLE_KEY_AUTH_CODE", authCode);
                extras.putString("BUNDLE_KEY_EMAIL", registeredEmailAddress);
                // showLoginScreen acts only when the host is a LoginActivity.
                showLoginScreen(LoginActivity.StartScreenType.ACCOUNT_REGISTER, extras);
            }
        }
    }

    @Override
    public void onApiResult(int errRes, HttpRequestManager httpManager) {
        // httpManager is the manager that reported; the 16 and -6 branches read their data from
        // getRequestManager() instead.
        switch (errRes) {
            case 100:
                // Pending requests are cancelled and the progress indicator is hidden, with no
                // dialog.
                httpManager.cancelRequests();
                hideProgress();
                break;
            case 16: {
                HttpRequestManager manager = getRequestManager();
                AccountRequestResponse entity = manager.accountInfo;
                // A missing response falls back to the generic -99 error dialog in place of the
                // success dialog.
                if (entity == null) {
                    Logger.error("JsonAccountRequestEntity null");
                    showErrorDialog(-99);
                    break;
                }
                String authCode = entity.authCode;
                // userId holds what onClick assigned before starting the request, i.e. the entered
                // address.
                String userId = manager.userId;
                // The listener gets this fragment plus both values so the dialog's button can act
                // on them later.
                showConfirmDialog(R.string.account_request_mail_send_complete_dialog_title,
                        R.string.account_request_mail_send_complete_dialog_message,
                        new MailSentDialogListener(this, authCode, userId));

                break;
            }
            case -6: {
                HttpRequestManager manager = getRequestManager();
                AccountRequestResponse entity = manager.accountInfo;
                if (entity == null) {
                    Logger.error("JsonAccountRequestEntity null");
                    showErrorDialog(-99);
                    break;
                }
                // Even with a response present, this branch ends in an error dialog built from the
                // manager and the http_error_other text.
                showErrorDialog(manager, getString(R.string.http_error_other), null);
                break;
            }
            default:
                // The progress indicator is hidden before any dialog; -99 gets the text-based
                // dialog, while every other code goes to showErrorDialog(int).
                hideProgress();

                if (errRes == -99) {
                    showErrorDialog(httpManager, getString(R.string.http_error_other), null);
                } else {
                    showErrorDialog(errRes);
                }
                break;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar helpers below only take effect when the host is a LoginActivity.
        View v = inflater.inflate(R.layout.fragment_login_register, container, false);

        // 戻る操作の設定
        setFinishAffinityOnBack(false);

        // ナビゲーション表示
        setNavigationVisible(true);

        // タイトルアイコン非表示にする
        setTitleImageShown(false);

        // ActionBarのタイトルを更新
        setTitleRes(R.string.app_bar_title_register);

        // If inflation yields null, emailInput stays null and onClick only logs.
        if (v != null) {
            // 本会員登録
            Button registerButton = v.findViewById(R.id.register_button);
            setClickListener(registerButton, this);
            // 入力フィールド
            emailInput = v.findViewById(R.id.inputAdress);
        }

        return v;
    }


    @Override
    public void onContentPause() {
        KeyboardUtils.hideKeyboard(requireContext(), getView());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.register_button:
                // Without the input field there is nothing to validate, so the click is just
                // logged.
                if (emailInput == null) {
                    Logger.error("mEditEmail null");
                } else {
                    String textEmail = emailInput.getText().toString();

                    // 入力チェック
                    if (CommonUtils.isValidEmail(textEmail)) {
                        // リクエストのExecute
                        ArrayList<HttpRequestManager.RequestType> requestList = new ArrayList<>();
                        requestList.add(HttpRequestManager.RequestType.ACCOUNT_REQUEST);

                        // The address goes into userId before startRequests, and onApiResult later
                        // reads the same field for the dialog listener.
                        HttpRequestManager httpManager = getRequestManager();
                        showProgress();
                        httpManager.userId = textEmail;
                        // When the manager refuses to start, the progress indicator shown above is
                        // hidden again and only a log entry is made.
                        if (!httpManager.startRequests(requestList)) {
                            hideProgress();
                            Logger.error("HttpRequest.exec false");
                        }
                    } else {
                        // An address rejected by isValidEmail sends no request.
                        showIncorrectEmailError();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyContentView() {
    }
}
