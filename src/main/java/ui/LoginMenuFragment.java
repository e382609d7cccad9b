/*
 * Shows the login menu and routes its four buttons. Login, registration and account restoration go
 * through showLoginScreen with the matching start type, while password reset pushes a
 * PasswordResetRequestFragment through showFragment. The fragment is its own click listener, wired
 * up in onCreateContentView.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.AuthBaseFragment;
import app.ui.PasswordResetRequestFragment;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;

/**
 * ログインメニュー画面<br>
 * ログイン・新規登録・パスワード再設定・アカウント復旧の各画面へ遷移する。
 */
public final class LoginMenuFragment extends AuthBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_menu, container, false);

        // 戻る操作の設定
        setFinishAffinityOnBack(false);

        // ナビゲーション表示
        setNavigationVisible(true);

        // タイトル画像を表示する
        setTitleImageShown(true);

        // The buttons are wired through setClickListener only when inflation returned a view.
        if (v != null) {
            setClickListener(v.findViewById(R.id.login_button), this);
            setClickListener(v.findViewById(R.id.register_button), this);
            setClickListener(v.findViewById(R.id.password_reset_button), this);
            setClickListener(v.findViewById(R.id.account_restoration_button), this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four buttons' match no branch and are ignored.
        int id = v.getId();
        if (id == R.id.login_button) {
            // ログイン画面
            showLoginScreen(LoginActivity.StartScreenType.LOGIN, null);
        } else if (id == R.id.register_button) {
            // 新規登録画面
            showLoginScreen(LoginActivity.StartScreenType.REGISTER, null);
        } else if (id == R.id.password_reset_button) {
            // パスワード再設定(メール送信)画面
            showFragment(new PasswordResetRequestFragment());
        } else if (id == R.id.account_restoration_button) {
            // アカウント復旧画面
            showLoginScreen(LoginActivity.StartScreenType.ACCOUNT_RESTORATION, null);
        }
    }
}
