/*
 * Lets the user search shops by name. While the search box is empty it shows saved history;
 * otherwise it requests matching shops. Picking a row reports the shop to a listener taken from
 * the target fragment, then goes back. Searches go through the shared request manager:
 * searchPending defers a search while other requests run, and searchInProgress marks one in
 * flight; onApiResult, onPause and onResume adjust both. The history holds at most five places,
 * most recent first, and is rewritten to a SQLite table on each selection.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.response.ShopResponse;
import app.http.HttpRequestManager;
import app.model.Place;
import app.garlevik.ShopRepository;
import jp.co.kobebussan.android.gyomuca.R;
import app.listener.ReloadListener;
import listitem.ShopListItem;
import app.log.Logger;
import app.util.KeyboardUtils;

/**
 * キーワード（店舗名）検索フラグメント
 */
public final class ShopKeywordSearchFragment extends MainBaseFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	/**
	 * Built once in refreshListView over displayItems and reused afterwards. It keeps reading the
	 * same list object, which replaceDisplayItems refills in place.
	 */
	public ShopKeywordAdapter adapter = null;						// 検索結果リストアダプタ
	public ReloadListener listener = null;							// 検索結果選択イベントリスナ
	public ListView shopList = null;								// 選択可能店舗リスト
	public ArrayList<ShopListItem> displayItems = null;			// リスト表示項目
	/**
	 * Replaced by each successful keyword result and nulled on any error code.
	 */
	public ArrayList<Place> searchResults = null;		// 候補店舗一覧
	public ArrayList<Place> searchHistory = null;		// 検索店舗履歴


	// 検索キーワード
	public String currentQuery = null;

	// キーワード検索状態フラグ
	public boolean searchPending = false;		// キーワード検索待ち
	/**
	 * Set from the return of startRequests and cleared on code 100 or on any error code. onPause
	 * and onResume use it to resend a search that was interrupted.
	 */
	public boolean searchInProgress = false;	// キーワード検索中

	/**
	 * リスト更新
	 *
	 * @param shops 店舗一覧
	 */
	public final void replaceDisplayItems(ArrayList<Place> shops) {

		// New items are built before displayItems is touched. The same list object is then cleared
		// and refilled, because the ArrayAdapter keeps a reference to it. A null shops list leaves
		// it empty.
		ArrayList<ShopListItem> localList = new ArrayList<ShopListItem>();
		// 新規追加分のリストアイテムを作成しておく
		if (shops != null) {
            for(Place shop : shops){
                localList.add(new ShopListItem(requireContext(), shop));
            }
		}

		// リスト生成
		if (displayItems == null) {
			displayItems = new ArrayList<ShopListItem>();
		}

		// 表示リストクリア後に追加
		displayItems.clear();
		displayItems.addAll(localList);
	}

	/**
	 * 入力済みキーワード取得
	 *
	 * @param rootView rootView
	 * @return 入力済みキーワード（rootView未設定はnull）
	 */
	public final String getSearchQuery(View rootView) {

		// A null view returns null, while a layout without the search view returns an empty
		// string. TextUtils.isEmpty treats both as empty.
		if (rootView == null)
			return null;

		SearchView keywordInput =  rootView.findViewById(R.id.searchView);
		return (keywordInput != null) ? keywordInput.getQuery().toString() : "";
	}

	/**
	 * キーワード適用
	 *
	 * @param query キーワード
	 */
	public final void applyQuery(String query) {

		// Empty text drops any deferred search and shows history. A new non-empty query starts a
		// search and records it only if the request actually started, so a deferred or refused one
		// is retried on the next change. A repeated query only redraws the list.
		if (TextUtils.isEmpty(query)) {
			// リセット時は候補一覧をクリア
			searchPending = false;
			refreshListView(rootView);

			currentQuery = null;
		} else {

			// リスト未更新なら更新
			if (!TextUtils.equals(currentQuery, query)) {
				if (startKeywordSearch(query)) {
					currentQuery = query;
				}
			} else {
				refreshListView(rootView);
			}
		}
	}

	/**
	 * キーワード検索開始
	 *
	 * @param query キーワード（未設定の場合は何もしない）
	 * @return キーワード検索を実行したらtrue
	 */
	public final boolean startKeywordSearch(String query) {

		if (TextUtils.isEmpty(query)) {
			return false;
		}

		// 検索要求
		final HttpRequestManager requestManager = getRequestManager();
		// Only one request runs at a time. If the manager is busy the query is not sent;
		// searchPending makes the code-100 handler rerun it later with whatever text the box then
		// holds.
		if (requestManager.hasPendingRequests()) {
			// ほかのリクエストがある場合は、検索保留
			searchPending = true;
		} else {
			ArrayList<HttpRequestManager.RequestType> requestMap = new ArrayList<HttpRequestManager.RequestType>();
			requestMap.add(HttpRequestManager.RequestType.SHOP_KEYWORD_SEARCH);
			requestManager.keywordSource = new KeywordSearchCallback(query);
			searchInProgress = requestManager.startRequests(requestMap);
			return searchInProgress;
		}

		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Unlike a text change, submitting sends the request even when the query equals
		// currentQuery.
		return startKeywordSearch(query);
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		applyQuery(newText);
		// Returning true marks the change as handled by this listener.
		return true;
	}

	/**
	 * 検索履歴再表示
	 */
	public final void refreshListView(View view) {
		if (view == null)
			return;

		// An empty box shows the history, otherwise the latest results. Each gets a title, or a
		// "none" message when its list is null or empty.
		String message = null;
		TextView messageView = view.findViewById(R.id.title);
		if (TextUtils.isEmpty(getSearchQuery(view))) {
			replaceDisplayItems( searchHistory );

			if (searchHistory == null || searchHistory.isEmpty()) {
				message = getString(R.string.shop_keyword_search_history_none);
			} else {
				message = getString(R.string.shop_keyword_search_history_title);
			}
		} else {
			replaceDisplayItems(searchResults);

			if (searchResults == null || searchResults.isEmpty()) {
				message = getString(R.string.shop_keyword_search_result_none);
			} else {
				message = getString(R.string.shop_keyword_search_result_title);
			}
		}

		messageView.setText(message);

		// アダプター初期化
		if (adapter == null) {
			adapter = new ShopKeywordAdapter(requireContext(), displayItems);
		}
		// The adapter is reattached and notified on every call, so the list redraws from the
		// refilled displayItems.
		shopList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/*
     * System event handler block
     */

	/**
	 * Fragment生成
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop_select_keyword_search, container, false);

		setTitleRes(R.string.app_bar_title_shop_keyword_search);
		setNavigationVisible(true);

		// リスナセット
		androidx.fragment.app.Fragment target = getTargetFragment();
		// The listener is set only when the target fragment implements ReloadListener; otherwise
		// onItemClick logs a warning and ignores taps.
		if (target instanceof ReloadListener) {
			this.listener = (ReloadListener) target;
		}

		// キーワード入力コントロールセットアップ
		SearchView keywordInput = rootView.findViewById(R.id.searchView);
		keywordInput.setOnQueryTextListener(this);

		// 入力文字数制限
		TextView inputBox = keywordInput.findViewById(R.id.search_src_text);
		// Caps typed input at 30 characters on the search view's inner text field. If that field
		// is not found, no limit applies.
		if (inputBox != null) {
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(30);
			inputBox.setFilters(filterArray);
		}

		// リスト選択リスナセット
		shopList = rootView.findViewById(R.id.shopList);
		shopList.setOnItemClickListener(this);

		// リストにタッチされたらキーボード非表示
		shopList.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public final boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				// Masking strips the pointer-index bits, so the keyboard hides on the first
				// finger's touch-down only.
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					KeyboardUtils.hideKeyboard(requireContext(), ShopKeywordSearchFragment.this.rootView);
				}
				// 選択イベントの発火を阻害しないため、falseを返す。
				return false;
			}
		});

		// History is loaded before the first refresh. With the box empty at creation, that refresh
		// shows it.
		searchHistory = ShopRepository.getInstance(requireContext()).getShopSearchHistory() ;

		refreshListView(rootView);

		return rootView;
	}

	/**
	 * onApiResponse
	 *
	 * @param code HttpError code
	 * @param requestManager ManagedHttpRequest
	 */
	@Override
	public final void onApiResult(final int code, final HttpRequestManager requestManager) {

		switch (code) {
		// Clears searchInProgress and, if a search was deferred, reruns it with the text now in
		// the box.
		case 100: {
			// キーワード検索
			searchInProgress = false;
			if (searchPending) {
				// 保留されていたら検索を実行
				searchPending = false;

				startKeywordSearch(getSearchQuery(rootView));
			}
		}
		break;

            // A null response leaves the earlier results and the list unchanged.
            case 39: {
                ShopResponse entity = requestManager.keywordShops;

                if (entity != null) {
                    this.searchResults = entity.shops;
                    refreshListView(rootView);
                }
            }
            break;

            // Any other code abandons the search: it clears both flags and the results, redraws,
            // and shows the common error dialog.
            default: {
                searchInProgress = false;
                // その他のエラー
                // リクエスト中止
                requestManager.cancelRequests();

                searchPending = false;
                searchResults = null;
                refreshListView(rootView);

                // エラーメッセージ表示
                showErrorDialog(code);
            }
            break;
        }

	}

	/**
	 * onResume
	 */
	@Override
	public final void onResume() {
		super.onResume();

		// 入力済みキーワード取得し、設定
		if (searchInProgress) {
			// onPause cleared currentQuery for a search that was in flight, so applyQuery treats
			// the box text as new and sends it again.
			applyQuery(getSearchQuery(rootView));
		}
	}

	/**
	 * onPause
	 */
	@Override
	public final void onPause() {
		super.onPause();
		// キーボードクロージング
		KeyboardUtils.hideKeyboard(requireContext(), rootView);

		if (searchInProgress) {
			// Clearing currentQuery here is what lets onResume resend the interrupted search.
			searchPending = false;
			currentQuery = null;
		}

		dismissSearch();
	}



	/**
	 * 店舗選択(リスト項目クリック) 受け取ったリストアイテムのインデックスに対応する店舗を選択扱いにしてListenerに通知
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (listener == null) {
			Logger.warn("mListener is null.");
			return;
		}

		if (displayItems == null) {
			return;
		}

		// 不正な位置を無視
		if (position >= displayItems.size()) {
			return;
		}

		// 選択店舗が正常ならListenerに通知
		Place selectedShop = displayItems.get(position).place;
		if (selectedShop == null) {
			return;
		}

		// サジェストの終了
		dismissSearch();

		// Moves the chosen shop to the front. With history [A,B,C,D,E], picking C removes index 2
		// and inserts C at 0, giving [C,A,B,D,E].
		int index = -1 ;
		if ( searchHistory != null ){
			for( int i=0; i<searchHistory.size(); i++){
				if ( searchHistory.get(i).shopId == selectedShop.shopId){
					index = i ;
					break;
				}
			}
			if ( index  >= 0 )
				searchHistory.remove(index);

		} else {
			searchHistory = new ArrayList<>() ;
		}
		searchHistory.add(0, selectedShop ) ;
		// Caps the history at five. Picking a new F on [A,B,C,D,E] gives six entries, and removing
		// index 5 drops E.
		if ( searchHistory.size() > 5 )
			searchHistory.remove(5);

		ShopRepository repository = ShopRepository.getInstance(requireContext());
		// The table is dropped and recreated, then each history entry is inserted in list order.
		// If the drop or create throws, nothing is inserted and result stays false.
		if ( repository.isAvailable() ){
			boolean result ;
			// 検索履歴テーブルを作り直す
			SQLiteDatabase db = repository.database;
			if ( db == null ){
				Logger.error("db is null");
				result = false;
			} else {
				try {
					repository.dbHelper.dropTable(db, "ShopSearchHistoryTable");
					db.execSQL("create table if not exists ShopSearchHistoryTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id INTEGER DEFAULT 0, shop_code TEXT, shop_name TEXT, zip TEXT, prefecture TEXT, city TEXT, other TEXT, tel_no TEXT, intro TEXT, latitude TEXT, longitude TEXT, thumbnail_url TEXT, date_start INTEGER DEFAULT 0, date_end INTEGER DEFAULT 0 )");
					result = true;
				} catch (Exception e) {
					Logger.error(e.getMessage());
					result = false;
				}
			}
			if ( result ){
				// 検索履歴を保存
				result = false;
				if ( searchHistory == null ){
					Logger.error("shopList is null");
				} else {
					SQLiteDatabase historyDb = repository.database;
					if ( historyDb != null ){
						result = true;
						for ( Place shop : searchHistory ){
							ContentValues values = new ContentValues();
							values.put("shop_id", shop.shopId);
							values.put("shop_code", shop.code);
							values.put("shop_name", shop.name);
							values.put("zip", shop.postalCode);
							values.put("prefecture", shop.prefecture);
							values.put("city", shop.city);
							values.put("other", shop.street);
							values.put("tel_no", shop.tel);
							values.put("intro", shop.introduction);
							values.put("latitude", shop.latitude);
							values.put("longitude", shop.longitude);
							values.put("thumbnail_url", shop.thumbUrl);
							values.put("date_start", shop.modifiedAt);
							values.put("date_end", shop.closeAt);
							long rowId = -1L;
							try {
								rowId = historyDb.insert("ShopSearchHistoryTable", null, values);
							} catch (Exception e) {
								// 失敗は戻り値で判定する
							}
							// insert returns -1 on error, and a thrown exception leaves rowId at
							// -1. Either case stops the loop with result false, so rows already
							// inserted stay.
							if ( rowId < 0L ){
								result = false;
								break;
							}
						}
					} else {
						Logger.error("argument error");
					}
				}
			}
			// The outcome is handed to commitResult. The selection is reported and the fragment
			// goes back whether saving succeeded or not.
			repository.commitResult(result) ;
		}

		// Listenerに選択店舗を通知
		this.listener.onShopSelected(selectedShop);

		// バックする
		goBack();
	}


	/**
	 * 店舗一覧アダプタ
	 */
	public final class ShopKeywordAdapter extends ArrayAdapter<ShopListItem> {

		/**
		 * Caches a row's two text views in the row's tag, so a recycled row skips its findViewById
		 * calls.
		 */
		public final class ViewHolder {
			public TextView shopNameView;
			public TextView shopAddressView;

			ViewHolder() {
				shopNameView = null;
				shopAddressView = null;
			}
		}

		// インフレータ
		public final LayoutInflater inflater;


		public ShopKeywordAdapter(Context context, List<ShopListItem> objects) {
			super(context, R.layout.item_shop_keyword_search, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// 行の要素
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shop_keyword_search, null);

				holder = new ViewHolder();
				holder.shopNameView = convertView.findViewById(R.id.shopName);
				holder.shopAddressView = convertView.findViewById(R.id.shopAddress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShopListItem item = getItem(position);
			// A null item or place returns the row without setting any text.
			if (item == null) {
				return convertView;
			}

			Place place  = item.place;
			if (place == null) {
				return convertView;
			}

			// 視認できる場合のみ文字をセット
			if (holder.shopNameView != null) {
				holder.shopNameView.setText(place.name);
			}

			// 住所(視認できる場合のみ)
			if (holder.shopAddressView != null) {
				holder.shopAddressView.setText((item.place == null) ? "" : item.place.formatAddress(false));
			}

			return convertView;
		}
	}

	/**
	 * onDestroy
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Clears the search view's focus. It does nothing when the root view or search view is
		// absent.
		dismissSearch();
	}

	/**
	 * 検索入力を閉じる (フォーカスを外してキーボードを隠す)
	 */
	public final void dismissSearch() {
		if (rootView == null)
			return;

		SearchView keywordInput = rootView.findViewById(R.id.searchView);
		if (keywordInput != null) {
			keywordInput.clearFocus();
		}
	}

}
