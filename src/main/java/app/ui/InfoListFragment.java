package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.InfoDetailAdapter;
import broadcast.BroadcastHelper;
import app.download.DownloadCallback;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import http.ResponseListener;
import item.InfoItem;
import loader.ImageDownloader;
import log.Logger;
import app.model.DatedRecord;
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
	public ArrayList<InfoItem> infoItems = null;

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
	 * Load-more placeholders (type 2) are skipped, so the count can be compared with the server's
	 * total.
	 */
	public final int countInfoItems() {
		if (infoItems == null) {
			return 0;
		}

		int count = 0;
		for (int i = 0; i < infoItems.size(); i++) {
			if (infoItems.get(i).type
					!= 2) {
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

		// If the list is already held and neither reset nor loadmore is set, nothing is fetched.
		if (this.infoItems != null  && !reset && !loadmore) {
			// すでにお知らせリストを取得済みの場合です．
			return;
		}

		final ArrayList<RequestType> requestTypes =
				new ArrayList<>();
		requestTypes.add(RequestType.INFO);

		final HttpRequestManager m = getRequestManager();
		// The progress panel is shown only when E is null. updateEmptyState branches on E the same
		// way.
		if (E == null) {
			// プログレスパネルを表示します．
			showProgress();
		}
		// An empty listener is set before the requests start.
		m.callback = new ResponseListener() {
		};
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

		// When E is non-null, both the list and the message stay hidden while there are no items.
		if (infoItems == null || infoItems.isEmpty()) {
			// アイテムが0件の場合, あるいは通信中の場合
			if (E == null) {
				setVisibilitySafely(list, View.GONE);
				setVisibilitySafely(noneMessage, View.VISIBLE);
			} else {
				setVisibilitySafely(list, View.GONE);
				setVisibilitySafely(noneMessage, View.GONE);
			}
		} else {
			setVisibilitySafely(list, View.VISIBLE);
			setVisibilitySafely(noneMessage, View.GONE);
		}
	}


	/**
	 * onDestroy() です．
	 */
	@Override
	public final void onDestroy() {
		infoItems = null;
		adapter = null;
	}

	/**
	 * onStop() です．
	 */
	@Override
	public final void onStop() {
		// This makes the next onResume fetch the list again.
		reloadPending = true;
		stopUpdates();
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v;
		// The layout depends on E and, when E is null, on whether the function is enabled.
		if (E == null) {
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
			// The adapter is created once and reused over the held items.
			if (adapter == null) {
				adapter = new InfoDetailAdapter(T0(), infoItems, this);
			}
			adapter.refresh();
			recyclerView.setAdapter(adapter);
		}

		return v;
	}


	@Override
	public final void onComplete(final int state, final String url, final Bundle args) {
		// 画像のダウンロードリクエストを削除します．
		imageLoader.removeRequest(url);

		final View v = P;
		if (v == null) {
			return;
		}

		switch (state) {
		case 0:
			adapter.refresh();
			break;
		case -1:
			// A connection error cancels every pending download, not just this one.
			imageLoader.cancelAll();
			showMessage(R.string.http_error_connect, null);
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
		imageLoader.cancelAll();
		clearScreen();

		// Every cached bitmap is recycled before the map is cleared.
		for (final Object tmp : imageCache.values()) {
			final Bitmap bitmap = (Bitmap)tmp;
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		imageCache.clear();

		final BroadcastHelper ret = BroadcastHelper.getInstance(T0());
		ret.unregister(receiver);
	}

	@Override
	public final void onApiResponse(final int type, final HttpRequestManager m) {
		switch (type) {
		default:
			m.cancelRequests();
			hideProgress();
			updateEmptyState(P);
			if (E == null) {
				showHttpError(type);
			}
			return;
		case 100:
			m.cancelRequests();
			hideProgress();
			return;
		case 2:
			break;
		}
		NewsResponse newsEntity = m.info;
		if (newsEntity != null) {
			final int total = newsEntity.total;
			ArrayList<InfoItem> datedRecords = null;
			if (newsEntity.newsList != null) {
				final ArrayList<DatedRecord> newsList = newsEntity.newsList;
				final Context context = T0();
				// params starts non-null, so it is null only when the image view in
				// item_info_detail has no layout params. In that case no items are built from this
				// page.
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
					for (final DatedRecord record : newsList) {
						datedRecords.add(new InfoItem(context,
								record));
					}
				} else {
					Logger.log("params is null");
				}
			}

			// The load-more row is removed before the new page is appended. It is added again at
			// the end if more items remain.
			if (infoItems == null) {
				infoItems = new ArrayList<>();
			}
			// loadmore アイテムを除去します．
			if (infoItems != null) {
				for (int i = 0; i < infoItems.size(); i++) {
					if (infoItems.get(i).type == 2) {
						infoItems.remove(i);
					}
				}
			}

			// ページングの処理です．
			if (datedRecords != null) {
				infoItems.addAll(datedRecords);
			}
			// For example, with total 25 and two pages of 10 held, the count is 20 < 25, so a type
			// 2 row is added. At 25 no row is added.
			if (countInfoItems() < total) {
				final InfoItem item = new InfoItem(T0(), null);
				item.type = 2;
				infoItems.add(item);
			}

			// The adapter is created on the first response. Later pages replace its items.
			if (adapter == null) {
				adapter = new InfoDetailAdapter(T0(), infoItems, this);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setItems(infoItems);
			}

			updateEmptyState(P);
		}
	}

	@Override
	public final void onResume() {
		// reloadPending is read by this call, then reset.
		requestInfoList(reloadPending, false);
		// reloadPendingは後でrequestの条件判定に使用するため
		// requestInfoList()の実行後にfalseにリセットする
		reloadPending = false;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onCancel(final String url) {
		// 画像のダウンロードリクエストをキャンセルします．
		imageLoader.cancelRequest(url);
	}


	@Override
	public final void onPause() {
		clearScreen();
	}


	@Override
	public final void onDownloaded(final String url, final String path,
			final Bundle args) {
		if (args == null) {
			return;
		}

		final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(url,
				args.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH"),
				args.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT"));
		if (bitmap != null) {
			imageCache.put(path, bitmap);
		}
	}
}
