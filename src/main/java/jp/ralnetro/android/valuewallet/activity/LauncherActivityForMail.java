/*
 * Builds an auto-managed GoogleApiClient for the App Invite API, asks it for the invitation that
 * launched this activity, and handles the answer in a callback. The deep link is taken from the
 * referral bundle of the invitation intent, percent-encoded except for the URL separators, and
 * parsed into a Uri. The first recognized path segment picks the LoginActivity start screen.
 * enableAutoManage ties connecting and disconnecting the client to this activity's lifecycle.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.List;

import app.log.Logger;

/**
 * Entry point for links opened from mail. It chooses the LoginActivity screen from the link path
 * and passes auth_code and email along. Every path ends in finish(), including failure and a
 * connection error in onConnectionFailed.
 */
public class LauncherActivityForMail extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener{

    public static final int NO_FLAGS = 0;

    /** FirebaseApi呼び出しの為のクライアント. */
    public GoogleApiClient apiClient = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create an auto-managed GoogleApiClient with access to the Firebase Invites API.
        GoogleApiClient client = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(AppInvite.API)
                .build();
        // Kept in a field only so that onDestroy can clear it; the lookup below uses the local
        // variable.
        apiClient = client;

        // Check for App Invite invitations.
        AppInvite.AppInviteApi.getInvitation(client, this, false)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    // Runs once the invitation lookup completes. The false passed to getInvitation
                    // stops the library from launching the deep link itself, so this callback is
                    // the only place the link is routed.
                    @Override
                    public void onResult(@NonNull AppInviteInvitationResult result) {
                        // If the call did not succeed, no link is read and the activity just
                        // closes.
                        if (result.getStatus().isSuccess()) {
                            // Extract deep link from Intent
                            Intent intent = result.getInvitationIntent();
                            String deepLink = null;
                            if (intent != null) {
                                // If the referral bundle or the link string is missing, deepLink
                                // stays null and the outer else branch finishes the activity.
                                Bundle extras = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");
                                if (extras != null) {
                                    deepLink = extras.getString("com.google.android.gms.appinvite.DEEP_LINK");
                                }
                            }

                            // Uri.encode percent-encodes everything except letters, digits, the
                            // unreserved marks and the listed characters, so scheme, path and
                            // query separators survive parsing. For example, ?auth_code=a
                            // b&email=x@y becomes ?auth_code=a%20b&email=x%40y, and
                            // getQueryParameter later decodes the values back to "a b" and "x@y".
                            Uri url = deepLink == null ? null : Uri.parse(Uri.encode(deepLink, "/?&:="));

                            // ログイン&メールアドレス・パスワード変更
                            LoginActivity.StartScreenType screenType = null;
                            if (url != null) {
                                url.toString();
                                List<String> pathSegments = url.getPathSegments();
                                // Segments are checked left to right and the first match wins, so
                                // a path like /app/mailChange/register selects
                                // ACCOUNT_MAIL_CHANGE. Matching is exact and case-sensitive, so
                                // "Register" matches nothing.
                                for (String segment : pathSegments) {
                                    if ("register".compareTo(segment) == 0) {
                                        // アカウント登録・再登録
                                        screenType = LoginActivity.StartScreenType.ACCOUNT_REGISTER;
                                        break;
                                    } else if ("mailChange".compareTo(segment) == 0) {
                                        // メールアドレス変更
                                        screenType = LoginActivity.StartScreenType.ACCOUNT_MAIL_CHANGE;
                                        break;
                                    } else if ("passwordReset".compareTo(segment) == 0) {
                                        // パスワード変更
                                        screenType = LoginActivity.StartScreenType.ACCOUNT_PASSWORD_RESET;
                                        break;
                                    }
                                }

                                // A link whose path has none of the three known segments starts
                                // nothing.
                                if (screenType == null) {
                                    finish();
                                } else {
                                    String authCode = url.getQueryParameter("auth_code");
                                    String email = url.getQueryParameter("email");

                                    // どの画面にも対応している場合は、以下の情報が必須
                                    // authCode, email
                                    if (authCode == null || authCode.isEmpty() ||
                                            email == null || email.isEmpty()) {
                                        // パラメータが引き継げないので、何もしない
                                        finish();
                                    } else {
                                        // 共通で必要となるパラメータは引き継ぐ
                                        Intent nIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                        nIntent.putExtra(LoginActivity.BUNDLE_KEY_AUTH_CODE, authCode);
                                        nIntent.putExtra(LoginActivity.BUNDLE_KEY_EMAIL, email);
                                        // The enum is Serializable; LoginActivity reads it back
                                        // with getSerializable under the same key.
                                        nIntent.putExtra(LoginActivity.BUNDLE_KEY_START_SCREEN_TYPE, screenType);
                                        // CLEAR_TOP removes activities above an existing
                                        // LoginActivity in the target task. Without SINGLE_TOP,
                                        // and with a standard launch mode, that LoginActivity is
                                        // recreated with these extras.
                                        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        startActivity(nIntent);
                                        // Finishing right after starting keeps this launcher off
                                        // the back stack.
                                        finish();
                                    }
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    public final void onDestroy() {
        // ベースクラスの処理を実行
        super.onDestroy();
        // FirebaseApi呼び出しの為のApiClientを破棄する.
        if (apiClient != null) {
            // This only drops the reference; disconnecting is left to enableAutoManage.
            apiClient = null;
        }
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Code and message are joined with no separator, so code 7 with message "x" logs as "7x",
        // and a null message logs as "null".
        Logger.log(connectionResult.getErrorCode() + connectionResult.getErrorMessage());
        finish();
    }
}
