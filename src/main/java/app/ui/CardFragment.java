/*
 * Shows the card tab for a logged-in user: card number and PIN, balances with expiry dates, a menu
 * list, and a one-time barcode with a countdown. A logged-out user gets a disabled-function layout
 * instead. onResume clears the cached balance and calls requestCardData, and the results come back
 * through onApiResult to fill the views. A successful token result sets barcodeText, starts a
 * CountdownTimer and calls showBarcode. When the timer ends it hides the barcode and calls
 * requestCardData again, so a new token is fetched in a loop while the screen is resumed, and
 * onPause stops all of this and restores brightness.
 */
package app.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.api.response.BalanceResponse;
import app.api.response.CardResponse;
import app.api.response.OnetimeTokenResponse;
import app.barcode.BarcodeGenerator;
import app.util.CommonUtils;
import app.http.HttpRequestManager;
import app.log.Logger;
import app.garlevik.PreferenceStore;
import app.ui.list.CardMenuAdapter;
import app.util.ViewUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * メインのカードタブの画面フラグメントクラスです。
 * カード画面を表示・操作します。
 */
public final class CardFragment extends MainBaseFragment implements
        View.OnClickListener,
        CardMenuAdapter.CardMenuListener
{
    /**
     * カード画面表示時のメニューアイテムです。
     */
    public enum CardMenu {
        UPDATE_BALANCE,         // 残高更新
        CARD_HIST,              // カード利用明細
        POINT_HIST;             // ポイント明細
    }

    /**
     * メニュータイトルのマップです。
     */
    private static final class TitleMap extends LinkedHashMap<CardMenu, Integer> {
        {
            // Insertion order here sets the order of the menu rows, because onCreateView walks the
            // keySet of this LinkedHashMap.
            put(CardMenu.UPDATE_BALANCE,   R.string.update_balance);
            put(CardMenu.CARD_HIST,        R.string.card_hist_title);
            put(CardMenu.POINT_HIST, R.string.point_hist_title);
        }
    }

    public static final TitleMap titles = new TitleMap();               // メニュータイトルマップ

    /**
     * Compared with barcodeText in showBarcode so the bitmap is only re-encoded when the token
     * text changes.
     */
    public String lastBarcodeText = null;                               // 最後に表示またはロードしたバーコード文字列
    /**
     * Set from a successful one-time token result and cleared by hideBarcode; while it is null the
     * barcode layout stays invisible.
     */
    public String barcodeText = null;                                   // 表示するバーコード文字列
    /**
     * Cached encoded image; recycled and nulled in onDestroyView, which makes the next showBarcode
     * encode again.
     */
    public Bitmap barcodeBitmap = null;                                 // 表示するバーコードビットマップ
    /**
     * At most one timer is held: the token path cancels any existing one before starting another,
     * and onPause and onFinish clear it. The default error branch of onApiResult checks it to
     * decide whether the barcode may stay visible.
     */
    public CountdownTimer countdownTimer = null;                        // カウントダウンタイマー
    public AnimatorSet barcodeAnimator = null;                          // バーコードアニメーション
    /**
     * Kept across view recreation, so the menu items are built only the first time onCreateView
     * runs for this fragment instance.
     */
    public CardMenuAdapter menuAdapter = null;                          // メニューアダプタ


    // カウントダウンタイマークラス
    public final class CountdownTimer extends android.os.CountDownTimer {
        public TextView label;

        public CountdownTimer(final long millisInFuture, final TextView label) {
            // Ticks every 300 ms, so each displayed second is refreshed several times.
            super(millisInFuture, 300);
            this.label = label;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            long sec = millisUntilFinished / 1000;
            long min = sec / 60;
            // The +1 rounds a partial second up, for example 65000 ms gives sec 65, min 1, then
            // sec 6, shown as 01:06.
            sec = sec % 60 + 1;
            // Rounding up can reach 60, which is carried into the minutes: 59500 ms gives min 0
            // and sec 60, shown as 01:00.
            if (sec == 60) {
                min += 1;
                sec = 0;
            }
            final String strTime = String.format("%02d", min) + ":" + String.format("%02d", sec);
            label.setText(strTime);
        }

        @Override
        public void onFinish() {
            // The expired barcode is hidden before asking for data; requestCardData(false) always
            // includes ONETIME_TOKEN, so a logged-in user gets a new token and a new timer.
            hideBarcode(getView());
            // Clearing the reference lets the default error branch of onApiResult hide the barcode
            // again.
            countdownTimer = null;

            // カードデータの再取得を要求
            requestCardData(false);
        }
    }

    // onclickイベントハンドラ
    @Override
    public void onClick(final View view) {
    }

    /**
     * Views are filled from whatever balance and card info are cached at this moment; onApiResult
     * refills them when the requests finish.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showTitleImage(true);
        }
        setNavigationVisible(false);
        final View view;
        if (PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
            view = inflater.inflate(R.layout.fragment_card, container, false);

            // 画面データセット
            showCardInfo(view);
            bindBalance(view);
            // With no barcodeText this only keeps the barcode layout invisible until a token
            // arrives.
            showBarcode(view);

            // メニューリストをセット
            if (view != null) {
                final RecyclerView menuList = (RecyclerView) view.findViewById(R.id.menuList);
                menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The adapter is created once per fragment and reattached to each new
                // RecyclerView.
                if (this.menuAdapter == null) {
                    // メニューリスト生成
                    final List<CardMenuAdapter.CardMenuItem> items = new ArrayList<CardMenuAdapter.CardMenuItem>();
                    for (final Iterator<CardMenu> it = titles.keySet().iterator(); it.hasNext();) {
                        final CardMenu key = it.next();
                        // The keys come from the same map, so get never misses here.
                        final String title = getString(titles.get(key).intValue());
                        items.add(new CardMenuAdapter.CardMenuItem(key, title));
                    }

                    // メニュータップ時の処理設定
                    menuAdapter = new CardMenuAdapter(getContext(), items, this);
                }
                menuList.setAdapter(menuAdapter);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_disabled_function, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are dropped when the view goes away, since onApiResult writes into
        // getView().
        getRequestManager().cancelRequests();
        if (barcodeBitmap != null) {
            // Freeing the pixels and nulling the field make the next showBarcode encode a fresh
            // bitmap, because it re-encodes whenever barcodeBitmap is null.
            barcodeBitmap.recycle();
            barcodeBitmap = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
        default:
            // Every request code is handled the same way and always makes the view VISIBLE.
            setViewVisibility(getView(), View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuEnabled(PreferenceStore.getInstance(requireContext()).isLoggedIn());
        // With the cached balance dropped, the null check in requestCardData adds CARD_BALANCE, so
        // the balance is fetched again on every resume.
        setSessionInfo(null);       // 一旦セッションキャッシュをクリア

        // セッション情報再取得を要求
        requestCardData(false);

        // バーコードアニメーション開始
        startBarcodeAnimation(getView());

        // 輝度を最大にします。
        if (PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
            final Activity activity = getActivity();
            if (activity != null) {
                final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                // 1 is full brightness for this window while the barcode may be shown.
                layoutParams.screenBrightness = 1;
                activity.getWindow().setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // バーコードアニメーション停止
        if (barcodeAnimator != null) {
            barcodeAnimator.cancel();
            // Nulled so startBarcodeAnimation loads a new animator on the next resume.
            barcodeAnimator = null;
        }

        // Outstanding requests are dropped here; onResume issues a fresh set through
        // requestCardData.
        getRequestManager().cancelRequests();

        // スクリーン輝度の設定を元に戻します。
        if (PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
            final Activity activity = getActivity();
            if (activity != null) {
                final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                // -1 is the WindowManager value for no override, handing brightness back to the
                // system setting.
                layoutParams.screenBrightness = -1;
                activity.getWindow().setAttributes(layoutParams);
            }
        }

        // カウントダウン停止
        if (countdownTimer != null) {
            // Cancelling keeps onFinish from firing while paused, which would hide the barcode and
            // request a new token.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // バーコードを非表示
        hideBarcode(getView());
    }

    @Override
    public void onApiResult(final int requestCode, final HttpRequestManager manager) {
        switch (requestCode) {
        case 1:                                 // 残高取得
            // Stored first because bindBalance reads the balance back through getSessionInfo
            // rather than taking it as a parameter.
            setSessionInfo(manager.cardBalance);
            bindBalance(getView());
            break;

        case 5:                                 // カード情報取得
            final CardResponse userInfo = manager.cardInfo;
            final Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) activity;
                // The write holds the activity's monitor, matching any other code that
                // synchronizes on the activity for cardInfoEntity.
                synchronized (mainActivity) {
                    mainActivity.cardInfoEntity = userInfo;
                }
            }
            showCardInfo(getView());
            break;

        case 55:                                // ワンタイムトークン取得
            final OnetimeTokenResponse token = manager.onetimeToken;
            // Success needs a non-null token whose responseCode equals the fixed success code; a
            // null token is a failure and the dialog then receives a null code.
            if ((token == null ? false : TextUtils.equals(token.responseCode, "S12000"))) {
                // 成功時はトークンをバーコードにセットし、有効期限のカウントダウンを開始
                barcodeText = manager.onetimeToken.vdToken;

                // 有効期限
                final View root = getView();
                // Without a view there is no label for the countdown, so no timer starts and
                // showBarcode below also returns early.
                if (root != null) {
                    final TextView timeView = (TextView) root.findViewById(R.id.validTime);
                    // The validity length comes from CommonUtils.parseDate on a fixed
                    // minutes-seconds string in UTC, and the returned value is used directly as
                    // the timer length in milliseconds.
                    final long validTime = CommonUtils.parseDate("mmss", "1000", "UTC");
                    // Any running timer is cancelled first so two timers cannot both reach
                    // onFinish and request tokens twice.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    // カウントダウン開始
                    countdownTimer = new CountdownTimer(validTime, timeView);
                    countdownTimer.start();
                }

                // バーコードを表示
                showBarcode(getView());
            } else {
                // Remaining requests are stopped and the barcode hidden so no missing token is
                // left on screen before the dialog shows the response code.
                manager.cancelRequests();
                hideProgress();
                hideBarcode(getView());
                showMessageDialog(getString(R.string.card_onetime_failure,
                        token == null ? null : token.responseCode), null);
            }
            break;

        case 100:
            // Stops remaining requests and the progress indicator without any message.
            manager.cancelRequests();
            hideProgress();
            break;

        case -25:
            // Shows the error and hides the barcode but leaves requests running and progress
            // visible, unlike the default branch.
            showErrorDialog(requestCode);
            hideBarcode(getView());
            break;

        default:
            manager.cancelRequests();
            hideProgress();
            showErrorDialog(requestCode);
            // A running countdown means the shown token is still valid, so a failure of another
            // request keeps the barcode visible; with no timer it is hidden.
            if (countdownTimer == null) {
                hideBarcode(getView());
            }
        }
    }

    public void onMenuClick() {
    }

    // メニューリストの有効・無効を切り替えます。
    public void setMenuEnabled(final boolean enabled) {
        // Does nothing before the view exists or when the layout has no menu list.
        final View v = getView();
        if (v != null) {
            final View menuList = v.findViewById(R.id.menuList);
            if (menuList != null) {
                menuList.setEnabled(enabled);
            }
        }
    }

    // 必要なカードデータの取得を要求します。
    public void requestCardData(boolean forced) {
        // A logged-out user gets no requests at all.
        if (!PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
            return;
        }
        final ArrayList<HttpRequestManager.RequestType> requestTypes = new ArrayList<HttpRequestManager.RequestType>();

        // 残高取得
        final BalanceResponse bl = getSessionInfo();
        // With forced true only CARD_BALANCE is requested. With forced false, balance and card
        // info are requested only when not cached, and a token is always requested; for example a
        // cached balance and no card info give CARD_INFO and ONETIME_TOKEN.
        if (bl == null || forced) {
            requestTypes.add(HttpRequestManager.RequestType.CARD_BALANCE);
        }

        // カード情報
        final CardResponse cardInfo = getUserInfo();
        if (cardInfo == null && !forced) {
            requestTypes.add(HttpRequestManager.RequestType.CARD_INFO);
        }

        // ワンタイムトークン取得
        if (!forced) {
            requestTypes.add(HttpRequestManager.RequestType.ONETIME_TOKEN);
        }

        // リクエストを発行
        if (!requestTypes.isEmpty()) {
            final HttpRequestManager manager = getRequestManager();
            // Progress is shown before starting, and hidden again at once if startRequests returns
            // false.
            showProgress();

            if (!manager.startRequests(requestTypes)) {
                hideProgress();
            }
        }
    }

    /**
     * カード情報を表示します。
     * @param v
     *            表示するView
     */
    public void showCardInfo(final View v) {
        // Returns quietly on a null view, missing card info or an empty card number, leaving the
        // fields unchanged.
        if (v == null) {
            return;
        }
        // カード情報の表示項目をセット
        final CardResponse cardresponse = getUserInfo();

        if (cardresponse == null) {
            return;
        }

        // カード番号の取得
        String cardNo = cardresponse.cardNumber;

        if (TextUtils.isEmpty(cardNo)) {
            Logger.debug("card no is empty.");
            return;
        }
        if (TextUtils.isEmpty(cardNo)) {
            Logger.debug("card no is empty.");
        } else {
            final TextView cardNoView = (TextView) v.findViewById(R.id.cardNo);

            if (!TextUtils.isEmpty(cardNo)) {
                // カード番号を4桁単位でセット
                final int len = cardNo.length();
                final StringBuilder builder = new StringBuilder();
                // Groups the number in blocks of four with single spaces, the last block taking
                // the remainder: 1234567890 becomes 1234 5678 90, and a 16-digit number gives four
                // blocks with no trailing space.
                for (int i = 0; i < len;) {
                    final int end = i + 4;
                    final int s = (end > len ? len - i : 4);
                    builder.append(cardNo.substring(i, i + s));
                    if (end < len) {
                        builder.append(' ');
                    }
                    i = end;
                }
                cardNo = builder.toString();
            } else {
                cardNo = null;
            }
            cardNoView.setText(cardNo);

            // 暗証番号をセット
            String pinNo = cardresponse.pinCode;
            final TextView pinNoView = (TextView) v.findViewById(R.id.pinNo);
            // The PIN is shown exactly as received, without grouping.
            pinNoView.setText(pinNo);
        }
    }

    // バランスを表示します。
    public void bindBalance(final View v) {
        if (v == null) {
            return;
        }
        final BalanceResponse balance = getSessionInfo();
        if (balance == null) {
            return;
        }

        // 残高取得
        final TextView balanceTotalView = (TextView) v.findViewById(R.id.balanceTotal);
        final TextView pointTotalView = (TextView) v.findViewById(R.id.pointTotal);
        final TextView basicValueView = (TextView) v.findViewById(R.id.basicValue);
        final TextView premiumValueView = (TextView) v.findViewById(R.id.couponValue);
        final TextView pointValueView = (TextView) v.findViewById(R.id.pointValue);

        // 有効期限
        final TextView basicExpireDate = (TextView) v.findViewById(R.id.basicExpireDate);
        final TextView premiumExpireDate = (TextView) v.findViewById(R.id.couponExpireDate);
        final TextView pointExpireDate = (TextView) v.findViewById(R.id.pointExpireDate);

        // 残高セット
        int balanceTotal = 0;               // 合計
        int balanceBasic = 0;               // 基本
        int balancePremium = 0;             // キャンペーン
        int balancePoint = 0;               // ポイント

        // 有効期限
        long basicExpire = -1;
        long premiumExpire = -1;
        long pointExpire = -1;

        final int resCodeSucc = balance.resultCode;
        // Only these two result codes count as usable data; any other code shows zeros, and
        // setExpireText then leaves every expiry field empty.
        if (resCodeSucc == 200 || resCodeSucc == 504) {
            // 残高情報取得成功
            balanceTotal = balance.balanceTotal;
            balanceBasic = balance.balanceBasic;
            balancePremium = balance.balanceCoupon;
            balancePoint = balance.balancePoint;

            basicExpire = balance.expireDateBasic;
            premiumExpire = balance.expireDateCoupon;
            pointExpire = balance.expireDatePoint;
        } else {
            // 不明：デフォルト0をセット
            balanceTotal = 0;
            balanceBasic = 0;
            balancePremium = 0;
            balancePoint = 0;

            basicExpire = -1;
            premiumExpire = -1;
            pointExpire = -1;
        }
        // 残高をセット
        balanceTotalView.setText(CommonUtils.formatTotal(balanceTotal, getString(R.string.label_unit_currency)));
        // The point balance fills both the point total and the point breakdown field.
        pointTotalView.setText(CommonUtils.formatTotal(balancePoint, getString(R.string.label_unit_point)));

        basicValueView.setText(CommonUtils.formatTotal(balanceBasic, getString(R.string.label_unit_currency)));
        premiumValueView.setText(CommonUtils.formatTotal(balancePremium, getString(R.string.label_unit_currency)));
        pointValueView.setText(CommonUtils.formatTotal(balancePoint, getString(R.string.label_unit_point)));

        // 有効期限をセット
        setExpireText(basicExpireDate, basicExpire, balanceBasic);
        setExpireText(premiumExpireDate, premiumExpire, balancePremium);
        setExpireText(pointExpireDate, pointExpire, balancePoint);

    }

    // 有効期日の設定をします。
    public void setExpireText(final TextView view, final long expireTime, final int balance) {
        if (view == null) {
            return;
        }
        // Balance 0 or less gives empty text; a positive balance with expireTime -1 gives the
        // invalid_date string; otherwise the expire label followed by the date as yyyy.MM.dd.
        String expireDate = "";
        if (balance > 0) {
            if (expireTime != -1) {
                expireDate = getString(R.string.expire_label)
                        + CommonUtils.formatDate(expireTime, "yyyy.MM.dd", null);
            }
            // Covers the -1 case, where expireDate is still empty at this point.
            if (TextUtils.isEmpty(expireDate)) {
                expireDate = getString(R.string.invalid_date);
            }
        }
        view.setText(expireDate);
    }

    // バーコードを非表示にします。
    public void hideBarcode(final View v) {
        // Cleared even when there is no view, so a later showBarcode keeps the barcode hidden
        // until a new token is set.
        barcodeText = null;
        if (v == null) {
            return;
        }
        final View barcodeLayout = v.findViewById(R.id.barcodeLayout);
        if (barcodeLayout != null) {
            // INVISIBLE rather than GONE keeps the layout's space reserved.
            barcodeLayout.setVisibility(View.INVISIBLE);
        }
    }

    // バーコードを表示します。
    public void showBarcode(final View v) {
        if (v == null) {
            return;
        }
        final View barcodeLayout = v.findViewById(R.id.barcodeLayout);
        // No token means nothing to encode, so the layout is only hidden.
        if (barcodeText == null) {
            barcodeLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // バーコードアニメーション開始
        startBarcodeAnimation(v);

        // バーコードイメージを作成
        if (!TextUtils.equals(lastBarcodeText, barcodeText) || barcodeBitmap == null) {
            Bitmap bitmap;
            // 280 by 60 dp, converted to pixels for the current screen density.
            final int width = ViewUtils.dpToPx(requireContext(), 280);
            final int height = ViewUtils.dpToPx(requireContext(), 60);
            try {
                final BarcodeGenerator encoder = new BarcodeGenerator();
                bitmap = encoder.encode(barcodeText, width, height);
            } catch (final Exception ex) {
                Logger.error(ex.getMessage());
                bitmap = null;
            }
            barcodeBitmap = bitmap;
        }
        if (barcodeBitmap != null) {
            final ImageView imageView = (ImageView) v.findViewById(R.id.barcodeView);
            imageView.setImageBitmap(barcodeBitmap);
        }
        // Recorded so the next call with the same token skips encoding.
        lastBarcodeText = barcodeText;
        barcodeLayout.setVisibility(View.VISIBLE);
    }

    // バーコードアニメーションをスタートします。
    public void startBarcodeAnimation(final View v) {
        // Proceeds when either card info or a barcode text exists.
        if (getUserInfo() == null && barcodeText == null) {
            return;
        }
        // The animator is loaded once and reused until onPause nulls it; without a view or the
        // animation image nothing is created.
        if (barcodeAnimator == null) {
            if (v == null) {
                return;
            }
            // アニメーション生成
            final ImageView barcodeAnimationView = (ImageView) v.findViewById(R.id.barcodeAnimationView);
            if (barcodeAnimationView == null) {
                return;
            }
            barcodeAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(requireContext(), R.animator.swing_kotan);
            barcodeAnimator.setTarget(barcodeAnimationView);
        }
        // The isStarted check keeps repeated calls from restarting a running animation.
        if (!barcodeAnimator.isStarted()) {
            barcodeAnimator.start();
        }
    }
}
