/*
 * Shows one news record passed in the fragment arguments: its date, title and message text, and an
 * image that is fetched lazily through the fragment's own ImageDownloader. onCreateView starts the
 * download when the record's note holds a path and no bitmap is held. The downloader then calls
 * onDownloaded, which decodes the file into the shared bitmap field, and onComplete, which shows
 * that bitmap with a fade-in or hides the image area on failure. onDestroyView cancels pending
 * downloads and recycles the bitmap, so the next onCreateView downloads again.
 */
package app.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.DownloadCallback;
import app.image.ImageDownloader;
import app.model.NewsRecord;
import app.util.BitmapUtils;
import app.util.ImageKeys;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * お知らせリストから選択されたお知らせの情報の表示に関する処理を担います．
 *
 */
public final class InfoDetailFragment extends ShopBaseFragment
		implements DownloadCallback {
	/**
	 * 画像のダウンローダです．
	 */
	public final ImageDownloader imageLoader = new ImageDownloader();

	/**
	 * お知らせ画像です．
	 */
	public Bitmap bitmap = null;


	/**
	 * Runs when a download ends: state 0 is success, -1 is a connection error, and any other value
	 * is another HTTP error. The request is removed from the loader before the view check, so it
	 * is dropped even after the view is gone.
	 */
	@Override
	public final void onComplete(final int state, final String url, final Bundle args) {
		// 画像のダウンロードリクエストを削除します．
		imageLoader.remove(url);

		// getView is null once the view has been destroyed, so no views are touched then.
		final View v = getView();
		if (v == null) {
			return;
		}
		final View imageLayout = v.findViewById(R.id.imageLayout);
		switch (state) {
		case -1:
			showMessageDialog(R.string.http_error_connect, null);
			imageLayout.setVisibility(View.GONE);
			break;
		case 0:
			final View progressImage = v.findViewById(R.id.progressImage);
			progressImage.setVisibility(View.GONE);

			final ImageView image = (ImageView)v.findViewById(R.id.image);
			// On success the bitmap can still be null if decoding in onDownloaded returned null.
			// The image view is then shown empty, with no animation.
			if (bitmap != null) {
				image.setImageBitmap(bitmap);

				// イメージを表示します．
				final AnimatorSet animator =
						(AnimatorSet)AnimatorInflater.loadAnimator(
								requireContext(), R.animator.image_fade_in);
				animator.setTarget(image);
				animator.start();
			}
			image.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.VISIBLE);
			break;
		default:
			showMessageDialog(R.string.http_error_other, null);
			imageLayout.setVisibility(View.GONE);
			break;
		}
	}


	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// 画像をダウンロード中の場合, それをキャンセルします．
		imageLoader.cancelAll();

		// イメージをクリアします．
		if (bitmap != null) {
			// Recycling frees the pixel memory at once. Nulling the field makes onCreateView start
			// a new download instead of using a recycled bitmap.
			bitmap.recycle();
			bitmap = null;
		}
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View v = inflater.inflate(
				R.layout.fragment_info_detail, container, false);

		// アクティビティのアプリケーションタイトルを更新します．
		setShopTitle(R.string.app_bar_title_info);
		setShopNavigationEnabled(true);
		setShopNavigationIcon(R.drawable.ic_ico_close);

		// 呼び出し元がお知らせリストの場合, 戻るアイコンを表示します．
		if (getArguments() != null
				&& InfoListFragment.class.getName().equals(
						getArguments().getString("KEY_PARAM_PARENT"))) {
			// The close icon set just above is swapped for a left arrow only when KEY_PARAM_PARENT
			// names InfoListFragment.
			setShopNavigationIcon(R.drawable.ic_ico_arrow_left);
		}

		// 引数からお知らせ項目を取得します．
		final NewsRecord record = getArguments() != null
				? (NewsRecord)getArguments().getSerializable(
						"KEY_PARAM_INFO_ITEM") : null;
		if (record != null) {
			// 画像をセットします．ダウンロード済みの場合, それを
			// セットします．ダウンロードされていない場合，遅延読み込みします．
			final ImageView image = (ImageView)v.findViewById(R.id.image);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				final View progressImage = v.findViewById(R.id.progressImage);
				final String path = record.note;
				// A null or empty note means the record has no image, so the whole image area is
				// hidden and no request is made.
				if (TextUtils.isEmpty(path)) {
					setViewVisibility(v.findViewById(R.id.imageLayout), View.GONE);
				} else {
					progressImage.setVisibility(View.VISIBLE);

					// The download goes to the directory from ImageKeys. Passing this fragment as
					// callback routes onDownloaded, onComplete and onCancel for the request back
					// here.
					final String url = ImageKeys.getContentsDirectory(
							requireContext(), 3);

					// ImageDownloader に画像のダウンロードリクエストを登録します．
					imageLoader.download(requireContext(), path,
							url, null, this);
				}
			}

			// 日付をセットします．
			final TextView date = (TextView)v.findViewById(R.id.date);
			date.setText(record.formatDate());

			// タイトルをセットします．
			final TextView title = (TextView)v.findViewById(R.id.title);
			title.setText(record.title);

			// メッセージをセットします．
			final TextView message = (TextView)v.findViewById(R.id.message);
			message.setText(record.subtitle);
		}

		return v;
	}

	/**
	 * Required by DownloadCallback; nothing happens after a download here.
	 */
	@Override
	public final void onAfterDownloaded() {
	}

	@Override
	public final void onCancel(final String url) {
		// 画像のダウンロードリクエストをキャンセルします．
		imageLoader.cancel(url);

		final View v = getView();
		if (v == null) {
			return;
		}
		// A cancelled download hides the image area, but only while the view still exists.
		v.findViewById(R.id.imageLayout).setVisibility(View.GONE);
	}

	@Override
	public final void onDownloaded(final String url, final String path,
			final Bundle args) {
		// 画像が表示されている場合, それをクリアします．
		if (bitmap != null) {
			// The previous bitmap is recycled before being replaced, so at most one decoded image
			// is held.
			bitmap.recycle();
			bitmap = null;
		}

		// The result may be null; onComplete checks for that before showing it.
		bitmap = BitmapUtils.decodeScaledBitmapFromFile(requireContext(), url);
	}
}
