/*
 * Shows the settings menu as a list and routes taps to the matching screen. onCreateView filters
 * the fixed settingItems order by login and authorization state into a SettingAdapter, which
 * labels each row from titleResIds and adds the app version under the version row. onItemClick
 * either handles a row itself or calls openSettingScreen, which asks the hosting SettingActivity
 * to show that screen. onApiResult handles the account leave outcomes, and onActivityResult
 * reopens a screen when an OK result carries one of the codes in requestCodes.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.api.response.ErrorInfo;
import app.http.HttpRequestManager;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;
import jp.ralnetro.android.valuewallet.activity.SettingActivity.SettingScreen;
import app.log.Logger;
import app.garlevik.PreferenceStore;

/**
 * 設定 TOP 画面
 */
public final class SettingFragment extends SettingBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Display order of the menu; onCreateView drops entries from this list but never reorders it.
     */
    public static final SettingScreen[] settingItems = {
            SettingScreen.ACCOUNT,
            SettingScreen.MEMBER_INFO,
            SettingScreen.NOTIFICATION,
            SettingScreen.CARD_MERGE,
            SettingScreen.AGREEMENT,
            SettingScreen.PRIVACY_POLICY,
            SettingScreen.LICENSE,
            SettingScreen.LOGOUT,
            SettingScreen.ACCOUNT_LEAVE,
            SettingScreen.TEST,
            SettingScreen.APL_VERSION,
            SettingScreen.DEBUG,
    };

    /**
     * Every entry of settingItems needs a title here, because openSettingScreen unboxes the lookup
     * into an int and a missing key would throw a NullPointerException.
     */
    public static final HashMap<SettingScreen, Integer> titleResIds = new HashMap<SettingScreen, Integer>() {
        {
            put(SettingScreen.ACCOUNT, R.string.setting_account);
            put(SettingScreen.MEMBER_INFO, R.string.setting_member_info);
            put(SettingScreen.NOTIFICATION, R.string.setting_notification);
            put(SettingScreen.CARD_MERGE, R.string.setting_card_merge);
            put(SettingScreen.AGREEMENT, R.string.setting_agreement);
            put(SettingScreen.PRIVACY_POLICY, R.string.setting_privacy_policy);
            put(SettingScreen.LICENSE, R.string.setting_license);
            put(SettingScreen.LOGOUT, R.string.setting_logout);
            put(SettingScreen.ACCOUNT_LEAVE, R.string.setting_account_leave);
            put(SettingScreen.TEST, R.string.setting_test);

            put(SettingScreen.APL_VERSION, R.string.setting_apl_version);
            put(SettingScreen.DEBUG, R.string.setting_debug);
        }
    };

    // 結果を受けて画面を開くためのリクエストコード
    public static final HashMap<SettingScreen, Integer> requestCodes = new HashMap<SettingScreen, Integer>() {
        {
            // Only these three screens have codes, so onActivityResult can reopen no other screen;
            // the values must stay distinct, or the first match in iteration would win.
            put(SettingScreen.ACCOUNT, 100);
            put(SettingScreen.MEMBER_INFO, 101);
            put(SettingScreen.CARD_MERGE, 102);
        }
    };


    /**
     * Built on the first onCreateView only; when the view is recreated, the same adapter is
     * reused, and with it the item list filtered at that time.
     */
    public SettingAdapter settingAdapter = null;

    public ListView settingList = null;
    /**
     * Scroll position captured in onItemClick after a screen is opened, and restored with
     * setSelectionFromTop when the view is rebuilt, so returning to the menu keeps its place.
     */
    public int firstVisiblePosition = 0;
    public int topOffset = 0;

    // View =====================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setting, container, false);

        setTitleText(getString(R.string.app_bar_title_setting));
        setHomeAsUpIndicator(R.drawable.ic_ico_close);

        settingList = view.findViewById(R.id.settingList);

        // セッティングデータ取得
        final ArrayList<SettingScreen> types = new ArrayList<>();
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(requireContext());

        for (SettingScreen type: settingItems) {
            // ログアウト・退会はログイン時のみ、テストは認可ユーザのみ表示し、デバッグは表示しない
            final boolean visible;
            // Example: a logged-in user without authorization sees every item except TEST and
            // DEBUG; a logged-out user also loses LOGOUT and ACCOUNT_LEAVE.
            if (type == SettingScreen.LOGOUT || type == SettingScreen.ACCOUNT_LEAVE) {
                visible = preferenceStore.isLoggedIn();
            } else if (type == SettingScreen.TEST) {
                visible = preferenceStore.isAuthorizedUser();
            } else {
                visible = type != SettingScreen.DEBUG;
            }
            if (visible) {
                types.add(type);
            }
        }

        // アダプタをセット
        if (null == settingAdapter) {
            settingAdapter = new SettingAdapter(requireContext(), types);
        }
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(this);
        // Both values are 0 on first display, which shows the list from the top.
        settingList.setSelectionFromTop(firstVisiblePosition, topOffset);

        return view;
    }

    // API ======================================================================================

    @Override
    public void onApiResult(int statusCode, HttpRequestManager requestManager) {
        switch (statusCode) {
            // 退会エラー
            case -83: {
                final ErrorInfo errorRecord = requestManager.getErrorResponse();
                final String message = (errorRecord != null) ? errorRecord.label : null;
                if (TextUtils.isEmpty(message)) {
                    showMessageDialog(R.string.setting_account_leave_error_dialog_message, null);
                } else {
                    showMessageDialog(message, null);
                }
                break;
            }

            // 退会完了
            case 56:
                // Dismissing this dialog runs AccountLeaveDismissListener, which restarts the main
                // screen in a cleared task.
                showMessageDialog(R.string.setting_account_leave_complete_dialog_message,
                        new AccountLeaveDismissListener(this));
                break;

            // Status 100 and the default case cancel pending requests and hide the progress
            // indicator; 100 shows nothing more, while the default also shows the shared error
            // dialog for that code.
            case 100:
                requestManager.cancelRequests();
                hideProgress();
                break;

            default:
                requestManager.cancelRequests();
                hideProgress();
                showErrorDialog(statusCode);
                break;
        }
    }

    // OnItemClickListener ======================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            final SettingScreen type = (SettingScreen) parent.getItemAtPosition(position);
            switch (type) {
                case NOTIFICATION:
                    // Opens the system notification settings for this app. The package is passed
                    // both under the app_package and app_uid extras and under the
                    // android.provider.extra.APP_PACKAGE key used by newer Android versions.
                    final Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getActivity().getPackageName());
                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                    startActivity(intent);
                    return;

                case ACCOUNT_LEAVE:
                    showConfirmDialog(R.string.setting_account_leave_guide, new AccountLeaveClickListener(this));
                    break;

                // The version row returns without opening a screen or saving the scroll position;
                // it exists only to show its subtitle.
                case APL_VERSION:
                    return;

                default:
                    break;
            }

            openSettingScreen(type);
            // Read after openSettingScreen returns, for restoring in onCreateView. If the list has
            // no child view, getChildAt(0) is null and the resulting exception is only logged by
            // the catch below.
            firstVisiblePosition = settingList.getFirstVisiblePosition();
            topOffset = settingList.getChildAt(0).getTop();

        } catch (Exception e) {
            // Any failure in the tap handling, such as a failed cast or a missing activity, is
            // logged and the tap is otherwise ignored.
            Logger.error("" + e);
        }
    }

    // Screen Movement ==========================================================================

    public final void openSettingScreen(SettingScreen type) {
        final SettingActivity activity = (SettingActivity) getActivity();
        final int titleResId = titleResIds.get(type);

        final Bundle bundle = new Bundle();
        // The opened screen receives its localized title and a flag saying it was opened from this
        // menu.
        bundle.putString("BUNDLE_KEY_TITLE", getString(titleResId));
        bundle.putBoolean("BUNDLE_KEY_FROM_SETTING", true);

        activity.showScreen(type, bundle, false, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, a cancel included, leaves the menu as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final Set<SettingScreen> keys = requestCodes.keySet();
        // Finds the screen whose code equals requestCode. For example, requestCode 101 reopens
        // MEMBER_INFO, while an unknown code matches nothing and does nothing.
        for (SettingScreen key : keys) {
            final Integer value = requestCodes.get(key);
            if (value == null) {
                continue;
            }
            if (value == requestCode) {
                openSettingScreen(key);
                break;
            }
        }
    }

    // 設定アダプタ
    public final class SettingAdapter
            extends ArrayAdapter<SettingScreen> {

        public final LayoutInflater inflater;

        /**
         * ViewHolder
         */
        public final class ViewHolder {
            public TextView title = null;
            public TextView subTitle = null;
        }

        public SettingAdapter(Context context,
                              List<SettingScreen> objects) {
            super(context,
                    R.layout.item_setting,
                    objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // ArrayAdapter<SettingScreen> ======================================================================

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored as the view tag, so findViewById
            // runs only when a row is first inflated.
            final ViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_setting, null);

                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.subTitle = convertView.findViewById(R.id.subTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // アダプタからセッティング型取得
            final SettingScreen type = getItem(position);
            // A null item returns the row unchanged, which can still show text from the item it
            // was last bound to.
            if (null == type) {
                Logger.warn("type is null.");
                return convertView;
            }

            // 画面更新
            // タイトル
            TextView title = holder.title;
            if (title != null) {
                title.setText(titleResIds.get(type));
            }

            // サブタイトル
            TextView subTitle = holder.subTitle;
            if (subTitle != null) {
                // Only APL_VERSION shows a subtitle; every other row hides it, which also clears a
                // version subtitle left on a recycled row.
                switch (type) {
                    case APL_VERSION:
                        String appVersion;
                        Context context = SettingFragment.this.requireContext();
                        try {
                            // Reads versionName from this app's package info; if the lookup
                            // throws, the subtitle shows an empty string.
                            final PackageInfo packageInfo =
                                    context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                            appVersion = packageInfo.versionName;
                        } catch (Exception e) {
                            Logger.error("" + e);
                            appVersion = "";
                        }

                        subTitle.setText(appVersion);
                        subTitle.setVisibility(View.VISIBLE);
                        break;

                    default:
                        subTitle.setVisibility(View.GONE);
                        break;
                }
            }

            return convertView;
        }

    }
}
