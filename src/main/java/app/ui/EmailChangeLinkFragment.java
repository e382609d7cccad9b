/*
 * Completes an email address change opened from a link. The fragment reads the address and auth
 * code from its arguments and starts the account mail change request as soon as the view is built.
 * onApiResult then shows a completion dialog on success, and either the server's label or a
 * generic error otherwise. Every result ends by cancelling requests and hiding the progress
 * indicator.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.api.response.ErrorInfo;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import jp.co.kobebussan.android.gyomuca.R;
import app.log.Logger;

/**
 * メールアドレス変更画面(メールのリンクから開く)
 */
public final class EmailChangeLinkFragment extends AuthBaseFragment {

    public String email = null;

    // View =====================================================================================

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_account_email_change, container, false);

        setFinishAffinityOnBack(true);
        setTitleImageShown(false);
        setTitleRes(R.string.account_setting_email_title);

        // Bundle 情報受取
        final Bundle bundle = getArguments();
        // Without arguments no request is started, and the screen stays empty with no progress
        // shown.
        if (bundle != null) {

            // 入力されたメールアドレスと認証コード
            email = (String) bundle.getSerializable("BUNDLE_KEY_EMAIL");
            final String authCode = (String) bundle.getSerializable("BUNDLE_KEY_AUTH_CODE");

            // メールアドレス変更
            final String userId = email;
            final ArrayList<RequestType> requestTypes = new ArrayList<>();
            requestTypes.add(RequestType.ACCOUNT_MAIL_CHANGE);
            final HttpRequestManager requestManager = getRequestManager();
            showProgress();
            // 引数情報のセット
            requestManager.userId = userId;
            requestManager.email = authCode;

            // If the request cannot be started, the progress shown above is hidden at once and
            // only a log line records it; the user sees no dialog.
            if (!requestManager.startRequests(requestTypes)) {
                hideProgress();
                Logger.error("HttpRequest.exec false");
            }
        }

        return view;
    }

    @Override
    public final void onApiResult(int statusCode, HttpRequestManager requestManager) {
        ErrorInfo errorRecord = null;
        switch (statusCode) {

            // 更新完了
            case 20: {
                final EmailChangeLinkCompleteListener listener = new EmailChangeLinkCompleteListener(this);

                showMessageDialog(R.string.account_setting_email_change_complete, listener);
            }
            break;

            // エラーレスポンス
            case -14: {
                errorRecord = getRequestManager().getErrorResponse();
                // With no parsed error body, this inner break leaves the outer switch. The generic
                // -99 dialog is shown, and the request cancel and progress hide below still run.
                if (null == errorRecord) {
                    Logger.error("JsonErrorEntity null");
                    showErrorDialog(-99);
                    break;
                }
                // Only error codes 4, 5, 6, 13 and 14 show the server's own label; any other code
                // falls back to the generic -99 dialog.
                switch (errorRecord.code) {
                    case 4:
                    case 5:
                    case 6:
                    case 13:
                    case 14:
                        // エラーメッセージのダイアログ
                        showMessageDialog(errorRecord.label, null);
                        break;
                    default:
                        showErrorDialog(-99);
                        break;
                }
            }
            break;

            default:
                // 共通エラー表示
                showErrorDialog(statusCode);
                break;
        }

        // リクエストキャンセル
        requestManager.cancelRequests();
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
