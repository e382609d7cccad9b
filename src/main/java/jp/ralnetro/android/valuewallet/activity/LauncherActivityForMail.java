package jp.ralnetro.android.valuewallet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import e2.e_2;
import e2.i_2;
import e2.j_2;

import f2.g_2;
import f2.j0_2;

import java.util.List;

import log.Logger;

/**
 * Entry point for links opened from mail. It chooses the LoginActivity screen from the link path
 * and passes auth_code and email along. Every path ends in finish(), including failure and a
 * connection error in w.
 */
public class LauncherActivityForMail extends FragmentActivity implements e_2.c{

    public static final int NO_FLAGS = 0;

    /** FirebaseApi呼び出しの為のクライアント. */
    public j0_2 apiClient = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create an auto-managed GoogleApiClient with access to the Firebase Invites API.
        e_2.a_2 builder = new e_2.a_2(this);
        g_2 lifecycleActivity = new g_2(this);
        builder.i = 0;
        builder.j = this;
        builder.h = lifecycleActivity;
        builder.a((e2.a_2) z1.a_2.b);
        e_2 client = builder.b();
        apiClient = (j0_2) client;

        // Check for App Invite invitations.
        client.g(new q2.e_2(client, this))
                .g(new j_2() {
                    @Override
                    public void j(i_2 linkResult) {
                        z1.b_2 result = (z1.b_2) linkResult;
                        // If result.a().s() is false, no link is read and the activity just
                        // closes.
                        if (result.a().s()) {
                            // Extract deep link from Intent
                            Intent intent = result.k();
                            String deepLink = null;
                            if (intent != null) {
                                Bundle extras = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");
                                if (extras != null) {
                                    deepLink = extras.getString("com.google.android.gms.appinvite.DEEP_LINK");
                                }
                            }

                            // The characters / ? & : = stay as they are so the path and query
                            // still parse; everything else is percent-encoded. For example, a
                            // value "x y" becomes "x%20y", and getQueryParameter returns "x y"
                            // again.
                            Uri url = Uri.parse(Uri.encode(deepLink, "/?&:="));

                            // ログイン&メールアドレス・パスワード変更
                            LoginActivity.StartScreenType screenType = null;
                            if (url != null) {
                                url.toString();
                                List<String> pathSegments = url.getPathSegments();
                                // The first matching segment decides the screen, and matching is
                                // exact and case-sensitive. A path with mailChange before register
                                // selects ACCOUNT_MAIL_CHANGE.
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

                                // A link with none of the three known segments opens nothing.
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
                                        // Sent as a Serializable enum. LoginActivity reads it back
                                        // with getSerializable under the same key.
                                        nIntent.putExtra(LoginActivity.BUNDLE_KEY_START_SCREEN_TYPE, screenType);
                                        // NEW_TASK is required when starting from the application
                                        // context. With CLEAR_TOP, a LoginActivity already in the
                                        // task has the activities above it closed and is
                                        // recreated, so onCreate reads these new extras.
                                        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        startActivity(nIntent);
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
            apiClient = null;
        }
    }

    @Override
    public final void w(d2.b_2 connectionResult) {
        // Logs the two fields of connectionResult and closes the activity without handling any
        // link.
        Logger.log(connectionResult.l + connectionResult.n);
        finish();
    }
}
