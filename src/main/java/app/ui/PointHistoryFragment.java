/*
 * Shows the member's point history as a list that grows by pages as the user pulls from its bottom
 * end. onContentResume loads the first page only while no items are held, and each pull calls
 * loadHistory(true). Every POINT_HIST result is appended to items and shown through
 * PointHistoryAdapter. The request manager can read how many rows are already loaded through the
 * ItemCountProvider that loadHistory sets. Once the loaded count reaches the response's
 * totalCount, pulling is turned off. Each row shows date, shop name, deal name and a point amount
 * whose sign is drawn as an icon.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import app.api.response.PointHistoryResponse;
import app.util.CommonUtils;
import app.http.HttpRequestManager;
import app.http.ItemCountProvider;
import app.item.HistoryItem;
import app.log.Logger;
import app.model.PointHistoryRecord;
import jp.co.kobebussan.android.gyomuca.R;

public final class PointHistoryFragment extends MainBaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
    /**
     * Created on the first successful page, or on view recreation when items exist; its count is
     * what pagingState reports.
     */
    public PointHistoryAdapter adapter = null;
    /**
     * Null until the first successful page, and null is what lets onContentResume request. Later
     * pages are appended, never replaced.
     */
    public ArrayList<HistoryItem> items = null;
    public PullToRefreshListView   listView   = null;

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_hist, container, false);
        setTitleRes(R.string.app_bar_title_point_hist);
        setNavigationVisible(true);

        listView = root.findViewById(R.id.histList);
        // Pulling from the bottom end loads the next page, and scrolling is blocked while it
        // loads.
        setListMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        listView.setScrollingWhileRefreshingEnabled(false);
        ILoadingLayout footerLayout = listView.getLoadingLayoutProxy();
        footerLayout.setPullLabel(null);

        // On view recreation the held items are shown again without a request, because loadHistory
        // requests only while items is null.
        if (items != null) {
            if (adapter == null) {
                adapter = new PointHistoryAdapter(requireContext(), items);
            }
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

            updateEmptyView(root);
        }

        return root;
    }

    @Override
    public final void onDestroyContentView() {
        hideProgress();
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public final void onApiResult(int resultCode, HttpRequestManager httpRequestManager) {
        // The refresh indicator is stopped for every result code before branching.
        listView.onRefreshComplete();

        ArrayList<HistoryItem> httpResults = null;
        switch (resultCode) {
            // ポイント履歴取得
            case 54:
                PointHistoryResponse responseData = httpRequestManager.pointHistory;
                if (responseData != null) {
                    // A response whose own resultCode is not 200 is shown as the generic -99
                    // error, and nothing is appended.
                    if (responseData.resultCode != 200) {
                        // 200以外はエラー
                        showErrorDialog(-99);
                    } else {
                        httpResults = toItems(responseData.records);
                        // toItems returns null only for a null record list, which leaves the list
                        // untouched.
                        if (httpResults != null) {
                            if (items == null) {
                                items = new ArrayList<HistoryItem>();
                            }
                            items.addAll(httpResults);
                            int totalCount = responseData.totalCount;
                            // Example: with totalCount 30, once pages bring items to 30 the bottom
                            // pull is turned off; a totalCount of 0 turns it off after the first
                            // page, even an empty one.
                            if (items.size() >= totalCount) {
                                setListMode(PullToRefreshBase.Mode.DISABLED);
                            }

                            // The first page builds the adapter over items itself, so later addAll
                            // calls only need notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new PointHistoryAdapter(requireContext(), items);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case 100:
                // Code 100 updates the empty view and hides progress with no dialog, and leaves
                // paging on.
                updateEmptyView(getView());
                httpRequestManager.cancelRequests();
                hideProgress();
                break;
            default:
                httpRequestManager.cancelRequests();
                updateEmptyView(getView());
                // Other errors also turn paging off, so a failed page cannot be retried by
                // pulling.
                setListMode(PullToRefreshBase.Mode.DISABLED);
                hideProgress();
                showErrorDialog(resultCode);
                break;
        }
    }

    @Override
    public final void onContentPause() {
        hideProgress();
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public final void onContentResume() {
        // false: requests only on first show, with a progress dialog.
        loadHistory(false);
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // true: requests the next page; the pull footer shows loading, so no progress dialog is
        // shown.
        loadHistory(true);
    }

    // 履歴があればリストを、なければメッセージを表示
    public final void updateEmptyView(View root) {
        if (root == null) { return; }
        if (listView == null) { return; }
        TextView messageView = root.findViewById(R.id.histNoneMessage);
        if (messageView == null) { return; }

        int listViewVisibility = View.VISIBLE;
        int messageViewVisibility = View.GONE;
        // GONE takes the list out of layout; null or empty items show the message.
        if (items == null || items.isEmpty()) {
            listViewVisibility = View.GONE;
            messageViewVisibility = View.VISIBLE;
        }

        listView.setVisibility(listViewVisibility);
        messageView.setVisibility(messageViewVisibility);
    }

    public final void loadHistory(boolean refresh)
    {
        ArrayList<HttpRequestManager.RequestType> requestTypeList = new ArrayList<>();

        // ポイント取引履歴取得
        if (items == null || refresh) {
            requestTypeList.add(HttpRequestManager.RequestType.POINT_HIST);

            HttpRequestManager httpRequestManager = getRequestManager();
            if (!refresh) {
                showProgress();
            }

            // A new provider is set for each request; it reports the adapter's row count, or 0
            // before the adapter exists.
            httpRequestManager.pagingState = new ItemCountProvider() {
                @Override
                public final int getItemCount() {
                    return (adapter != null) ? adapter.getCount() : 0;
                }

                @Override
                public final void reset() {
                }
            };
            // If the request does not start, the progress from a first load is hidden again.
            if (!httpRequestManager.startRequests(requestTypeList)) {
                hideProgress();
            }
        }
    }

    public final void setListMode(PullToRefreshBase.Mode mode) {
        if (listView != null) {
            listView.setMode(mode);
        }
    }

    /**
     * Null records give null rather than an empty list, which onApiResult treats as nothing to
     * append.
     */
    private ArrayList<HistoryItem> toItems(ArrayList<PointHistoryRecord> records) {
        if (records == null) {
            return null;
        }

        ArrayList<HistoryItem> out = new ArrayList<HistoryItem>();
        for (PointHistoryRecord record : records) {
            HistoryItem item = new HistoryItem(requireContext(), record);
            out.add(item);
        }
        return out;
    }

    /**
     * リスト用アダプタ
     */
    public final class PointHistoryAdapter extends ArrayAdapter<HistoryItem>
    {
        /**
         * Holds the row's child views in the row's tag so a recycled row skips findViewById.
         */
        public final class ViewHolder
        {
            public TextView dateView = null; // 日時
            public TextView shopNameView = null; // 店舗名称
            public TextView dealNameView = null; // 取引履歴名称
            public ImageView plusMinusIcon = null; // プラスマイナスアイコン
            public TextView valueView = null; // ポイント数値
            public TextView unitView = null; // ポイント単位
            public View issuePointLayout = null; // ポイント発行のエリア (常に非表示)
        }

        public final LayoutInflater inflater;

        public PointHistoryAdapter(Context context, List<HistoryItem> items) {
            super(context, R.layout.item_card_hist, items);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered; a recycled one brings its
            // holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card_hist, null);

                holder = new ViewHolder();
                holder.dateView = (TextView)convertView.findViewById(R.id.date); // 日時
                holder.shopNameView = (TextView)convertView.findViewById(R.id.shopName); // 店舗名称
                holder.dealNameView = (TextView)convertView.findViewById(R.id.dealName); // 取引履歴名称
                holder.plusMinusIcon = (ImageView)convertView.findViewById(R.id.plusMinus); // プラスマイナスアイコン
                holder.valueView = (TextView)convertView.findViewById(R.id.value); // ポイント数値
                holder.unitView = (TextView)convertView.findViewById(R.id.unit); // ポイント単位
                holder.issuePointLayout = convertView.findViewById(R.id.issuePointLayout);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            HistoryItem item = getItem(position);
            if (item == null) {
                return convertView;
            }

            // 日時
            if (holder.dateView != null) {
                // Each field is set on every bind, to an empty string when data is missing, so a
                // recycled row never keeps the previous row's text.
                String date = "";
                if (item.record != null) {
                    String defaultFormat = "yyyy.MM.dd HH:mm";
                    date = CommonUtils.formatDate(item.record.dealDate, defaultFormat, null);
                }
                holder.dateView.setText(date);
            }

            // 店舗名称
            if (holder.shopNameView != null) {
                String shopName = "";
                // The shop name appears only for deal types whose showsShopName is set.
                if (item.dealType != null && item.dealType.showsShopName) {
                    if (item.record != null) {
                        shopName = item.record.shopName;
                    }
                }
                holder.shopNameView.setText(shopName);
            }

            // 取引履歴名称
            if (holder.dealNameView != null) {
                String name = "";
                // A null dealType falls back to the unknown-deal label.
                if (item.dealType != null) {
                    name = item.context.getString(item.dealType.nameResId);
                }
                else {
                    name = item.context.getString(R.string.deal_code_unknown);
                }
                holder.dealNameView.setText(name);
            }

            // プラスマイナスアイコン, ポイント数値, 単位
            Object[] plusMinusIconValueUnit = new Object[]{-1, "", ""};
            // The array holds the icon resource id, the formatted value and the unit. Its defaults
            // (-1, empty, empty) hide the icon and blank both texts when the deal type shows no
            // points.
            if (item.dealType != null && item.dealType.showsPoint) {
                int pointValue = 0;
                if (item.record != null) {
                    // 取引コードによって参照するポイント項目が異なる
                    if (TextUtils.equals(item.record.dealCode, "4022")) {
                        pointValue = item.record.point;
                    }
                    else if (TextUtils.equals(item.record.dealCode, "4003")) {
                        pointValue = item.record.pointChange;
                    }
                    else if (TextUtils.equals(item.record.dealCode, "4004")) {
                        pointValue = item.record.point;
                    }
                    else if (TextUtils.equals(item.record.dealCode, "4005")) {
                        pointValue = item.record.pointChange;
                    }
                }
                // The sign is dropped here and shown by the icon instead. Example: code 4003 with
                // pointChange -1500 and dealType.sign 2 gives the minus icon and, in a locale that
                // groups with commas, the text 1,500. A value of 0 shows 0 with no icon, and a
                // sign other than 1 or 2 also leaves the icon hidden.
                if (pointValue < 0) { pointValue *= -1; }
                if (pointValue > 0) {
                    switch (item.dealType.sign) {
                        case 1:
                            plusMinusIconValueUnit[0] = R.drawable.ic_ico_plus;
                            break;
                        case 2:
                            plusMinusIconValueUnit[0] = R.drawable.ic_ico_minus;
                            break;
                    }
                }

                String pointText = "";
                try {
                    pointText = NumberFormat.getNumberInstance().format(pointValue);
                } catch (Exception ex) {
                    Logger.exception(ex.getMessage(), ex);
                }
                plusMinusIconValueUnit[1] = pointText;
                // The unit label is set only when a record exists; without one the value shows 0
                // and the unit stays empty.
                if (item.record != null) {
                    plusMinusIconValueUnit[2] = item.context.getString(R.string.label_unit_point);
                }
            }

            if (holder.plusMinusIcon != null) {
                // -1 marks no icon, so the view is hidden with GONE.
                int icId = (Integer)plusMinusIconValueUnit[0];
                if (icId != -1) {
                    holder.plusMinusIcon.setImageResource(icId);
                    holder.plusMinusIcon.setVisibility(View.VISIBLE);
                }
                else {
                    holder.plusMinusIcon.setVisibility(View.GONE);
                }
            }

            if (holder.valueView != null) {
                holder.valueView.setText((String)plusMinusIconValueUnit[1]);
            }

            if (holder.unitView != null) {
                holder.unitView.setText((String)plusMinusIconValueUnit[2]);
            }

            // The issue-point area is hidden on every row.
            holder.issuePointLayout.setVisibility(View.GONE);

            return convertView;
        }
    }
}
