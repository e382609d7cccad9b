/*
 * Resends the two-step auth code on the positive button: it queues TWO_STEP_AUTH_CODE_RESEND on
 * the fragment's request manager, with the fragment's security token in userId.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.http.HttpRequestManager;

/**
 * 認証コードの再送信用のリスナ
 */
public final class ResendAuthCodeListener implements DialogInterface.OnClickListener {
    /**
     * ダイアログのもつフラグメント
     */
    public final TwoStepAuthFragment fragment;

    /**
     * 認証コードの再送信用のリスナのコンストラクタ
     * @param f 利用するフラグメント
     */
    public ResendAuthCodeListener(TwoStepAuthFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative and neutral buttons close the dialog without a request.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        ArrayList<HttpRequestManager.RequestType> list = new ArrayList<>();
        list.add(HttpRequestManager.RequestType.TWO_STEP_AUTH_CODE_RESEND);
        HttpRequestManager httpManager = fragment.getRequestManager();
        httpManager.userId = fragment.getSecurityToken();
        // Progress is shown only if the manager accepted the request; on false nothing visible
        // happens.
        if (httpManager.startRequests(list)) {
            fragment.showProgress();
        }
    }

}
