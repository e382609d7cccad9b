/*
 * Turns a list of notice entries into display rows and binds them into a RecyclerView; a row is
 * either a notice with date, title and image, or a "more" row. setItems copies each InfoListItem
 * into an InfoDetailItem, takes date, title and image URL from its record, and replaces the whole
 * list. Binding looks up images by URL in the hosting InfoListFragment's cache. On a miss it asks
 * the fragment's imageLoader to download, with the fragment as callback, so the image can show on
 * a later bind. Clicks go to InfoDetailClickListener, which reads the current position and acts on
 * the fragment's own notice list.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;

import app.model.InfoListItem;
import app.ui.InfoListFragment;
import app.util.ImageKeys;

/**
 * お知らせ詳細のアダプター
 */
public final class InfoDetailAdapter extends RecyclerView.Adapter {

    /** リスナ */
    public final InfoDetailListener listener;
    /** インフレータ */
    public final LayoutInflater inflater;
    /** データ一覧 */
    public ArrayList<InfoDetailItem> items;

    /**
     * リスナー
     */
    public interface InfoDetailListener {
    }

    /**
     * コンストラクタ
     */
    public InfoDetailAdapter(Context context,
                             List<InfoListItem> items,
                             InfoDetailListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Builds the display list from the entities; the given list itself is not kept, only
        // copied into new rows.
        this.setItems(items);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoDetailViewHolder(this.inflater.inflate(R.layout.item_info_detail, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoDetailViewHolder vh = (InfoDetailViewHolder) holder;
        InfoDetailItem item = this.getItem(position);
        if (item == null) return;

        // A more row hides the content block and shows only the load-more layout. Both
        // visibilities are set on each bind because views are recycled between the two kinds.
        if (item.kind == InfoListItem.KIND_MORE) {
            vh.contentsLayout.setVisibility(View.GONE);
            vh.moreLayout.setVisibility(View.VISIBLE);
        } else {
            vh.contentsLayout.setVisibility(View.VISIBLE);
            vh.moreLayout.setVisibility(View.GONE);

            if (vh.dateView != null) {
                vh.dateView.setText(item.date);
            }

            if (vh.titleView != null) {
                vh.titleView.setText(item.title);
            }

            // 画像
            ImageView iv = vh.imageView;
            // The listener must be an InfoListFragment, which owns the image cache and the loader
            // used below.
            InfoListFragment fragment = (InfoListFragment) this.listener;
            Bitmap image;
            // An empty URL skips the cache and leaves image null, and it also prevents any
            // download.
            if (TextUtils.isEmpty(item.imageUrl)) {
                image = null;
            } else {
                image = (Bitmap) fragment.imageCache.get(item.imageUrl);
            }
            if (image == null) { // キャッシュに存在しなければダウンロードする
                // Width and height come from the view's layout params, so they may be the
                // MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes.
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                int w = params.width;
                int h = params.height;
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH", w);
                    bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT", h);
                    String savePath = ImageKeys.getContentsDirectory(fragment.requireContext(), 4);
                    // The fragment is passed as the callback. Every bind that still misses the
                    // cache requests the download again.
                    fragment.imageLoader.download(fragment.requireContext(), item.imageUrl, savePath, bundle, fragment);
                }
            }
            // Setting null clears a bitmap that a recycled view may still show from another row.
            iv.setImageBitmap(image);
        }
        vh.itemView.setOnClickListener(new InfoDetailClickListener(InfoDetailAdapter.this, vh));
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * 一覧を再描画する
     */
    public final void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * 位置に対応するアイテムを取得する
     *
     * @param pos 位置
     * @return 位置に対応するアイテム
     */
    public final InfoDetailItem getItem(int pos) {
        // Returns null for a null list or a position outside the list, such as the -1 from an
        // unbound holder.
        if (this.items == null || pos < 0 || pos >= this.items.size()) return null;
        return this.items.get(pos);
    }

    /**
     * データ一覧を設定する
     *
     * @param entities お知らせ一覧
     */
    public final void setItems(List<InfoListItem> entities) {
        // A fresh list replaces the old one, so rows from an earlier call are dropped. entities
        // must not be null, since the loop reads it directly.
        this.items = new ArrayList<>();
        for (InfoListItem item : entities) {
            String imageUrl = null;
            // A row without a record, such as a more row, gets an empty date and title and a null
            // image URL.
            if (item.record != null) {
                imageUrl = item.record.source;
            }
            InfoDetailItem infoDetailItem = new InfoDetailItem(item.kind,
                    item.record != null ? item.record.formatDate() : "",
                    item.record != null ? item.record.title : "",
                    imageUrl);
            this.items.add(infoDetailItem);
        }

        // The whole list is redrawn, because any number of rows may have changed.
        this.notifyDataSetChanged();
    }

    /**
     * 表示用のお知らせアイテム
     */
    public static final class InfoDetailItem {

        public final int kind;
        public final String date;
        public final String title;
        public final String imageUrl;

        /**
         * コンストラクタ
         *
         * @param kind     表示アイテムの種類
         * @param date     日付
         * @param title    タイトル
         * @param imageUrl 画像URL
         */
        public InfoDetailItem(int kind, String date, String title, String imageUrl) {
            this.kind = kind;
            this.date = date;
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * お知らせのビューホルダ
     */
    public final class InfoDetailViewHolder extends RecyclerView.ViewHolder {

        public final TextView dateView;
        public final TextView titleView;
        public final ImageView imageView;
        public final LinearLayout contentsLayout;
        public final LinearLayout moreLayout;

        public InfoDetailViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(R.id.date);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.contentsLayout = (LinearLayout) view.findViewById(R.id.contents);
            this.moreLayout = (LinearLayout) view.findViewById(R.id.more);
        }
    }
}
