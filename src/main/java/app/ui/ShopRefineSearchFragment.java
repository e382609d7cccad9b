/*
 * Lets the user build a shop search filter from a keyword plus checked genres and payment methods,
 * and returns it to the calling activity. onCreateView turns the genre and payment lists from the
 * arguments into two checkbox adapters. When the search button is clicked, onClick collects the
 * checked IDs into a ShopListCondition, sets it as the RESULT_OK data and finishes the activity.
 * When restored from saved state, the screen does not rebuild itself but cancels and finishes
 * instead.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.ui.list.RefineSearchCheckBoxAdapter;
import app.ui.list.RefineSearchCheckBoxAdapter.CheckBoxCallback;
import app.ui.list.RefineSearchCheckBoxAdapter.CheckBoxItem;
import app.http.ShopListCondition;
import jp.co.kobebussan.android.gyomuca.R;
import app.log.Logger;
import app.model.GenreRecord;
import app.model.PaymentServiceRecord;
import app.util.KeyboardUtils;

/**
 * 店舗絞り込み画面
 */
public final class ShopRefineSearchFragment extends ShopBaseFragment implements View.OnClickListener, CheckBoxCallback {

    // ジャンルのアダプタ
    public RefineSearchCheckBoxAdapter genreAdapter = null;

    // 支払方法のアダプタ
    public RefineSearchCheckBoxAdapter paymentAdapter = null;

    /**
     * Lists passed in the arguments; either may be null, which yields an empty checkbox list.
     */
    public ArrayList<GenreRecord> genres = null;
    public ArrayList<PaymentServiceRecord> payments = null;

    // キーワード入力欄 (チェック変更時にキーボードを閉じるため)
    public EditText searchView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_shop_refine_search, container, false);

        // 復帰してきた場合の処理
        if (savedInstanceState != null) {
            // On a restore, the arguments are not reused: the activity is closed with
            // RESULT_CANCELED, so the caller receives no filter.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
            return view;
        }

        final Bundle bundle = getArguments();
        if (null == bundle) {
            Logger.error("param is null");
            return view;
        }

        // パラメータ
        genres = (ArrayList<GenreRecord>) bundle.getSerializable("KEY_PARAM_GENRE_LIST");
        payments = (ArrayList<PaymentServiceRecord>) bundle.getSerializable("KEY_PARAM_PAYMENT_LIST");

        // 画面更新
        setShopTitle(R.string.app_bar_title_shop_select);
        setShopNavigationEnabled(true);
        setShopNavigationIcon(R.drawable.ic_ico_close);

        if (view != null) {
            // ジャンルリスト
            final RecyclerView genreRecyclerView = view.findViewById(R.id.genreList);
            // A grid with one column lays the checkboxes out as a single vertical list.
            genreRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            // Adapters are built once and kept on the fragment, so checked states survive a
            // rebuilt view while this fragment instance lives.
            if (null == genreAdapter) {
                // アダプタを生成
                final ArrayList<CheckBoxItem> genreList = new ArrayList<>();
                if (null != genres) {
                    for (GenreRecord genre: genres) {
                        // Each checkbox carries the record's id, which onClick later collects, and
                        // its name as the label.
                        genreList.add(new CheckBoxItem(genre.id, genre.name));
                    }
                }
                genreAdapter = new RefineSearchCheckBoxAdapter(getContext(), genreList, this);
            }
            genreRecyclerView.setAdapter(genreAdapter);
        }

        if (view != null) {
            // 支払リスト
            final RecyclerView paymentRecyclerView = view.findViewById(R.id.paymentList);
            paymentRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            if (null == paymentAdapter) {
                // アダプタを生成
                final ArrayList<CheckBoxItem> paymentList = new ArrayList<>();
                if (null != payments) {
                    for (PaymentServiceRecord payment : payments) {
                        paymentList.add(new CheckBoxItem(payment.id, payment.name));
                    }
                }
                paymentAdapter = new RefineSearchCheckBoxAdapter(getContext(), paymentList, this);
            }
            paymentRecyclerView.setAdapter(paymentAdapter);
        }

        searchView = view.findViewById(R.id.keyword);

        // 検索ボタン
        final View refineSearchButton = view.findViewById(R.id.refineSearchButton);
        setClickListener(refineSearchButton, this);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, for example after finish is called
        // following a search.
        KeyboardUtils.hideKeyboard(requireContext(), getView());
    }

    // OnClickListener ==========================================================================

    @Override
    public void onClick(View view) {
        // 検索ボタン
        if (view.getId() == R.id.refineSearchButton) {
            final View root = getView();
            if (root != null) {

                // キーワード
                final EditText keywordEditText = root.findViewById(R.id.keyword);
                // An empty field yields an empty string rather than null, so the condition always
                // carries a keyword value.
                final String keyword = keywordEditText.getText().toString();

                final ShopListCondition param = new ShopListCondition();

                // キーワード
                param.searchType = 4;
                param.keyword = keyword;

                // ジャンルリスト 取得 (チェックされた項目の ID)
                final Set<Long> genreIds = new LinkedHashSet<>();
                final List<CheckBoxItem> genreItems = genreAdapter.items;
                if (genreItems != null) {
                    for (CheckBoxItem item : genreItems) {
                        if (item.checked) {
                            genreIds.add(item.id);
                        }
                    }
                }
                param.genreIds = genreIds;

                // 支払リスト 取得 (チェックされた項目の ID)
                final Set<Long> paymentIds = new LinkedHashSet<>();
                // Payment IDs are gathered the same way, so both sets follow the on-screen order
                // of the checked rows.
                final List<CheckBoxItem> paymentItems = paymentAdapter.items;
                if (paymentItems != null) {
                    for (CheckBoxItem item : paymentItems) {
                        if (item.checked) {
                            paymentIds.add(item.id);
                        }
                    }
                }
                param.paymentIds = paymentIds;

                // 結果リターン
                final Intent data = new Intent();
                // The condition is stored as a single extra, so ShopListCondition must be a
                // Serializable or Parcelable type for putExtra to accept it.
                data.putExtra("KEY_REFINE_SEARCH_PARAM", param);

                final Activity activity = getActivity();
                if (activity != null) {
                    // setResult comes before finish so the result is delivered as the activity
                    // closes; with no activity attached, nothing is returned.
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        }
    }

}
