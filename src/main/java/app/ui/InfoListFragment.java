/*
 * Loads and shows a paged list of news items in a RecyclerView. requestInfoList starts an INFO
 * request through the shared HttpRequestManager, and onApiResult turns each NewsRecord into an
 * InfoListItem and appends it to infoItems. While fewer items are held than the total the server
 * reports, one trailing KIND_MORE item is appended. Inside a parent fragment it uses another
 * layout and shows no progress panel, no empty message and no error dialogs. reloadPending, set in
 * onStop, makes the next onResume reset and reload the list. Downloaded images are decoded into
 * imageCache by onDownloaded and recycled in onDestroyView.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.InfoDetailAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.DownloadCallback;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import app.http.InfoPagingSource;
import app.model.InfoListItem;
import app.image.ImageDownloader;
import app.log.Logger;
import app.model.NewsRecord;
import app.api.response.NewsResponse;
import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * お知らせリストの表示に関する処理を担います．
 *
 */
public final class InfoListFragment extends ShopBaseFragment
		implements InfoDetailAdapter.InfoDetailListener, DownloadCallback {
	/**
	 * お知らせリストのアダプタです．
	 */
	public InfoDetailAdapter adapter = null;

	/**
	 * お知らせリストです．
	 */
	public ArrayList<InfoListItem> infoItems = null;

	/**
	 * お知らせリストの recyclerView です．
	 */
	public RecyclerView recyclerView = null;

	/**
	 * ページ遷移後にリロードが必要かどうか判断するためのフラグです．
	 */
	public boolean reloadPending = false;

	/**
	 * お知らせ詳細の画像用のバッファです．
	 */
	public final HashMap imageCache = new HashMap();

	/**
	 * 画像のダウンローダです．
	 */
	public final ImageDownloader imageLoader = new ImageDownloader();

	/**
	 * 登録解除するブロードキャストレシーバです．
	 */
	public BroadcastReceiver receiver = null;


	/**
	 * Counts real news items and skips KIND_MORE placeholders; it is 0 before the first load.
	 * Example: three records plus a more item gives 3.
	 */
	public final int countInfoItems() {
		if (infoItems == null) {
			return 0;
		}

		int count = 0;
		for (int i = 0; i < infoItems.size(); i++) {
			if (infoItems.get(i).kind
					!= InfoListItem.KIND_MORE) {
				++count;
			}
		}
		return count;
	}

	/**
	 * お知らせリストを取得します．
	 */
	public final void requestInfoList(final boolean reset,
			final boolean loadmore) {
		if (!isFunctionEnabled()) {
			// 機能が無効な場合，情報を何も取得しません．
			return;
		}

		// Example: onResume with reloadPending false on a fragment that already holds items makes
		// no request.
		if (this.infoItems != null  && !reset && !loadmore) {
			// すでにお知らせリストを取得済みの場合です．
			return;
		}
		// A reset drops the held items, so the request pages from the first item again.
		if (reset) {
			infoItems = null;
		}

		final ArrayList<RequestType> requestTypes =
				new ArrayList<>();
		requestTypes.add(RequestType.INFO);

		final HttpRequestManager m = getRequestManager();
		// The progress panel is shown only without a parent fragment. updateEmptyState branches on
		// the parent fragment the same way.
		if (getParentFragment() == null) {
			// プログレスパネルを表示します．
			showProgress();
		}
		// The profile source lets the request page by the items already loaded.
		m.infoPagingSource = new InfoListProfileSource(this);
		// false means no request started, so the panel is hidden here. Otherwise it is hidden when
		// onApiResult runs.
		boolean ret = m.startRequests(requestTypes);
		if (!ret) {
			// HTTP リクエストの起動に失敗しました．
			hideProgress();
		}
	}


	/**
	 * お知らせリストの空状態を更新します．
	 * @param view 更新する空状態を取得する View
	 */
	public final void updateEmptyState(final View view) {
		if (view == null) {
			return;
		}
		final RecyclerView list = (RecyclerView)view.findViewById(R.id.infoList);
		final View noneMessage = view.findViewById(R.id.infoNoneMessage);

		// With a parent fragment, both the list and the message stay hidden while there are no items.
		if (infoItems == null || infoItems.isEmpty()) {
			// アイテムが0件の場合, あるいは通信中の場合
			if (getParentFragment() == null) {
				setViewVisibility(list, View.GONE);
				setViewVisibility(noneMessage, View.VISIBLE);
			} else {
				setViewVisibility(list, View.GONE);
				setViewVisibility(noneMessage, View.GONE);
			}
		} else {
			setViewVisibility(list, View.VISIBLE);
			setViewVisibility(noneMessage, View.GONE);
		}
	}


	/**
	 * onDestroy() です．
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		infoItems = null;
		adapter = null;
	}

	/**
	 * onStop() です．
	 */
	@Override
	public final void onStop() {
		super.onStop();
		// Leaving the screen marks the list stale. onResume passes this flag as reset, so the list
		// is fetched from the first item again.
		reloadPending = true;
		releaseScreen();
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v;
		// The layout depends on the parent fragment and, without one, on whether the function is
		// enabled.
		if (getParentFragment() == null) {
			if (isFunctionEnabled()) {
				v = inflater.inflate(R.layout.fragment_info_list, container, false);
			} else {
				v = inflater.inflate(R.layout.fragment_disabled_function, container, false);
			}
		} else {
			v = inflater.inflate(R.layout.fragment_info_list_for_home, container, false);
		}

		// アクティビティのアプリケーションタイトルを更新します．
		setShopTitle(R.string.app_bar_title_info_list);
		setShopNavigationEnabled(true);
		setShopNavigationIcon(R.drawable.ic_ico_close);

		// お知らせリストを表示します．
		recyclerView = (RecyclerView)v.findViewById(R.id.infoList);

		// お知らせリストデータが取得済みの場合です．
		// お知らせリストを更新します．
		if (infoItems != null) {
			// infoItems and adapter outlive the view, as only onDestroy clears them. A recreated
			// view therefore reuses them, refreshed, instead of waiting for a new response.
			if (adapter == null) {
				adapter = new InfoDetailAdapter(requireContext(), infoItems, this);
			}
			adapter.refresh();
			recyclerView.setAdapter(adapter);
		}

		return v;
	}


	@Override
	public final void onComplete(final int state, final String url, final Bundle args) {
		// 画像のダウンロードリクエストを削除します．
		imageLoader.remove(url);

		final View v = getView();
		if (v == null) {
			return;
		}

		// State 0 is a finished image download, so the adapter is refreshed to redraw rows. State
		// -1 cancels every other download before showing one connection error. Any other state is
		// ignored.
		switch (state) {
		case 0:
			adapter.refresh();
			break;
		case -1:
			imageLoader.cancelAll();
			showMessageDialog(R.string.http_error_connect, null);
			break;
		default:
			return;
		}
	}

	/**
	 * onDestroyView() です．
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		imageLoader.cancelAll();
		releaseScreen();

		// Each cached bitmap is recycled and the map emptied, since the downloads that filled it
		// were cancelled just above.
		for (final Object tmp : imageCache.values()) {
			final Bitmap bitmap = (Bitmap)tmp;
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		imageCache.clear();

		final LocalBroadcastManager ret = LocalBroadcastManager.getInstance(requireContext());
		ret.unregisterReceiver(receiver);
	}

	@Override
	public final void onApiResult(final int type, final HttpRequestManager m) {
		// Type 2 is the info response and goes on to the list update below. Type 100 only cancels
		// and hides progress. Any other type is an error: it updates the empty state, and only
		// without a parent fragment it shows an error dialog.
		switch (type) {
		default:
			m.cancelRequests();
			hideProgress();
			updateEmptyState(getView());
			if (getParentFragment() == null) {
				showErrorDialog(type);
			}
			return;
		case 100:
			m.cancelRequests();
			hideProgress();
			return;
		case 2:
			break;
		}
		// A null response leaves the list, adapter and empty state unchanged.
		NewsResponse newsEntity = m.info;
		if (newsEntity != null) {
			final int total = newsEntity.total;
			ArrayList<InfoListItem> datedRecords = null;
			if (newsEntity.newsList != null) {
				final ArrayList<NewsRecord> newsList = newsEntity.newsList;
				final Context context = getContext();
				// params starts as a 0x0 placeholder and is replaced by the layout params of the
				// image view in a freshly inflated row. Records are converted only when params
				// ends non-null. A null context is logged, but the conversion still runs with that
				// null context.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
				if (context == null) {
					Logger.log("context is null");
				} else {
					final LayoutInflater inflater = (LayoutInflater)context.
							getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (inflater == null) {
						Logger.log("inflater is null");
					} else {
						View view = inflater.inflate(
								R.layout.item_info_detail, null);
						if (view != null) {
							view = view.findViewById(R.id.image);
							if (view != null) {
								params = view.getLayoutParams();
							}
						}
					}
				}

				if (params != null) {
					datedRecords = new ArrayList<>();
					for (final NewsRecord record : newsList) {
						datedRecords.add(new InfoListItem(context,
								record));
					}
				} else {
					Logger.log("params is null");
				}
			}

			if (infoItems == null) {
				infoItems = new ArrayList<>();
			}
			// loadmore アイテムを除去します．
			if (infoItems != null) {
				// Example: [a, b, more] becomes [a, b] before the next page's c and d are
				// appended. The more item is then added again only at the end, if needed.
				for (int i = 0; i < infoItems.size(); i++) {
					if (infoItems.get(i).kind == InfoListItem.KIND_MORE) {
						infoItems.remove(i);
					}
				}
			}

			// ページングの処理です．
			if (datedRecords != null) {
				infoItems.addAll(datedRecords);
			}
			// Example: total 25 with 20 items held adds a more item; once 25 are held none is
			// added, which ends paging.
			if (countInfoItems() < total) {
				final InfoListItem item = new InfoListItem(requireContext(), null);
				item.kind = InfoListItem.KIND_MORE;
				infoItems.add(item);
			}

			// The first page creates the adapter and attaches it to recyclerView. Later pages hand
			// the grown list to setItems.
			if (adapter == null) {
				adapter = new InfoDetailAdapter(requireContext(), infoItems, this);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setItems(infoItems);
			}

			updateEmptyState(getView());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// After onStop, reloadPending is true and the list is reset. On a first resume it is
		// false, so the list loads only if none is held.
		requestInfoList(reloadPending, false);
		// reloadPendingは後でrequestの条件判定に使用するため
		// requestInfoList()の実行後にfalseにリセットする
		reloadPending = false;
	}

	@Override
	public final void onAfterDownloaded() {
	}

	@Override
	public final void onCancel(final String url) {
		// 画像のダウンロードリクエストをキャンセルします．
		imageLoader.cancel(url);
	}


	@Override
	public final void onPause() {
		super.onPause();
		releaseScreen();
	}


	@Override
	public final void onDownloaded(final String path, final String url,
			final Bundle args) {
		// Without args the target size of the view is unknown, so nothing is decoded or cached.
		if (args == null) {
			return;
		}

		// Decodes at the row's image width and height carried in args. The result is cached under
		// the URL only when decoding succeeds.
		final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path,
				args.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH"),
				args.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT"));
		if (bitmap != null) {
			imageCache.put(url, bitmap);
		}
	}

	/**
	 * お知らせリクエストに取得済みの件数を渡します．
	 */
	public static final class InfoListProfileSource implements InfoPagingSource {
		/**
		 * The owning fragment; a new source is made for each request in requestInfoList.
		 */
		public final InfoListFragment fragment;

		public InfoListProfileSource(final InfoListFragment fragment) {
			this.fragment = fragment;
		}
	}
}
