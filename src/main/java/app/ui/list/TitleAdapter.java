/*
 * Shows a list of plain title rows in a RecyclerView and sends taps to ShopEntityClickListener.
 * The list is kept as given. Binding reads it by position and attaches a new click listener each
 * time. That listener casts the adapter's listener to ShopFavoriteFragment and looks the shop up
 * by the same position in that fragment's favorites, so the titles must be in the same order as
 * those favorites.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * タイトル一覧のアダプター
 */
public final class TitleAdapter extends RecyclerView.Adapter {

    /** リスナ */
    public final TitleListener listener;
    /** インフレータ */
    public final LayoutInflater inflater;
    /** データ一覧 */
    public List<TitleItem> items;

    /**
     * リスナー
     */
    public interface TitleListener {
    }

    /**
     * コンストラクタ
     */
    public TitleAdapter(Context context,
                        List<TitleItem> items,
                        TitleListener listener) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(this.inflater.inflate(R.layout.item_title_view, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder th = (TitleViewHolder) holder;
        // Without a title view the row is left as inflated and gets no click listener.
        if (th.titleView == null) return;

        TitleItem titleItem;
        // A null list, or a position at or past the end, leaves the row unbound.
        if (this.items != null && position < this.items.size()) {
            titleItem = this.items.get(position);
        } else {
            titleItem = null;
        }
        if (titleItem == null) return;

        th.titleView.setText(titleItem.title);
        // The listener keeps the holder, so the position is read when the row is tapped.
        th.itemView.setOnClickListener(new ShopEntityClickListener(TitleAdapter.this, th));

    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * 表示用のタイトルアイテム
     */
    public static final class TitleItem {

        public final String title;

        /**
         * コンストラクタ
         *
         * @param title タイトル
         */
        public TitleItem(String title) {
            this.title = title;
        }
    }

    /**
     * タイトルのビューホルダ
     */
    public final class TitleViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.itemTitle);
        }
    }
}
