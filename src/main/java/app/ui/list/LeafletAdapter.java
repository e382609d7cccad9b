/*
 * Binds leaflet rows, each with a period, a title and an image, into a RecyclerView, and takes
 * bitmaps by URL from the hosting LeafletFragment's bitmaps map. A missing bitmap is requested
 * from the fragment at imageWidth once that width is known. Until then the URL goes into
 * pendingUrls and a LeafletSizeListener is attached to the image view. A row stays invisible until
 * its image is present and fades in the first time it appears; markLoaded redraws a row once its
 * image has arrived.
 */
package app.ui.list;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.view.LeafletImageView;

import app.ui.LeafletFragment;

/**
 * チラシのアダプター
 */
public final class LeafletAdapter extends RecyclerView.Adapter {

    /** リスナ */
    public final LeafletListener listener;
    /** コンテキスト */
    public final Context context;
    /** インフレータ */
    public final LayoutInflater inflater;
    /** 画像サイズが決まるまでリクエストを保留した画像URL */
    public final HashSet pendingUrls = new HashSet<>();
    /** データ一覧 */
    public List<LeafletItem> items;
    /** 画像のサイズ */
    public int imageWidth;

    /**
     * リスナ
     */
    public interface LeafletListener {
    }

    /**
     * コンストラクタ
     */
    public LeafletAdapter(Context context,
                          List<LeafletItem> items,
                          LeafletListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeafletViewHolder(this.inflater.inflate(R.layout.item_leaflet, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LeafletViewHolder vh = (LeafletViewHolder) holder;
        LeafletItem item = this.getItem(position);
        if (item == null) return;

        vh.periodView.setText(item.period);
        vh.titleView.setText(item.title);

        // 画像
        LeafletImageView iv = vh.imageView;
        // The listener must be a LeafletFragment; its bitmaps map is keyed by image URL.
        Bitmap image = (Bitmap) ((LeafletFragment) this.listener).bitmaps.get(item.imageUrl);
        if (image == null) { // キャッシュに存在しなければダウンロードする
            // imageWidth starts at 0, so early binds take the pending branch. The set keeps one
            // entry per URL however often a row is bound.
            if (this.imageWidth > 0) {
                ((LeafletFragment) this.listener).requestImage(item.imageUrl, this.imageWidth);
            } else {
                this.pendingUrls.add(item.imageUrl);
                iv.setOnSizeChangedListener(new LeafletSizeListener(LeafletAdapter.this));
            }
        }
        // loaded still holds the result of the previous bind, so the fade runs only on the bind
        // where the image first becomes available, not on every redraw.
        boolean needAnim = !item.loaded;
        iv.setImageBitmap(image);
        if(image != null && needAnim) {
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.animator.image_fade_in);
            anim.setTarget(iv);
            anim.start();
        }
        // The flag is kept on the item rather than on the view, so a recycled view showing another
        // item does not inherit it.
        item.loaded = (image != null);

        if (item.loaded) {
            vh.itemView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the row but keeps its space in the layout, so the list does not
            // shift when the image arrives.
            vh.itemView.setVisibility(View.INVISIBLE);
        }

        // The click listener goes on the card view, not on the whole row.
        vh.cardView.setOnClickListener(new LeafletClickListener(LeafletAdapter.this, vh));
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * 位置に対応するアイテムを取得する
     *
     * @param pos 位置
     * @return 位置に対応するアイテム
     */
    public final LeafletItem getItem(int pos) {
        if (this.items == null || pos < 0 || pos >= this.items.size()) return null;
        return this.items.get(pos);
    }

    /**
     * 画像を取得できた位置のセルを再描画する
     */
    public final void markLoaded(int pos) {
        // Redraws one row so that its bind picks up the bitmap from the fragment's map; pos must
        // be the item's index in items.
        this.notifyItemChanged(pos);
    }

    /**
     * チラシ
     */
    public static final class LeafletItem {

        public final String period;
        public final String title;
        public final String imageUrl;
        /**
         * Starts false and is set by onBindViewHolder to whether the image was shown on the last
         * bind.
         */
        public boolean loaded;

        /**
         * コンストラクタ
         *
         * @param period   期間
         * @param title    タイトル
         * @param imageUrl 画像URL
         */
        public LeafletItem(String period, String title, String imageUrl) {
            this.period = period;
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * チラシのビューホルダ
     */
    public final class LeafletViewHolder extends RecyclerView.ViewHolder {

        public final TextView periodView;
        public final TextView titleView;
        public final LeafletImageView imageView;
        public final CardView cardView;

        public LeafletViewHolder(View view) {
            super(view);
            this.periodView = (TextView) view.findViewById(R.id.period);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.imageView = (LeafletImageView) view.findViewById(R.id.image);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
        }
    }
}
