/*
 * Base class for every screen: it forwards the fragment lifecycle to overridable hooks, turns
 * HttpRequestManager messages into onApiResult calls, and gathers progress, dialog, navigation,
 * link and favourite-shop helpers. Network results arrive through handleMessage, which records the
 * request type in lastRequestType and passes msg.what with the lazily created manager to
 * onApiResult. A subclass such as the account request screen stores data on that manager before
 * starting requests and reads it back when the result code arrives. Only one progress dialog is
 * held at a time, and dialogs are built only while the activity is alive and not finishing.
 * onDestroy cancels pending requests and hides the progress dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Set;

import app.api.response.ErrorInfo;
import app.garlevik.PreferenceStore;
import app.garlevik.ShopRepository;
import app.http.HttpRequestManager;
import app.log.Logger;
import app.util.KeyboardUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.WebViewActivity;

/**
 * 全画面のFragmentで継承する基底クラス<br>
 * 通信(HttpRequestManager)の結果受け取り、プログレス、ダイアログ、画面遷移をまとめる。
 * サブクラスはフック(onCreateContentView, onApiResult, onContentResume ...)を実装する。
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback {

    /**
     * onCreateContentView(またはonCreateView)が返したビュー
     */
    public View rootView = null;

    /**
     * 起動時の引数(getArguments())
     */
    public Bundle args = null;

    /**
     * 最後に結果を受け取ったリクエストの種別(エラー・完了通知で渡される)
     */
    public HttpRequestManager.RequestType lastRequestType = null;

    /**
     * 通信管理クラス(初回利用時に生成)
     */
    private HttpRequestManager httpRequestManager = null;

    /**
     * 表示中のプログレスダイアログ
     */
    private ProgressDialog progressDialog = null;

    // ---------------------------------------------------------------- hooks

    /**
     * 子画面を表示するコンテナのIDを返す
     * @return コンテナID
     */
    public abstract int getContainerId();

    /**
     * 通信結果を受け取る<br>
     * code: 正の値はリクエスト成功、負の値はエラー、100は全リクエストの完了
     * @param code 結果コード
     * @param manager 通信管理クラス
     */
    public void onApiResult(int code, HttpRequestManager manager) {
    }

    /**
     * 画面のビューを生成する
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, so onViewCreated is not called and
        // rootView stays null unless a subclass overrides this or onCreateView.
        return null;
    }

    /**
     * 画面のビューが破棄された
     */
    public void onDestroyContentView() {
    }

    /**
     * 画面が表示された(データ読み込み)
     */
    public void onContentResume() {
    }

    /**
     * 画面が非表示になった
     */
    public void onContentPause() {
    }

    /**
     * 戻る操作
     * @return true:戻ってよい、false:画面内で処理した
     */
    public boolean onBackPressed() {
        // The default true lets the host activity handle back normally; canGoBack relays this
        // value.
        return true;
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once at creation and cached in args.
        args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set from the hook here, and onViewCreated sets it again to the same view
        // when one was returned.
        rootView = onCreateContentView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateViewを直接実装したサブクラスでもrootViewを参照できるようにする
        rootView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hook runs on every resume, not only the first, so any loading done there repeats
        // each time the screen comes back.
        onContentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onContentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The hook runs before rootView is cleared, so subclasses can still reach their views
        // while releasing them.
        onDestroyContentView();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 破棄後に結果が届かないようにする
        if (httpRequestManager != null) {
            // The manager exists only if getRequestManager was called before, so the null check
            // avoids creating one just to cancel it.
            httpRequestManager.cancelRequests();
        }
        hideProgress();
    }

    /**
     * HttpRequestManagerからの通知を結果フックへ渡す
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A message whose obj is not a RequestType leaves the previous lastRequestType in place.
        if (msg.obj instanceof HttpRequestManager.RequestType) {
            lastRequestType = (HttpRequestManager.RequestType) msg.obj;
        }
        // msg.what becomes the result code, e.g. 100 for completion of all requests, and the same
        // cached manager is passed so the hook can read its stored results.
        onApiResult(msg.what, getRequestManager());
        // Returning true marks the message as handled.
        return true;
    }

    // ---------------------------------------------------------------- 通信

    /**
     * 通信管理クラスを返す(初回に生成)
     * @return HttpRequestManager
     */
    public HttpRequestManager getRequestManager() {
        // Created on first use and reused afterwards, so fields such as userId set before a
        // request are still there when its result comes back.
        if (httpRequestManager == null) {
            httpRequestManager = new HttpRequestManager(getContext(), this);
        }
        return httpRequestManager;
    }

    // ---------------------------------------------------------------- 画面

    public Context getHostContext() {
        return getContext();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    /**
     * クリックリスナを設定する(viewがnullの場合は何もしない)
     */
    public void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 表示状態を設定する(viewがnullの場合は何もしない)
     */
    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * ログイン済みかどうか
     */
    public boolean isLoggedIn() {
        Context context = getContext();
        // A detached fragment has no context and counts as logged out.
        if (context == null) {
            return false;
        }
        return PreferenceStore.getInstance(context).isLoggedIn();
    }

    /**
     * 機能が利用可能か(ログイン済みの場合のみ)
     */
    public boolean isFragmentActive() {
        // Same result as isLoggedIn and isFunctionEnabled.
        return isLoggedIn();
    }

    /**
     * 機能が利用可能か(ログイン済みの場合のみ)
     */
    public boolean isFunctionEnabled() {
        return isLoggedIn();
    }

    /**
     * ActionBarのホームボタン表示を設定する
     * @param flag true:表示
     */
    public void setHomeAsUpEnabled(boolean flag) {
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity has a support action bar; any other host is left unchanged.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(flag);
            }
        }
    }

    /**
     * プログレスを表示する
     */
    public void showProgress() {
        FragmentActivity activity = getActivity();
        // No dialog is shown while the activity is gone or finishing, and a later hideProgress
        // then has nothing to dismiss.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Repeated calls while a dialog is showing do nothing, so one hideProgress closes it
        // regardless of how many times showProgress ran.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        // Back and outside touches cannot close it, so only hideProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * プログレスを非表示にする
     */
    public void hideProgress() {
        if (progressDialog != null) {
            // Dismissing can throw once the window is gone; the exception is logged and the field
            // is still cleared.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.exception("", e);
            }
            // Clearing the field makes the next showProgress create a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * 画面を再読み込みする<br>
     * 表示中の画面はビューを作り直し(onCreateContentViewから)、サーバーの現在の値だけを表示する。
     * onResumeの中から呼ばれた場合は読み込みのみ行う。
     */
    public void refreshScreen() {
        // During onResume the lifecycle is still STARTED, so this branch is skipped there and only
        // onContentResume runs; after resume, detaching and attaching runs onPause, onDestroyView,
        // onCreateView and onResume again.
        if (getView() != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // commitNow applies the detach synchronously so the attach below sees a detached
            // fragment; the state-loss variant avoids an exception after the state has been saved.
            getParentFragmentManager().beginTransaction().detach(this).commitNowAllowingStateLoss();
            getParentFragmentManager().beginTransaction().attach(this).commitNowAllowingStateLoss();
            return;
        }
        onContentResume();
    }

    /**
     * 読み込み中の表示を解除する
     */
    public void releaseScreen() {
        hideProgress();
    }

    // ---------------------------------------------------------------- ダイアログ

    /**
     * エラーコードに対応するエラーダイアログを表示する
     * @param code エラーコード(-1:通信不可、その他)
     */
    public void showErrorDialog(int code) {
        // Only -1 picks the connection message; any other code, e.g. -99, shows the generic one.
        int msgRes = (code == -1) ? R.string.http_error_connect : R.string.http_error_other;
        showErrorDialog(msgRes, null);
    }

    public void showErrorDialog(int msgRes, DialogInterface.OnDismissListener listener) {
        showErrorDialog(getString(msgRes), listener);
    }

    public void showErrorDialog(String message, DialogInterface.OnDismissListener listener) {
        showDialogInternal(null, message, listener);
    }

    /**
     * サーバーのエラーメッセージを表示する。無い場合はmessageを表示する。
     * @param manager 通信管理クラス
     * @param message サーバーのメッセージが無い場合のメッセージ
     * @param listener 閉じた時のリスナ
     */
    public void showErrorDialog(HttpRequestManager manager, String message, DialogInterface.OnDismissListener listener) {
        // The server's error label is preferred; a null manager or no error response falls back to
        // message.
        ErrorInfo error = (manager != null) ? manager.getErrorResponse() : null;
        String text = (error != null) ? error.label : message;
        showDialogInternal(null, text, listener);
    }

    public void showMessageDialog(int msgRes, DialogInterface.OnDismissListener listener) {
        showDialogInternal(null, getString(msgRes), listener);
    }

    public void showMessageDialog(String message, DialogInterface.OnDismissListener listener) {
        showDialogInternal(null, message, listener);
    }

    public void showMessageDialog(int titleRes, int msgRes, DialogInterface.OnDismissListener listener) {
        showDialogInternal(getString(titleRes), getString(msgRes), listener);
    }

    /**
     * OK・キャンセルの確認ダイアログを表示する。どちらのボタンもlistenerへ渡す。
     */
    public void showConfirmDialog(int msgRes, DialogInterface.OnClickListener listener) {
        showConfirmDialogInternal(null, getString(msgRes), listener);
    }

    public void showConfirmDialog(int titleRes, int msgRes, DialogInterface.OnClickListener listener) {
        showConfirmDialogInternal(getString(titleRes), getString(msgRes), listener);
    }

    private void showDialogInternal(String title, String message, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = newDialogBuilder(title, message);
        if (builder == null) {
            return;
        }
        // The OK button has no click listener and just dismisses, which still fires any dismiss
        // listener.
        builder.setPositiveButton(R.string.dialog_ok, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dismiss listener runs on every dismissal, including a press of OK.
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }

    private void showConfirmDialogInternal(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newDialogBuilder(title, message);
        if (builder == null) {
            return;
        }
        // Both buttons share one listener, which tells them apart by the button argument it
        // receives.
        builder.setPositiveButton(R.string.dialog_ok, listener);
        builder.setNegativeButton(R.string.dialog_cancel, listener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * タイトル(空なら無し)と本文を入れたダイアログのBuilder。Activityが無い・終了中ならnull
     */
    private AlertDialog.Builder newDialogBuilder(String title, String message) {
        FragmentActivity activity = getActivity();
        // Callers treat null as "do not show", so dialogs requested while the activity is gone are
        // dropped after this warning.
        if (activity == null || activity.isFinishing()) {
            Logger.warn("activity is null");
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }

    // ---------------------------------------------------------------- 遷移

    /**
     * getContainerId()のコンテナの画面を置き換える(履歴に残す)
     * @param fragment 表示するFragment
     */
    public void showFragment(Fragment fragment) {
        // A fragment that is not added has no parent manager, so nothing is shown.
        if (fragment == null || !isAdded()) {
            return;
        }
        // The tag is the class's simple name, and the back stack entry lets goBack return here;
        // commit runs asynchronously.
        getParentFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * 戻ってよいかどうか(Activityの戻る操作から呼ばれる)
     */
    public boolean canGoBack() {
        return onBackPressed();
    }

    /**
     * 1つ前の画面へ戻る。履歴が無い場合はActivityを終了する。
     */
    public void goBack() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        // With e.g. two entries one is popped; with zero the activity is finished instead.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * URLを開く。http(s)はアプリ内のWebView画面、それ以外は外部アプリで開く。
     * @param url URL
     */
    public void openLink(String url) {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("KEY_PARAM_LOAD_URL", url);
            intent.putExtra("KEY_PARAM_ACTIONBAR_TITLE", "");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            // When no app can handle the intent, the exception is logged and nothing opens.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.exception("", e);
        }
    }

    // ---------------------------------------------------------------- お気に入り店舗

    /**
     * お気に入り店舗の通知トピックを登録する
     * @param shopIds 店舗IDリスト
     */
    public void saveFavoriteShopIds(ArrayList<Long> shopIds) {
        if (shopIds == null) {
            return;
        }
        // Each ID is passed with true; a null list does nothing.
        for (Long shopId : shopIds) {
            KeyboardUtils.setFavoriteShop(true, shopId);
        }
    }

    /**
     * お気に入り店舗テーブルを作り直す
     * @param shopIds 店舗ID
     */
    public void saveFavoriteShopIds(Set<Long> shopIds) {
        Context context = getContext();
        if (context == null || shopIds == null) {
            return;
        }
        ShopRepository repository = ShopRepository.getInstance(context);
        // If the transaction cannot begin, the table is left untouched.
        if (repository.beginTransaction()) {
            boolean result = repository.resetFavoriteTable();
            // The add is skipped when the reset fails, and endTransaction receives true only when
            // both steps succeeded.
            result = result && repository.addFavoriteShops(shopIds);
            repository.endTransaction(result);
        }
    }
}
