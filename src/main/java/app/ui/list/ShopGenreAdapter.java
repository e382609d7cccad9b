/*
 * Shows a row of genre icons on the shop detail screen and opens each genre's detail link when it
 * is tapped. Icons come by image URL from the hosting ShopActivity's logoBitmaps map. On a miss,
 * and only while the ShopDetailFragment's load state is not suspended, a download starts with the
 * fragment as callback, and markLoaded later redraws that position. Each bind also attaches a
 * GenreLinkClickListener that carries the item's detail URL.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

import app.ui.ShopDetailFragment;
import app.util.ImageKeys;

/**
 * 店舗詳細 ジャンルアイコン アダプター
 */
public final class ShopGenreAdapter extends RecyclerView.Adapter {

    /** リスナ */
    public final ShopGenreListener listener;
    /** データ一覧 */
    public final List<ShopGenreItem> items;
    /** インフレータ */
    public final LayoutInflater inflater;

    /**
     * リスナー
     */
    public interface ShopGenreListener {
    }

    /**
     * コンストラクタ
     */
    public ShopGenreAdapter(Context context,
                            List<ShopGenreItem> items,
                            ShopGenreListener listener) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopGenreViewHolder(this.inflater.inflate(R.layout.item_shop_genre, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShopGenreViewHolder genreHolder = (ShopGenreViewHolder) holder;
        // Stays null unless the activity's cache holds the icon.
        Bitmap image = null;
        ShopGenreItem item;
        // A null list, or a position at or past the end, leaves the row unbound.
        if (this.items != null && position < this.items.size()) {
            item = this.items.get(position);
        } else {
            item = null;
        }
        if (item == null) return;

        // アイコン
        ImageView iconView = genreHolder.iconView;
        // The listener must be a ShopDetailFragment. When its activity is missing or is not a
        // ShopActivity, there is no cache to read and image stays null.
        FragmentActivity activity = ((ShopDetailFragment) this.listener).getActivity();
        if (activity instanceof ShopActivity) {
            ShopActivity shopActivity = (ShopActivity) activity;
            // Locks the activity instance; other code reading or writing logoBitmaps must lock the
            // same object for this to serialize access.
            synchronized (shopActivity) {
                image = (Bitmap) shopActivity.logoBitmaps.get(item.imageUrl);
            }
        }
        if (image == null) { // キャッシュに存在しなければダウンロードする
            ShopDetailFragment fragment = (ShopDetailFragment) this.listener;
            // A download is requested only while loading is not suspended.
            if (!fragment.getLoadState().isSuspended()) {
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_TYPE", 1);
                String savePath = ImageKeys.getContentsDirectory(fragment.requireContext(), 20);
                // Each bind that still misses the cache requests the icon again, and the fragment
                // receives the result as callback.
                fragment.imageDownloader.download(fragment.requireContext(), item.imageUrl, savePath, bundle, fragment);
            }
        }
        // A null image clears any icon left on a recycled view until the download finishes.
        iconView.setImageBitmap(image);

        // クリックイベント
        // Enabled again on every bind, whatever state the recycled view was in.
        genreHolder.itemView.setEnabled(true);
        // The item's detail URL is the string handed to openLink on click.
        genreHolder.itemView.setOnClickListener(new GenreLinkClickListener(ShopGenreAdapter.this, item.detailUrl));
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * 画像を取得できた位置のセルを再描画する
     */
    public final void markLoaded(int pos) {
        // Redraws one position so its bind reads the icon that is now in logoBitmaps.
        this.notifyItemChanged(pos);
    }

    /**
     * ジャンル
     */
    public static final class ShopGenreItem {

        /** URL */
        public final String imageUrl;
        /** 選択時に渡す文字列 */
        public final String detailUrl;

        /**
         * コンストラクタ
         */
        public ShopGenreItem(String imageUrl, String detailUrl) {
            this.imageUrl = imageUrl;
            this.detailUrl = detailUrl;
        }
    }

    /**
     * ジャンルのビューホルダ
     */
    public final class ShopGenreViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public ShopGenreViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
