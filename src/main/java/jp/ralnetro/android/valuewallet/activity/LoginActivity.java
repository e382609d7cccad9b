/*
 * Shows the account screens in R.id.container: menu, login, registration, mail change, restoration
 * and password reset. The first screen comes from a StartScreenType extra. Each type maps through
 * createFragment to a fragment and through getFragmentClassName to the tag that fragment is added
 * under. showScreen swaps the container content and, for some types, records the step in the back
 * stack. Back and home/up ask the shown AuthBaseFragment through canGoBack, and
 * finishAffinityOnBack lets the back key close the whole task instead. onCreate also sets a
 * toolbar that shows an image in place of a text title, and calls
 * PermissionUtils.requestNotificationPermission.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.kobebussan.android.gyomuca.R;

import app.log.Logger;

import app.ui.AccountRegisterFormFragment;
import ui.AccountRestorationFragment;
import app.ui.AuthBaseFragment;
import app.ui.EmailChangeLinkFragment;
import app.ui.LoginFragment;
import ui.LoginMenuFragment;
import app.ui.PasswordResetRequestFragment;
import app.ui.PasswordResetFragment;
import app.ui.AccountRequestFragment;

import app.util.PermissionUtils;

public class LoginActivity extends AppCompatActivity {

    // 遷移先のタイプを設定するキー
    public static final String BUNDLE_KEY_START_SCREEN_TYPE = "BUNDLE_KEY_START_SCREEN_TYPE";

    // メールのリンクで受け取った認証コード
    public static final String BUNDLE_KEY_AUTH_CODE = "BUNDLE_KEY_AUTH_CODE";

    // メールで受け取ったメールアドレス
    public static final String BUNDLE_KEY_EMAIL = "BUNDLE_KEY_EMAIL";

    /**
     * Each constant needs a case in createFragment, getFragmentClassName and showScreen. A
     * constant missing from showScreen falls to its default and shows nothing.
     */
    public enum StartScreenType {
        // メニュー画面
        MENU,
        // ログイン画面
        LOGIN,
        /**
         * Opens AccountRequestFragment and, unlike ACCOUNT_REGISTER, is kept in the back stack.
         */
        REGISTER,
        // アカウント登録・再登録
        ACCOUNT_REGISTER,
        // メールアドレス変更
        ACCOUNT_MAIL_CHANGE,
        // アカウント復旧
        ACCOUNT_RESTORATION,
        // パスワード変更
        ACCOUNT_PASSWORD_RESET,
    }

    // trueの場合は、戻る操作でタスクごと終了する。
    public boolean finishAffinityOnBack = false;

    /**
     * Returns the fragment in R.id.container, or null when the container is empty or the lookup
     * throws.
     */
    public final Fragment getCurrentFragment() {
        Fragment fragment = null;
        // 表示中のFragment取得
        try {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        } catch (Exception e) {
            e.toString();
        }
        return fragment;
    }

    /**
     * 遷移先のタイプに対応するFragmentを生成します。
     */
    public final Fragment createFragment(StartScreenType type) {
        final AuthBaseFragment fragment;
        // A null type throws NullPointerException here, because switching on an enum calls
        // ordinal(). showScreen's catch logs it.
        switch (type) {
            case MENU:
                fragment = new LoginMenuFragment();
                break;
            case LOGIN:
                fragment = new LoginFragment();
                break;
            case REGISTER:
                fragment = new AccountRequestFragment();
                break;
            case ACCOUNT_REGISTER:
                fragment = new AccountRegisterFormFragment();
                break;
            case ACCOUNT_MAIL_CHANGE:
                fragment = new EmailChangeLinkFragment();
                break;
            case ACCOUNT_RESTORATION:
                fragment = new AccountRestorationFragment();
                break;
            case ACCOUNT_PASSWORD_RESET:
                fragment = new PasswordResetFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * 遷移先のタイプに対応するFragmentのクラス名を返します。
     */
    public final String getFragmentClassName(StartScreenType type) {
        String className;
        // The returned name becomes the fragment's tag in showScreen's replace call.
        switch (type) {
            case MENU:
                className = LoginMenuFragment.class.getSimpleName();
                break;
            case LOGIN:
                className = LoginFragment.class.getSimpleName();
                break;
            case REGISTER:
                className = AccountRequestFragment.class.getSimpleName();
                break;
            case ACCOUNT_REGISTER:
                className = AccountRegisterFormFragment.class.getSimpleName();
                break;
            case ACCOUNT_MAIL_CHANGE:
                className = EmailChangeLinkFragment.class.getSimpleName();
                break;
            case ACCOUNT_RESTORATION:
                className = AccountRestorationFragment.class.getSimpleName();
                break;
            case ACCOUNT_PASSWORD_RESET:
                className = PasswordResetFragment.class.getSimpleName();
                break;
            default:
                className = null;
                break;
        }
        return className;
    }

    /**
     * 画面のタイトルを設定・削除します。
     * @param active 画面のタイトルを設定する場合は{@code true}。削除する場合は{@code false}。
     */
    public final void setTitleImageVisible(final boolean active) {

        // The text title is cleared whether the image is shown or hidden, and INVISIBLE keeps the
        // image's layout space.
        setTitle("");

        ImageView imageView = findViewById(R.id.appBarTitleImage);
        if (imageView != null) {
            if (active) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void showScreen(final StartScreenType type, final Bundle bundle) {
        Fragment fragment = null;
        // 画面遷移
        try {
            final Bundle args = new Bundle();
            if (bundle != null) {
                args.putAll(bundle);
            }

            FragmentManager fm = getSupportFragmentManager();

            // フラグメント追加
            switch (type) {
                case MENU:
                case LOGIN:
                case REGISTER:
                case ACCOUNT_REGISTER:
                case ACCOUNT_MAIL_CHANGE:
                case ACCOUNT_RESTORATION:
                case ACCOUNT_PASSWORD_RESET:
                    // createFragment has a case for each of these seven types, so fragment is null
                    // here only if the two switches stop matching.
                    fragment = createFragment(type);
                    if (fragment == null) {
                        Logger.log("fragment is null");
                        return;
                    }
                    fragment.setArguments(args);

                    FragmentTransaction ft = fm.beginTransaction();

                    // The tag is the fragment's simple class name, for example "LoginFragment" for
                    // LOGIN.
                    ft.replace(R.id.container, fragment, getFragmentClassName(type));

                    // Only these four screens keep history via addToBackStack. MENU, ACCOUNT_REGISTER and
                    // ACCOUNT_MAIL_CHANGE do not, so removing a case changes what back returns to.
                    switch (type) {
                        case LOGIN:
                        case REGISTER:
                        case ACCOUNT_RESTORATION:
                        case ACCOUNT_PASSWORD_RESET:
                            // フラグメント履歴を残す
                            ft.addToBackStack(null);
                            break;
                        default:
                            break;
                    }
                    // commit is asynchronous. After the state is saved it throws
                    // IllegalStateException, which the catch below logs.
                    ft.commit();
                    break;
                // No current constant reaches this branch; it leaves the screen unchanged.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a null type, is logged, and no fragment is added.
            Logger.error("" + e);
        }
    }

    @Override
    public final void onBackPressed() {
        // When the flag is set, back closes this activity and every activity below it in the same
        // task, without asking any fragment.
        if (finishAffinityOnBack) {
            finishAffinity(); // back button
            return;
        }

        boolean finish = true;

        // When the back stack is empty, the activity finishes without asking the fragment. Otherwise the
        // fragment's canGoBack can stop the back action.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // finish stays true here, so super.onBackPressed also runs after finish(). For
            // example, starting at MENU and then opening LOGIN leaves one entry. Back asks
            // LoginFragment's canGoBack and, if it returns true, pops back to MENU; the next back
            // finds zero entries and finishes.
            finish();
        } else {
            // 表示中のFragment取得
            Fragment fragment = getCurrentFragment();
            // A fragment that is not an AuthBaseFragment leaves finish true, so back always
            // proceeds.
            if (fragment instanceof AuthBaseFragment) {
                AuthBaseFragment baseFragment = (AuthBaseFragment) fragment;
                finish = baseFragment.canGoBack();
            }
        }

        if (finish) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // ツールバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        // ツールバーをActionBarにする
        setSupportActionBar(toolbar);
        // タイトルには何も設定しない
        setTitle("");
        // タイトル文字列の代わりに画像を表示させる
        setTitleImageVisible(true);
        // インジケーターを設定
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);


        // Only runs on a fresh start. After recreation, the fragment manager restores the previous
        // fragment and back stack, and the start screen is not shown over them.
        if (savedInstanceState == null) {

            // 遷移先を設定
            StartScreenType screenType = StartScreenType.MENU;
            if (getIntent() != null) {
                final Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // ログインアクティビティ起動後、はじめて遷移する画面を選択
                    screenType = (StartScreenType) bundle.
                            getSerializable(BUNDLE_KEY_START_SCREEN_TYPE);
                }
            }
            // Extras without the start type also open the menu.
            if (screenType == null) {
                screenType = StartScreenType.MENU;
            }

            // The whole extras bundle, including the auth code and email from a mail link, becomes
            // the first fragment's arguments.
            showScreen(screenType, getIntent().getExtras());
        }

        // Runs on every creation, including recreation after a configuration change.
        PermissionUtils.requestNotificationPermission(this);
    }

    /**
     * Controls what happens when the user clicks on the home/up button.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home/up button is always ID 'android.R.id.home'
        if (id == android.R.id.home) {
            // 戻る動作をさせる
            final FragmentManager fm = getSupportFragmentManager();
            // Mirrors back, except that finishAffinityOnBack is not consulted here. With history,
            // canGoBack can stop popBackStack; without history, the activity finishes.
            if (fm.getBackStackEntryCount() > 0) {
                // 表示中のFragment取得
                Fragment fragment = getCurrentFragment();
                // 戻る動作
                boolean finish = true;
                if (fragment instanceof AuthBaseFragment) {
                    AuthBaseFragment baseFragment = (AuthBaseFragment) fragment;
                    finish = baseFragment.canGoBack();
                }
                if (finish) {
                    // popBackStack is called directly here, while back goes through
                    // super.onBackPressed.
                    fm.popBackStack();
                }
            } else {
                finish();
            }
            return true;
        }

        // Other items go to AppCompatActivity's default handling.
        return super.onOptionsItemSelected(item);
    }
}
