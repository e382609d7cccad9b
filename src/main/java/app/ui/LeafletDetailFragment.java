/*
 * Shows the leaflet images of one campaign item one page at a time in a zoomable view, with a
 * button that cycles through the pages. showImage draws from an in-memory cache keyed by URL. On a
 * miss it starts a download with this fragment as callback; onDownloaded decodes the file into the
 * cache, and onComplete redraws the page if it is still the current one. pageIndex and imageUrls
 * are shared by onCreateView, onComplete and onClick.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.List;

import app.download.DownloadCallback;
import app.model.CampaignItem;
import app.util.BitmapUtils;
import app.util.ImageKeys;
import app.util.ViewUtils;
import app.image.ImageDownloader;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.view.ZoomImageView;
import app.log.Logger;

/**
 * チラシ詳細画面
 *
 */
public final class LeafletDetailFragment extends ShopBaseFragment
	implements DownloadCallback, View.OnClickListener {

	/**
	 * Raw map from image URL to decoded Bitmap. It is filled only by onDownloaded and read by
	 * showImage; no entries are removed here.
	 */
	public final HashMap imageCache = new HashMap();
	public final ImageDownloader downloader = new ImageDownloader();

    /** このフラグメントが処理対象とする画像URLリスト */
    public List<String> imageUrls = null;
    /** imageUrlsから現在表示させる画像URLインデックス */
	public int pageIndex = 0;

	/**
	 * 指定URLの画像をZoomImageViewに表示<br>
	 * キャッシュに無い場合はダウンロードを開始
	 */
    public final void showImage(View view, String url) {
		if (view == null) return;
		if (TextUtils.isEmpty(url)) return;

    	final Point viewSize = ViewUtils.getRealScreenSize(getHostContext());
        final Bitmap cachedBitmap = (Bitmap) imageCache.get(url);
    	if (cachedBitmap == null) {
			final Bundle imageParams = new Bundle();
			// The screen width travels in the download params so that onDownloaded can size the
			// decoded bitmap from it.
			imageParams.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH", viewSize.x);
			final String cacheKey = ImageKeys.getContentsDirectory(
					getHostContext(), 16
			);

            // Progress is shown only when download reports a start. It is hidden in onComplete
            // once no URLs remain in downloadingUrls.
            if (downloader.download(
            		getHostContext(),
					url,
					cacheKey,
					imageParams,
					this)) {
            	showProgress();
            }

            // Nothing is drawn yet: the image appears when onComplete calls showImage again for
            // this URL, which then finds the bitmap that onDownloaded cached.
            return ;
    	}
	    final ZoomImageView zoomImageView = view.findViewById(R.id.image);
	    // 画像と拡大縮小範囲の設定
	    zoomImageView.bitmap = cachedBitmap;
	    final int width = cachedBitmap.getWidth();
	    final int height = cachedBitmap.getHeight();
	    // Zoom bounds are based on a quarter of the bitmap's size. A 4320-pixel-wide bitmap gives
	    // a base of 1080, a minimum width of 1080 and a maximum of 5400, with scale held between 1
	    // and 4.
	    final float baseWidth = width / 4.0F;
	    final float baseHeight = height / 4.0F;
	    zoomImageView.minScale = 1.0F;
	    zoomImageView.maxScale = 4.0F;
	    zoomImageView.minWidth = baseWidth * 1.0F;
	    zoomImageView.minHeight = 1.0F * baseHeight;
	    zoomImageView.maxWidth = baseWidth * 5.0F;
	    zoomImageView.maxHeight = baseHeight * 5.0F;
	    zoomImageView.imageRect.set(0, 0, width, height);
	    // Any running fling is stopped before the new image is fitted, so scrolling from the
	    // previous page does not carry over.
	    final Scroller scroller = zoomImageView.scroller;
	    if (scroller != null) {
	    	scroller.forceFinished(true);
	    }
	    zoomImageView.fitImage();
	    zoomImageView.invalidate();
	    // ダブルタップ有効
	    zoomImageView.setEnableDoubleTap(true);
	    // 表示
	    setViewVisibility(zoomImageView, View.VISIBLE);
	    zoomImageView.setOnSingleTapListener(new ZoomImageView.OnSingleTapListener() {
        });

	    updateMoveButton(view);
    }

    /**
     * 「次の画像を表示」ボタンの状態更新
     * 画像が2枚以上あるときのみ表示、それ以外のときは非表示
     * 
     * @param view
     */
    public final void updateMoveButton(View view) {
		if (view == null) return;
		final View movePageButton = view.findViewById(R.id.movePage);
    	if (imageUrls != null && imageUrls.size() > 1) {
    		setViewVisibility(movePageButton, View.VISIBLE);
    	} else {
    		setViewVisibility(movePageButton, View.GONE);
    	}
    }

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		final View layout = inflater.inflate(R.layout.fragment_leaflet_detail, container, false);
		setShopTitle(R.string.app_bar_title_leaflet);
		// 設定
		setHomeAsUpEnabled(true);
		// ナビゲーションアイコン
		setShopNavigationIcon(R.drawable.ic_ico_arrow_left);

		// パラメータチェック
		if (args == null) {
			Logger.error("param is null.");
			return layout;
		}
		final CampaignItem item = (CampaignItem) args.getSerializable("KEY_PARAM_LEAFLET_DETAIL_INFO");
		if (item == null) {
			Logger.error("LeafletImageEntity is null.");
			return layout;
		}
		
		// チラシ画像URLのリストが空でないかチェック
		imageUrls = item.imageUrlList;
		// With no URLs the layout is returned without a click listener on the page button, so
		// onClick does not run against an empty list.
		if (imageUrls == null || imageUrls.isEmpty()) {
			Logger.error("mImageUrlList is empty.");
			return layout;
		}

		// 先頭の画像を表示
		final String url = imageUrls.get(pageIndex);
		showImage(layout, url);
		// move button
		setClickListener(
				layout.findViewById(R.id.movePage),
				this);

		return layout;
	}

	@Override
	public final void onAfterDownloaded() {
	}

	@Override
	public final void onComplete(int resultCode, String downloadUrl, Bundle params) {
		// ダウンロード中リストから削除
		downloader.remove(downloadUrl);
		// Progress stays up while any other download is still running.
		final boolean isEmptyDownload = downloader.downloadingUrls.isEmpty();
		if (isEmptyDownload) {
			hideProgress();
		}
		final View layout = rootView;
		if (layout == null) return;

		switch (resultCode) {
			case 0:
				// An image of a page no longer shown stays in the cache for its turn.
				if (!TextUtils.equals(downloadUrl, imageUrls.get(pageIndex))) break;
				showImage(layout, downloadUrl);
				break;
			case -1:
				// エラーダイアログ表示
				downloader.cancelAll();
				showMessageDialog(
						R.string.http_error_connect,
						null);
				setViewVisibility(layout.findViewById(R.id.image), View.INVISIBLE);
				updateMoveButton(layout);
				break;
			default:
				// エラーダイアログ表示
				downloader.cancelAll();
				showMessageDialog(
						R.string.http_error_other,
						null);
				setViewVisibility(layout.findViewById(R.id.image), View.INVISIBLE);
				updateMoveButton(layout);
				break;
		}
	}
	
	@Override
	public final void onCancel(String url) {
		downloader.cancel(url);
	}
	
	@Override
	public final void onDownloaded(String filePath, String downloadUrl, Bundle params) {
		if (params == null) {
			return;
		}
		// 画像のリサンプリング
		int sizeW = params.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH");
		// The decode target is four times the width recorded at request time; for example, 1080
		// becomes 4320. A null decode leaves nothing cached for the URL.
		int targetWidth = (int) (sizeW * 4.0F);
		Bitmap bitmap = BitmapUtils.decodeBitmapScaled(filePath, targetWidth);
		if (bitmap != null) {
			// メモリーキャッシュ
			imageCache.put(downloadUrl, bitmap);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.movePage) {
			// ページめくり
			pageIndex++;
			// Pages wrap around: with three URLs, index 2 advances to 3, which resets to 0.
			if (pageIndex >= imageUrls.size()) {
				pageIndex = 0;
			}
			showImage(rootView, imageUrls.get(pageIndex));
		}
	}
}
