/*
 * Shows the security screens, two-step authentication and auth-code sending, one fragment at a
 * time in this activity's container. The fragment is picked from screenClasses by the ScreenType
 * in the launch extras, and createSendAuthCodeIntent builds those extras for the code-sending
 * screen. onCreate adds the start screen only on first creation, and back defers to the visible
 * BaseFragment before finishing into MainActivity.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.kobebussan.android.gyomuca.R;

import androidx.fragment.app.Fragment;

import app.ui.BaseFragment;
import app.ui.SendAuthCodeFragment;
import app.ui.TwoStepAuthFragment;

/**
 * [セキュリティ設定]画面
 */
public final class SecurityActivity extends BaseAppCompatActivity {
	/**
	 * Each ScreenType has an entry, so lookups by a valid type do not return null; onCreate uses
	 * the class both to create the fragment and to name its tag.
	 */
	public static final HashMap<ScreenType, Class> screenClasses = new HashMap<ScreenType, Class>() {
		{
			put(ScreenType.TWO_STEP_AUTH, TwoStepAuthFragment.class);
			put(ScreenType.SEND_AUTH_CODE, SendAuthCodeFragment.class);
		}
	};

	/**
	 * Taken from BUNDLE_KEY_EMAIL_OF_LOGIN in the launch extras; stays null when the activity
	 * starts without extras or without that key.
	 */
	public String loginEmail;

	/**
	 * [セキュリティ設定]画面種別
	 */
	public enum ScreenType {
		TWO_STEP_AUTH,    // ２段階認証
		SEND_AUTH_CODE,   // 認証コード送信
	}

	/**
	 * 起動種別
	 */
	public enum LaunchType {
        LOGIN,
	}

	/**
	 * 認証コード送信画面を起動するIntentを生成します
	 */
	public static Intent createSendAuthCodeIntent(
			final Context context
			, final SendAuthCodeFragment.RequestType requestType
			, final String requestToken
			, final String emailOfLogin) {

		final Intent intent = new Intent(context, SecurityActivity.class);
		intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ScreenType.SEND_AUTH_CODE);
		intent.putExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TYPE", requestType);
		intent.putExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_TOKEN", requestToken);
		// The mail address is added only when it is non-empty, so for a null or empty address the
		// receiving screen finds no key at all.
		if (!TextUtils.isEmpty(emailOfLogin)) {
			intent.putExtra("BUNDLE_KEY_SEND_AUTH_CODE_REQUEST_MAIL_ADDRESS", emailOfLogin);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		setupToolbar(false, R.drawable.ic_ico_arrow_left);

		final Intent intent = getIntent();
		final Bundle bundle = intent == null ? null : intent.getExtras();
		if (bundle != null) {
			final LaunchType launchType = (LaunchType) bundle.getSerializable("BUNDLE_KEY_LAUNCH_TYPE");
			loginEmail = bundle.getString("BUNDLE_KEY_EMAIL_OF_LOGIN");
		}

		// On recreation the fragment manager restores the shown screen itself, so adding the start
		// screen again would put a second one in the container. The start screen defaults to
		// TWO_STEP_AUTH, and the whole launch bundle becomes the fragment's arguments.
		if (savedInstanceState == null) {
			ScreenType startScreenType = ScreenType.TWO_STEP_AUTH;
			if (bundle != null && bundle.containsKey("BUNDLE_KEY_START_SCREEN_TYPE")) {
				startScreenType = (ScreenType) bundle.getSerializable("BUNDLE_KEY_START_SCREEN_TYPE");
			}
			showFragment(newFragment(screenClasses.get(startScreenType)), bundle, simpleNameOf(screenClasses.get(startScreenType)));
		}
	}

	@Override
	public void onBackPressed() {
		// The screen handles back itself when it refuses it (two-step auth goes to MainActivity,
		// the code entry returns RESULT_CANCELED to its caller).
		final Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
		if (fragment instanceof BaseFragment && !((BaseFragment) fragment).canGoBack()) {
			return;
		}
	    finish();
        // Otherwise back ends this screen and starts MainActivity in a cleared new task, so no
        // earlier activity remains behind it.
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
		super.onBackPressed();
	}

	/**
	 * onBackPressed looks up the visible screen in this container.
	 */
	@Override
	public int getContainerId() {
		return R.id.container;
	}
}
