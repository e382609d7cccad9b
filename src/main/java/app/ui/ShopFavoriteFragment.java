/*
 * Lists the user's favorite shops by name. The shop list is fetched as a SHOP_LIST request on
 * resume while refreshPending is set. onApiResult for id 7 filters the shops flagged favorite into
 * favorites, rebuilds the rows through buildShopItems, and swaps in an empty-state message when
 * there are none. Pausing or stopping sets refreshPending again so each return to the screen
 * refetches, and stopping also cancels outstanding requests. When the function is disabled a
 * placeholder layout is shown and no request is made.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.http.HttpRequestManager;
import app.model.Place;
import app.ui.list.TitleAdapter;
import app.util.ViewUtils;
import jp.co.kobebussan.android.gyomuca.R;

/**
 * お気に入り店舗画面
 */
public final class ShopFavoriteFragment extends ShopBaseFragment implements TitleAdapter.TitleListener {
	/**
	 * Kept across view recreation: onCreateView builds a new adapter only when this is null, and
	 * otherwise reuses the existing adapter and its items.
	 */
	public TitleAdapter adapter = null;
	public ArrayList<Place> favorites = null;
	public boolean refreshPending = true;
	public BroadcastReceiver broadcastReceiver = null;

	/**
	 * Builds one title row per favorite using only the shop name. Before the first response
	 * favorites is null and the result is an empty list.
	 */
	public final ArrayList<TitleAdapter.TitleItem> buildShopItems() {
		ArrayList<TitleAdapter.TitleItem> items = new ArrayList<TitleAdapter.TitleItem>();
		if (favorites != null) {
			for (Place place : favorites) {
				items.add(new TitleAdapter.TitleItem(place.name));
			}
		}
		return items;
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		setShopTitle(R.string.app_bar_title_shop_favorite);
		setHomeAsUpEnabled(true);
		setShopNavigationIcon(R.drawable.ic_ico_close);

		View view = null;
		if (isFunctionEnabled()) {
			view = inflater.inflate(R.layout.fragment_shop_favorite, container, false);
			if (view != null) {
				RecyclerView listView = view.findViewById(R.id.shopList);
				LinearLayoutManager layoutManager =
						new LinearLayoutManager(getHostActivity(),
												LinearLayoutManager.VERTICAL,
												false);
				listView.setLayoutManager(layoutManager);
				listView.addItemDecoration(
						ViewUtils.createListDivider(getHostContext()));
				if(adapter==null) {
					final ArrayList<TitleAdapter.TitleItem> items = buildShopItems();
					adapter = new TitleAdapter(getHostContext(), items, this);
				}
				listView.setAdapter(adapter);
			}
		} else {
			// 機能無効
			view = inflater.inflate(R.layout.fragment_disabled_function, container, false);
		}
		return view;
	}

	@Override
	public final void onApiResult(int requestId, HttpRequestManager requestManager) {
		switch (requestId) {
			case 100:
				requestManager.cancelRequests();
				hideProgress();
				break;

			case 7:{
				// 店舗一覧からお気に入りを抽出
				refreshPending = false;
				// With refreshPending cleared just above, a later onResume does not refetch until
				// a pause or stop sets it again. The favorites list is rebuilt from scratch on
				// each response.
				final ArrayList<Place> shops = getRequestManager().shopList;
				favorites = new ArrayList<Place>();
				for(int i = 0; i < shops.size(); i++){
					if(shops.get(i).getFavorite()){
						favorites.add(shops.get(i));
					}
				}
				View view = rootView;
				if (view != null) {
					RecyclerView rcv = view.findViewById(R.id.shopList);
					final ArrayList<TitleAdapter.TitleItem> items = buildShopItems();
					if(adapter==null) {
						adapter = new TitleAdapter(
								getHostContext(),
								items, this);
					}
					rcv.setAdapter(adapter);
					if (adapter.items == null) {
						adapter.items = new ArrayList<>();
					}
					// The adapter's own item list is emptied and refilled in place, then
					// notifyDataSetChanged redraws every row.
					adapter.items.clear();
					adapter.items.addAll(items);
					adapter.notifyDataSetChanged();
					RecyclerView listView = view.findViewById(R.id.shopList);
					View emptyView = view.findViewById(R.id.shopNoneMessage);
					// The list and the empty-state message are toggled as a pair, so exactly one
					// of them is visible after each response.
					if (favorites == null || favorites.isEmpty()) {
						setViewVisibility(listView, View.GONE);
						setViewVisibility(emptyView, View.VISIBLE);
					} else {
						setViewVisibility(listView, View.VISIBLE);
						setViewVisibility(emptyView, View.GONE);
					}
				}
				break;
			}
			// Any other id cancels remaining requests, hides progress and shows the error dialog
			// for that id.
			default:
				requestManager.cancelRequests();
				hideProgress();
				showErrorDialog(requestId);
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// refreshPending starts true, so the first resume requests. The shop list is fetched
		// again after a pause or stop, and progress is shown only when a request actually started.
		if (refreshPending && isFunctionEnabled()) {
			final ArrayList<HttpRequestManager.RequestType> types = new ArrayList<HttpRequestManager.RequestType>();
			types.add(HttpRequestManager.RequestType.SHOP_LIST);
			if (getRequestManager().startRequests(types)) {
				showProgress();
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Outstanding requests are cancelled and progress hidden on stop. refreshPending makes the
		// next onResume request the list again.
		getRequestManager().cancelRequests();
		hideProgress();
		refreshPending = true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		refreshPending = true;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// ブロードキャストレシーバー登録解除
		final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(getHostContext());
		// Unregisters whatever receiver this fragment holds in broadcastReceiver from the local
		// broadcast manager.
		helper.unregisterReceiver(broadcastReceiver);
	}
}
