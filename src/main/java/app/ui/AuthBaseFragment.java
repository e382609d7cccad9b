/*
 * Base for fragments of the login and registration flow. Most helpers check that the host activity
 * is a LoginActivity and do nothing otherwise, so calls made under any other host, or while
 * detached, have no effect. It also creates a PreferenceStore on first use, saves the user
 * authority through it, and opens MainActivity or SettingActivity while finishing the current
 * activity.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;

/**
 * ログイン・会員登録画面でFragmentで継承する
 */
public abstract class AuthBaseFragment extends BaseFragment {

    /**
     * プリファレンス読み書きクラス
     */
    public PreferenceStore preferences = null;

    /**
     * プリファレンスクラスを返却する
     * @return PreferenceStore
     */
    public final PreferenceStore getPreferences() {
        // Created on first call and reused afterwards; the first call needs an attached fragment,
        // because requireContext throws otherwise.
        if (preferences == null) {
            preferences = PreferenceStore.getInstance(requireContext());
        }
        return preferences;
    }

    @Override
    public final int getContainerId() {
        // Fragments of this flow are placed in R.id.container.
        return R.id.container;
    }

    /**
     * ナビゲーションボタンの有無<br>
     * Activityに委譲する。
     * @param b true:表示、false:非表示
     */
    public final void setNavigationVisible(boolean b) {
        FragmentActivity activity = getActivity();
        // instanceof is false for a null activity, so a detached fragment skips the call.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(b);
        }
    }

    /**
     * タイトル画像の表示設定<br>
     * Activityに委譲する。
     * @param b true:表示、false:非表示
     */
    public final void setTitleImageShown(boolean b) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).setTitleImageVisible(b);
        }
    }

    /**
     * タイトルを設定する<br>
     * @param res タイトルのリソースID
     */
    public final void setTitleRes(int res) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            // The title comes from the resource id, and the view with id appBarTitleImage is then
            // set INVISIBLE, which keeps its layout space.
            String text = getString(res);
            ((LoginActivity) activity).setTitle(text);

            // アイコン非表示
            ImageView mapIcon = activity.findViewById(R.id.appBarTitleImage);
            if (mapIcon != null) {
                mapIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Activityのフラグを設定する<br>
     * @param b 設定値
     */
    public final void setFinishAffinityOnBack(boolean b) {
        FragmentActivity activity = getActivity();
        // The flag is written straight onto the hosting LoginActivity.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).finishAffinityOnBack = b;
        }

    }

    /**
     * ログイン処理実行後の認証権限をSharedPreferencesに格納する
     * @param authority 認証権限(2以外は1として保存)
     */
    public final void saveUserAuthority(int authority) {
        PreferenceStore prefs = getPreferences();
        // Only 2 is kept as given; any other value, such as 0, 1, 3 or -1, is stored as 1, so the
        // saved value is always 1 or 2.
        int auth = authority != 2 ? 1 : authority;
        SharedPreferences.Editor editor = prefs.editPrefs();
        editor.putInt("key_pref_user_authority", auth);
        // The edit is only persisted once the editor is handed back to the store.
        prefs.commitEditor(editor);
    }

    /**
     * メインフロー画面へ遷移する
     */
    public final void navigateToMain() {
        Intent intent = new Intent(requireContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TOP, then the current activity is finished, so back does not return
        // to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * 本会員登録画面へ遷移する
     */
    public final void navigateToMemberRegister() {
        Intent intent = new Intent(requireContext(), SettingActivity.class);
        // The start screen type tells SettingActivity which screen to open first.
        intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE",
                SettingActivity.SettingScreen.MEMBER_REGISTER);
        // Only CLEAR_TOP is set here, unlike navigateToMain, and the current activity is finished
        // right after.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * ログイン処理画面を表示する<br>
     * Activityに委譲する。
     * @param type スクリーンタイプ
     * @param bundle 引数
     */
    public final void showLoginScreen(LoginActivity.StartScreenType type, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).showScreen(type, bundle);
        }
    }

    /**
     * 入力されたメールアドレスが不正の場合のエラーダイアログを表示する
     */
    public final void showIncorrectEmailError() {
        // Shows the incorrect-email message, passing null as the second argument.
        showErrorDialog(R.string.error_incorrect_email, null);
    }

    /**
     * 入力されたパスワードが不正の場合のエラーダイアログを表示する
     */
    public final void showIncorrectPasswordError() {
        showErrorDialog(R.string.error_incorrect_password, null);
    }

}
