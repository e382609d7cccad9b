/*
 * Runs the settings flow, one fragment at a time in R.id.container, chosen by a SettingScreen
 * value. showScreen builds the arguments, creates the fragment with createFragment, tags it with
 * getFragmentTag and replaces the container, pushing a back-stack entry unless told not to. Asking
 * for MAIN while entries exist pops all of them instead. The back key and the toolbar up arrow
 * both pop through the stack when the visible SettingBaseFragment allows it, and with an empty
 * stack they leave the activity, starting MainActivity through returnToMain when this is the task
 * root.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.ValueWalletApplication;

import app.log.Logger;
import app.ui.AccountSettingFragment;
import app.ui.CardMergeFragment;
import app.ui.DebugSettingsFragment;
import app.ui.EmailChangeFragment;
import app.ui.LogoutFragment;
import app.ui.MemberInfoFragment;
import app.ui.MemberRegisterFragment;
import app.ui.PasswordChangeFragment;
import app.ui.PrefectureSelectFragment;
import app.ui.SettingBaseFragment;
import app.ui.SettingFragment;
import app.ui.SettingTestFragment;
import app.ui.ShopSelectParentFragment;
import app.ui.SettingWebViewFragment;

public class SettingActivity extends AppCompatActivity {

    /**
     * NOTIFICATION, ACCOUNT_LEAVE and APL_VERSION have no fragment, so showScreen returns early
     * for them.
     */
    public static enum SettingScreen {
    	MAIN,                           //メイン
    	ACCOUNT,                        //アカウント
    	MEMBER_INFO,                    //会員情報
    	MEMBER_REGISTER,                //会員登録
    	MEMBER_REGISTER_SHOP_SELECT,    //会員登録でのショップ選択
    	MEMBER_REGISTER_PREFECTURE_SELECT,    //会員登録での都道府県選択
    	NOTIFICATION,                   //通知設定（未実装）
    	AGREEMENT,                      //利用規約
    	PRIVACY_POLICY,                 //プライバシーポリシー
    	LICENSE,                        //オープンソースライセンス
    	LOGOUT,                         //ログアウト
    	ACCOUNT_LEAVE,                  //退会
    	ACCOUNT_EMAIL,                  //メールアドレス変更
    	ACCOUNT_PASSWORD,               //パスワード変更
    	TEST,                           //設定画面テスト用
    	APL_VERSION,                    //アプリバージョン
    	CARD_MERGE,                     //カードマージ画面
		DEBUG,                          //デバッグ用画面
    }

	/**
	 * When false, the back key does nothing at all; the toolbar up arrow in onOptionsItemSelected
	 * does not check it.
	 */
	public boolean backHandlingEnabled = true;

	/**
	 * Returns the fragment now in the container, or null when there is none or the lookup throws.
	 */
	public final Fragment getCurrentFragment() {
		Fragment fragment = null;
		try {
			fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		} catch (Exception e) {
			e.toString();
		}
		return fragment;
	}

    /**
     * AGREEMENT, PRIVACY_POLICY and LICENSE share the tag "SettingWebViewFragment"; APL_VERSION,
     * NOTIFICATION and ACCOUNT_LEAVE get null.
     */
    public final String getFragmentTag(final SettingScreen screenType) {
        switch (screenType) {
            case MAIN:
                return SettingFragment.class.getSimpleName();
            case ACCOUNT:
                return AccountSettingFragment.class.getSimpleName();
            case MEMBER_INFO:
                return MemberInfoFragment.class.getSimpleName();
            case MEMBER_REGISTER:
                return MemberRegisterFragment.class.getSimpleName();
	        case MEMBER_REGISTER_SHOP_SELECT:
				return ShopSelectParentFragment.class.getSimpleName();
	        case MEMBER_REGISTER_PREFECTURE_SELECT:
		        return PrefectureSelectFragment.class.getSimpleName();
            case LOGOUT:
                return LogoutFragment.class.getSimpleName();
            case CARD_MERGE:
                return CardMergeFragment.class.getSimpleName();
            case AGREEMENT:
            case PRIVACY_POLICY:
            case LICENSE:
                return SettingWebViewFragment.class.getSimpleName();
            case APL_VERSION:
                return null;
            case ACCOUNT_EMAIL:
                return EmailChangeFragment.class.getSimpleName();
            case ACCOUNT_PASSWORD:
                return PasswordChangeFragment.class.getSimpleName();
            case TEST:
                return SettingTestFragment.class.getSimpleName();
	        case DEBUG:
		        return DebugSettingsFragment.class.getSimpleName();

            default:
                break;
        }
        return null;
    }

    /**
     * Returns null for NOTIFICATION, ACCOUNT_LEAVE and APL_VERSION. The three SettingWebViewFragment
     * screens differ here only by the BUNDLE_KEY_SCREEN_TYPE argument that showScreen adds.
     */
    public final Fragment createFragment(final SettingScreen screenType) {
        Fragment fragment = null;
        switch (screenType) {
            case MAIN:
                fragment = new SettingFragment();
                break;
            case ACCOUNT:
                fragment = new AccountSettingFragment();
                break;
            case MEMBER_INFO:
                fragment = new MemberInfoFragment();
                break;
            case MEMBER_REGISTER:
                fragment = new MemberRegisterFragment();
                break;
	        case MEMBER_REGISTER_SHOP_SELECT:
		        fragment = new ShopSelectParentFragment();
		        break;
	        case MEMBER_REGISTER_PREFECTURE_SELECT:
		        fragment = new PrefectureSelectFragment();
		        break;
            case LOGOUT:
                fragment = new LogoutFragment();
                break;
            case CARD_MERGE:
                fragment = new CardMergeFragment();
                break;
            case AGREEMENT:
                fragment = new SettingWebViewFragment();
                break;
            case PRIVACY_POLICY:
                fragment = new SettingWebViewFragment();
                break;
            case LICENSE:
                fragment = new SettingWebViewFragment();
                break;
            case ACCOUNT_EMAIL:
                fragment = new EmailChangeFragment();
                break;
            case ACCOUNT_PASSWORD:
                fragment = new PasswordChangeFragment();
                break;
            case TEST:
                fragment = new SettingTestFragment();
                break;
	        case DEBUG:
		        fragment = new DebugSettingsFragment();
		        break;

            default:
                break;
        }
        return fragment;
    }

	/**
	 * Reads the application's activityNames set under a lock on the application object; when
	 * "MainActivity" is not in it, or the set is null, MainActivity is started in a new task with
	 * CLEAR_TOP. This activity finishes in every case.
	 */
	public final void returnToMain() {
		final ValueWalletApplication app = (ValueWalletApplication) getApplicationContext();
		boolean isMainRunning = false;
		synchronized (app) {
			if (!TextUtils.isEmpty("MainActivity")) {
				final HashSet<String> activityNames = app.activityNames;
				if (activityNames != null) {
					isMainRunning = activityNames.contains("MainActivity");
				}
			}
		}
		if (!isMainRunning) {
			final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * For example showScreen(ACCOUNT, null, false, 0) puts an AccountSettingFragment whose only
	 * argument is the screen type into the container, tagged "AccountSettingFragment", and pushes
	 * an entry so back returns to the previous screen. A requestCode above 0 makes the current
	 * fragment the new one's target, and any exception is logged, never thrown.
	 */
	public final void showScreen(final SettingScreen screenType, final Bundle extras,
							final boolean removeOnCompletion, final int requestCode) {
		try {
			final Bundle argument = new Bundle();
			if (extras != null) {
				argument.putAll(extras);
			}
			// The screen type is written after the caller's extras, so it overrides any value they
			// carry under the same key.
			argument.putSerializable("BUNDLE_KEY_SCREEN_TYPE", screenType);
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
			if (screenType == SettingScreen.MAIN) {
				if (backStackEntryCount > 0) {
					// Popping to null inclusive undoes every stacked transaction, leaving the
					// screen that was in the container before the first of them; for a flow such
					// as MAIN, ACCOUNT, ACCOUNT_EMAIL both entries go and MAIN shows again.
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					return;
				}
				// With an empty stack, a SettingFragment already under the MAIN tag means nothing
				// is to be done; otherwise MAIN is created below like any other screen.
				final Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(SettingScreen.MAIN));
				if (fragment instanceof SettingFragment) {
					// 最初から表示されているため表示する必要はない
					return;
				}
			} else if (screenType == SettingScreen.NOTIFICATION || screenType == SettingScreen.ACCOUNT_LEAVE
					|| screenType == SettingScreen.APL_VERSION) {
				// 対応する画面が無い
				return;
			}
			final Fragment fragment = createFragment(screenType);
			if (fragment == null) {
				Logger.log("fragment is null");
				return;
			}
			fragment.setArguments(argument);
			if (requestCode > 0) {
				final Fragment sourceFragment = getCurrentFragment();
				if (sourceFragment != null) {
					fragment.setTargetFragment(sourceFragment, requestCode);
				}
			}
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			// replace removes whatever the container holds, and the tag is what the MAIN lookup
			// above searches for.
			transaction.replace(R.id.container, fragment, getFragmentTag(screenType));
			// メイン画面はバックスタックに積まない
			if (!removeOnCompletion && screenType != SettingScreen.MAIN) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
		} catch (Exception e) {
			Logger.error("" + e);
		}
	}

	/**
	 * With an empty stack the activity is left, through returnToMain as task root or finish
	 * otherwise, before super runs. With entries, the visible SettingBaseFragment can veto through
	 * isBackEnabled; otherwise super pops the top entry.
	 */
	@Override
    public final void onBackPressed() {
		if (!backHandlingEnabled) {
			return;
		}

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            if (isTaskRoot()) {
	            returnToMain();
            } else {
                finish();
            }
        } else {
			final Fragment fragment = getCurrentFragment();
			if ((fragment instanceof SettingBaseFragment) && !((SettingBaseFragment) fragment).isBackEnabled()) {
				return;
			}
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
	    setTitle("");

	    // The start screen is taken from the launch extras, defaulting to MAIN, and is shown only
	    // on first creation, since the fragment manager restores it after recreation.
	    if (savedInstanceState == null) {
		    SettingScreen startScreenType = SettingScreen.MAIN;
		    final Intent intent = getIntent();
		    final Bundle extras = intent == null ? null : intent.getExtras();
		    if (extras != null && extras.containsKey("BUNDLE_KEY_START_SCREEN_TYPE")) {
			    startScreenType = (SettingScreen) extras.getSerializable("BUNDLE_KEY_START_SCREEN_TYPE");
		    }
		    showScreen(startScreenType, null, true, 0);
	    }
    }

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
	    // The up arrow mirrors the back key, but pops only when the visible fragment is not a
	    // SettingBaseFragment or allows back, and it ignores backHandlingEnabled; it always
	    // reports the item handled.
	    if (itemId == android.R.id.home) {
		    final FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				final Fragment fragment = getCurrentFragment();
				if (!(fragment instanceof SettingBaseFragment) || ((SettingBaseFragment) fragment).isBackEnabled()) {
					fragmentManager.popBackStack();
				}
		    } else {
			    if (isTaskRoot()) {
				    returnToMain();
			    } else {
				    finish();
			    }
		    }
		    return true;
	    }

		return super.onOptionsItemSelected(item);
	}

	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }
}
