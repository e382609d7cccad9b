/*
 * Shows the card transaction history as a paged pull-to-refresh list. onContentResume calls
 * loadCards(false) for the first page, and each pull past the bottom calls loadCards(true) for the
 * next one. onApiResult turns the returned records into CardHistItem objects, appends them to
 * cardHistList and stops pulling once the list reaches the server's total count. cardHistList is
 * the same list instance the adapter wraps, so appending and then notifying is enough to refresh
 * the rows. The adapter's row count is handed to the request manager through an ItemCountProvider.
 * The adapter picks which amount field to show from each entry's deal code.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import app.api.response.CardHistoryResponse;
import app.model.CardHistEntity;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import app.http.ItemCountProvider;
import app.log.Logger;
import app.model.CardHistItem;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;

/**
 * カード取引履歴
 */
public final class CardHistFragment extends MainBaseFragment
		implements PullToRefreshBase.OnRefreshListener {
	
	/**
	 * Pull-to-refresh list; its pull mode is switched through setPullMode, which tolerates this
	 * being null.
	 */
	public PullToRefreshListView listView = null;
	
	public CardHistAdapter adapter = null;
	
	/**
	 * Holds every item loaded so far, across pages and view recreations; null means nothing has
	 * been loaded yet, which is how loadCards decides whether a first request is needed.
	 */
	public ArrayList<CardHistItem> cardHistList = null;
	
	// ---------------------- life cycle --------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View fragView =  inflater
				.inflate(R.layout.fragment_card_hist, container, false);
		
		setTitleRes(R.string.app_bar_title_card_hist);
		setNavigationVisible(true);
		
		listView = fragView.findViewById(R.id.histList);
		// Only pulling past the end of the list fires onRefresh, so a pull means "load the next
		// page" rather than reload from the top.
		setPullMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.getLoadingLayoutProxy().setPullLabel(null);
		
		// When the view is recreated after data was already loaded, the existing items are rebound
		// and the empty message updated without a new request, because loadCards(false) skips the
		// request while cardHistList is non-null.
		if (cardHistList != null) {
			if (adapter == null) {
				adapter = new CardHistAdapter(requireContext(), cardHistList);
			}
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			updateEmptyView(fragView);
		} // if
		
		return fragView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseScreen();
		if (listView != null) {
			// Ends any running refresh animation so the indicator does not stay visible after the
			// view is torn down.
			listView.onRefreshComplete();
		}
	}
	
	//-------------- ApiRequestEvent --------------
	
	@Override
	public void onApiResult(int requestCode, HttpRequestManager r) {
		// The refresh indicator is reset for every result code before dispatching, so success and
		// failure both release the pull.
		listView.onRefreshComplete();
		switch (requestCode) {
			case 6:
				// responseコードを評価
				CardHistoryResponse response = r.cardHistory;
				if (response != null) {
					// Only resultCode 200 counts as success; any other value shows the generic -99
					// error dialog and leaves the list unchanged.
					boolean errorFlg = response.resultCode != 200;
					if (!errorFlg) {
						ArrayList<CardHistEntity> records = response.records;
						ArrayList<CardHistItem> items = null;
						// A null records list leaves items null, so nothing is appended and the
						// pull mode stays as it was; an empty list still runs the total-count
						// check below.
						if (records != null) {
							items = new ArrayList<CardHistItem>();
							for (CardHistEntity entity : records) {
								items.add(new CardHistItem(requireContext(), entity));
							}
						} // if
						if (items != null) {
							if (cardHistList == null) {
								cardHistList = new ArrayList<CardHistItem>();
							}
							cardHistList.addAll(items);
							// 総件数を超えたら以降リストを呼ばない
							if (cardHistList.size() >= response.totalCount) {
								setPullMode(PullToRefreshBase.Mode.DISABLED);
							} // if
							// The first successful page creates and attaches the adapter; later
							// pages only notify it, since it already wraps cardHistList.
							if (adapter == null) {
								adapter = new CardHistAdapter(requireContext(), cardHistList);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							} // if
						} // if
					} else {
						// エラー 
						showErrorDialog(-99);
					} // if
				} // if
				
				break;
			
			case 100:
				// Shows the "none" message instead of the list if nothing has been loaded yet,
				// then cancels pending requests.
				updateEmptyView(rootView);
				// キャンセル
				r.cancelRequests();
				hideProgress();
				break;
			
			// Any other code is treated as an error: requests are cancelled, the empty state is
			// refreshed, further pulls are disabled and a dialog for that code is shown.
			default:
				// エラー
				// キャンセル
				r.cancelRequests();
				updateEmptyView(rootView);
				setPullMode(PullToRefreshBase.Mode.DISABLED);
				hideProgress();
				showErrorDialog(requestCode);
				break;
		} // switch
	}
	
	@Override
	public void onContentResume() {
		// カード取引情報を取得する
		loadCards(false);
	}
	
	@Override
	public void onContentPause() {
		releaseScreen();
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadCards(true);
	}
	
	// ---------------------- api --------------------
	
	public final void loadCards(boolean isReload) {
		ArrayList<RequestType> params = new ArrayList<RequestType>();
		if (cardHistList == null || isReload) {
			
			// カードの取引履歴情報を取得
			params.add(RequestType.CARD_HIST);
			HttpRequestManager r = getRequestManager();
			// The progress dialog is only shown for the first load, since a pull already shows its
			// own indicator.
			if (!isReload) {
				showProgress();
			} // if
			// Reads the adapter's count at the moment it is asked, so it reflects the rows loaded
			// so far (0 before the first page).
			r.pagingState = new ItemCountProvider() {
				@Override
				public int getItemCount() {
					return (adapter != null) ? adapter.getCount() : 0;
				}
				
				@Override
				public void reset() {
				}
			};
			// If the request could not be started, the progress dialog shown above is hidden
			// again.
			if (!r.startRequests(params)) {
				hideProgress();
			}
		} // if
	}
	
	public final void setPullMode(PullToRefreshBase.Mode mode) {
		if (listView != null) {
			listView.setMode(mode);
		} // if
	}
	
	/**
	 * Shows either the list or the "none" message, never both; a null or empty cardHistList counts
	 * as empty, and any missing view makes it return without changing visibility.
	 */
	public final void updateEmptyView(View fragView) {
		if (fragView == null) {
			return;
		} // if
		if (listView == null) {
			return;
		} // if
		TextView noneMessage = (TextView) fragView.findViewById(R.id.histNoneMessage);
		if (noneMessage == null) {
			return;
		} // if
		boolean isEmpty = cardHistList == null || cardHistList.isEmpty();
		listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		noneMessage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}
	
	// ---------------------- CardHistAdapter --------------------
	
	/**
	 * カード取引履歴リスト(リストビューアダプタ)
	 */
	public final class CardHistAdapter extends ArrayAdapter<CardHistItem> {
		
		/**
		 * Obtained from the context's system service once and reused for every row.
		 */
		public final LayoutInflater inflater;
		
		public CardHistAdapter(Context context, List<CardHistItem> objects) {
			super(context, R.layout.item_card_hist, objects);
			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Builds or recycles a row. The amount area is filled from a three-slot array (icon
		 * resource id, formatted amount, unit) that starts as -1, "" and "" and is overwritten
		 * only when the deal type carries an amount.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View retView = convertView;
			
			// A fresh row is inflated and its child views are cached in a ViewHolder stored as the
			// row's tag, so recycled rows skip the lookups.
			if (convertView == null) {
				retView = inflater.inflate(R.layout.item_card_hist, null);
				holder = new ViewHolder();
				holder.dateView = (TextView) retView.findViewById(R.id.date);
				holder.shopNameView = (TextView) retView.findViewById(R.id.shopName);
				holder.dealNameView = (TextView) retView.findViewById(R.id.dealName);
				holder.plusMinusView = (ImageView) retView.findViewById(R.id.plusMinus);
				holder.valueView = (TextView) retView.findViewById(R.id.value);
				holder.unitView = (TextView) retView.findViewById(R.id.unit);

				// ポイント取引の履歴
				retView.findViewById(R.id.issuePointLayout);
				TextView issuePointValueView = (TextView) retView.findViewById(R.id.issuePointValue);
				TextView issuePointTitleView = (TextView) retView.findViewById(R.id.issuePointTitle);
				ImageView issuePointPlusMinusView = (ImageView) retView.findViewById(R.id.issuePointPlusMinus);
				TextView issuePointUnitView = (TextView) retView.findViewById(R.id.issuePointUnit);

				// 表示
				retView.setTag(holder);
				
			} else {
				holder = (ViewHolder) retView.getTag();
			} // if
			
			CardHistItem item = getItem(position);
			// A null item returns the row without touching its views.
			if (item == null) {
				return retView;
			} // if
			
			// 表示内容の更新
			TextView dateView = holder.dateView;
			if (dateView != null) {
				// A missing entity gives a blank date rather than passing null to the formatter.
				String str = (item.entity != null)
						? CommonUtils.formatDate(item.entity.dealDate, "yyyy.MM.dd HH:mm", null)
						: ""; // 不正な場合はブランク
				dateView.setText(str);
			} // if
			TextView shopNameView = holder.shopNameView;
			if (shopNameView != null) {
				String shopName = "";
				// The shop name is shown only when the deal type is known, flags showShopName and
				// an entity exists; otherwise the field is set to blank so a recycled row does not
				// keep an old name.
				if (item.dealType != null) {
					if (item.dealType.showShopName) {
						if (item.entity != null) {
							shopName = item.entity.shopName;
						} // if
					} // if
				} // if
				shopNameView.setText(shopName);
			} // if
			TextView dealNameView = holder.dealNameView;
			if (dealNameView != null) {
				// Without a deal type the row shows the "unknown" deal name string.
				String dealName = (item.dealType != null)
						? item.context.getString(item.dealType.nameRes)
						: item.context.getString(R.string.deal_code_unknown); // 不正な場合は「不明」
				dealNameView.setText(dealName);
			} // if
			
			// 金額系
			Object[] wk = new Object[]{
					-1 // 画像ID
					, "" // 金額文字列
					, "" // 単位
			};
			// Rows whose deal type is missing or has no amount keep the defaults, which hide the
			// icon and blank the amount and unit.
			if (item.dealType != null) {
				// 取引内容あり
				if (item.dealType.hasAmount) {
					// 金額系取引あり
					
					// 金額算出
					int value = 0;
					if (item.entity != null) {
						// 取引コード
						String dealCode = item.entity.dealCode;
						// The deal code chooses which entity field, or sum of fields, is the
						// amount; codes not listed leave it at 0. Example for 4005:
						// relativeCampaignBalance 300 and settledAmount 1000 give 300 + (-1000) =
						// -700.
						if (TextUtils.equals(dealCode, "4002")) {
							value = item.entity.balance;
						} else if (TextUtils.equals(dealCode, "4003")) {
							value = item.entity.campaignBalance;
						} else if (TextUtils.equals(dealCode, "4004")) {
							value = item.entity.relativeBalance;
						} else if (TextUtils.equals(dealCode, "4005")) {
							value = item.entity.relativeCampaignBalance + item.entity.settledAmount * -1;
						} else if (TextUtils.equals(dealCode, "4006")) {
							value = item.entity.returnBalance;
						} else if (TextUtils.equals(dealCode, "4012")) {
							value = item.entity.settledAmount;
						} else if (TextUtils.equals(dealCode, "4015")) {
							value = item.entity.settledAmount * -1;
						} else if (TextUtils.equals(dealCode, "4022")) {
							value = item.entity.refundBalance;
						} else if (TextUtils.equals(dealCode, "4023")) {
							value = item.entity.refundCampaignBalance;
						} else if (TextUtils.equals(dealCode, "4801")) {
							value = item.entity.balance;
						} else if (TextUtils.equals(dealCode, "4802")) {
							value = item.entity.settledAmount;
						} else if (TextUtils.equals(dealCode, "4803")) {
							value = item.entity.campaignBalance;
						} else if (TextUtils.equals(dealCode, "4804")) {
							value = item.entity.relativeBalance;
						} else if (TextUtils.equals(dealCode, "4805")) {
							value = item.entity.relativeCampaignBalance + item.entity.settledAmount * -1;
						} else if (TextUtils.equals(dealCode, "4806")) {
							value = item.entity.returnBalance;
						} else if (TextUtils.equals(dealCode, "4807")) {
							value = item.entity.returnCampaignBalance + item.entity.returnCampaignRelativeBalance
									+ item.entity.returnPointBalance + item.entity.returnOtherBalance;
						} else if (TextUtils.equals(dealCode, "4809")) {
							value = item.entity.immediateCampaignBalance;
						} else if (TextUtils.equals(dealCode, "9807")) {
							value = item.entity.balance + item.entity.immediateCampaignBalance
									+ item.entity.settledAmount;
						} // if
						// Only the magnitude is displayed, so -700 becomes 700; the direction
						// comes from the icon chosen by dealType.sign instead.
						if (value < 0) {
							value = value * -1;
						} // if
					} // if
					
					// 画像ID
					if (value > 0) {
						// 金額あり
						if (item.dealType.sign == 1) {
							// プラス
							wk[0] = R.drawable.ic_ico_plus;
						} else if (item.dealType.sign == 2) {
							// マイナス
							wk[0] = R.drawable.ic_ico_minus;
						} // if
					} // if
					// 金額文字列
					String valueStr = "";
					// Formats with the default locale's grouping, for example 12345 as "12,345"
					// where the locale groups with commas; on an exception it logs and the amount
					// stays blank.
					try {
						valueStr = NumberFormat.getNumberInstance().format(value);
					} catch (Exception e) {
						Logger.exception(e.getMessage(), e);
					} // try
					wk[1] = valueStr;
					
					// 単位
					wk[2] = (item.entity != null)
							? item.context.getString(R.string.label_unit_currency)
							: ""; // 不正な場合はブランク
				} // if
			} // if
			
			// 画像ビュー
			ImageView valuePlusMinusView = holder.plusMinusView;
			if (valuePlusMinusView != null) {
				// -1 means no icon. Visibility is set in both branches because a recycled row may
				// still show the previous row's icon.
				int resId = (int) wk[0];
				if (resId != -1) {
					valuePlusMinusView.setImageResource(resId);
					valuePlusMinusView.setVisibility(View.VISIBLE);
				} else {
					valuePlusMinusView.setVisibility(View.GONE);
				} // if
			} // if
			TextView valueView = holder.valueView;
			if (valueView != null) {
				valueView.setText((String) wk[1]);
			} // if
			TextView unitView = holder.unitView;
			if (unitView != null) {
				unitView.setText((String) wk[2]);
			} // if

			return retView;
		}
		
		/**
		 * Cached child views of one row, created once per inflated row and reused through the
		 * row's tag.
		 */
		public final class ViewHolder {
			// 取引日時
			public TextView dateView = null;
			// 店舗名
			public TextView shopNameView = null;
			// 取引名
			public TextView dealNameView = null;
			// 増減記号
			public ImageView plusMinusView = null;
			// 金額
			public TextView valueView = null;
			// 単位
			public TextView unitView = null;
		} // ViewHolder
	} // CardHistAdapter
} // CardHistFragment
