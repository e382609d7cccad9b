/*
 * Base for fragments hosted in MainActivity that share data cached on that activity: a session
 * BalanceResponse, CardResponse user info, and category and payment type lists. Each accessor
 * locks on the MainActivity instance while reading or writing its field, so these accesses are
 * serialized with any other code synchronized on that activity. Under any other host, or while
 * detached, the getters return null and the setter does nothing. The action bar helpers likewise
 * act only under MainActivity.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.api.response.BalanceResponse;
import app.api.response.CardResponse;
import app.model.GenreRecord;
import app.model.PaymentServiceRecord;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;

/**
 * メイン画面でFragmentで継承する
 */
public abstract class MainBaseFragment extends BaseFragment {

    /**
     * アクティビティに格納されたセッション情報を取得する
     * @return BalanceResponse セッション情報
     */
    public final BalanceResponse getSessionInfo() {
        // Stays null when the fragment is detached or hosted elsewhere, so callers must handle
        // null.
        BalanceResponse entity = null;
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Only the reference read is guarded; the returned object is the activity's own
            // instance, not a copy.
            synchronized (mainActivity) {
                entity = mainActivity.cacheSessionResponse;
            }
        }
        return entity;
    }

    /**
     * アクティビティに格納されたユーザ情報を取得する
     * @return CardResponse ユーザ情報
     */
    public final CardResponse getUserInfo() {
        // Same pattern as getSessionInfo, for the card info cached on the activity.
        CardResponse entity = null;
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            synchronized (mainActivity) {
                entity = mainActivity.cardInfoEntity;
            }
        }
        return entity;
    }

    /**
     * アクティビティに格納されたリストを取得する
     * @return ArrayList<GenreRecord> リスト
     */
    public final ArrayList<GenreRecord> getGenreList() {
        // Reads cachedCategories, while getPaymentTypeList reads cachedPaymentTypes.
        ArrayList<GenreRecord> list = null;
        // The activity's own list is returned, so changes the caller makes to it show up in the
        // cache.
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            synchronized (mainActivity) {
                list = mainActivity.cachedCategories;
            }
        }
        return list;
    }

    /**
     * アクティビティに格納されたリストを取得する
     * @return ArrayList<PaymentServiceRecord> リスト
     */
    public final ArrayList<PaymentServiceRecord> getPaymentTypeList() {
        // Like getGenreList, the cached list itself is returned and null means no list or no
        // MainActivity host.
        ArrayList<PaymentServiceRecord> list = null;
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            synchronized (mainActivity) {
                list = mainActivity.cachedPaymentTypes;
            }
        }
        return list;
    }

    /**
     * ActionBarの表示設定をアクティビティに伝播する
     * @param b 設定値
     */
    public final void setNavigationVisible(boolean b) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            androidx.appcompat.app.ActionBar actionbar
                    = ((MainActivity) activity).getSupportActionBar();
            // With no support action bar set, the call is skipped.
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(b);
            }
        }
    }

    /**
     * ActionbarのTitleを更新する<br>
     * Activityに委譲する
     * @param title Title
     */
    public final void setTitleRes(int title){
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            // After setting the title, the view with id appBarTitleImage is hidden with INVISIBLE,
            // keeping its space.
            String text = getString(title);
            ((MainActivity) activity).setTitle(text);

            // アイコン非表示
            ImageView mapIcon = activity.findViewById(R.id.appBarTitleImage);
            if (mapIcon != null) {
                mapIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * セッション情報を保存する
     * @param entity セッション情報
     */
    public final void setSessionInfo(BalanceResponse entity) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Passing null clears the cached session for every fragment that reads it.
            synchronized (mainActivity) {
                mainActivity.cacheSessionResponse = entity;
            }
        }
    }

    @Override
    public final int getContainerId() {
        // Main-flow fragments use R.id.fragment_container, unlike the auth flow's R.id.container.
        return R.id.fragment_container;
    }
}
