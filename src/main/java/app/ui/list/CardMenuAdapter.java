/*
 * Shows a list of card menu rows in a RecyclerView, each with a label and an arrow icon. The
 * constructor keeps the caller's list as given, and getItemCount and getItem read it with null and
 * range checks. Each bind fills a recycled row from getItem and attaches a fresh
 * CardMenuClickListener holding this adapter and the holder. That listener looks the row up again
 * by its current adapter position and casts listener to CardFragment to act.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;

import app.ui.CardFragment;

/**
 * カードメニューのアダプター
 */
public final class CardMenuAdapter extends RecyclerView.Adapter {

    /** リスナ */
    public final CardMenuListener listener;
    /** メニューアイテム一覧 */
    public final List<CardMenuItem> items;
    /** インフレータ */
    public final LayoutInflater inflater;

    /**
     * リスナー
     */
    public interface CardMenuListener {
    }

    /**
     * コンストラクタ
     */
    public CardMenuAdapter(Context context,
                           List<CardMenuItem> items,
                           CardMenuListener listener) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent
        // still supplies the layout parameters.
        return new CardMenuViewHolder(this.inflater.inflate(R.layout.item_card_menu, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardMenuViewHolder menuHolder = (CardMenuViewHolder) holder;
        // Either view is null when the inflated layout lacks its id, and the row is then left
        // unbound.
        if (menuHolder.titleView == null || menuHolder.arrowView == null) return;

        CardMenuItem item = this.getItem(position);
        // A position outside the list gives null from getItem, and the row keeps whatever a
        // previous bind left on it.
        if (item == null) return;

        menuHolder.titleView.setText(item.label);
        // Only UPDATE_BALANCE rows hide the arrow; other kinds show it again, as a recycled row
        // may have hidden it.
        menuHolder.arrowView.setVisibility(View.VISIBLE);
        if (item.kind == CardFragment.CardMenu.UPDATE_BALANCE) {
            menuHolder.arrowView.setVisibility(View.GONE);
        }
        // The listener stores the holder rather than the position, so a click resolves the row's
        // position at click time even after items shift.
        menuHolder.itemView.setOnClickListener(new CardMenuClickListener(CardMenuAdapter.this, menuHolder));
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * 位置に対応するアイテムを取得する
     *
     * @param pos 位置
     * @return 位置に対応するアイテム
     */
    public final CardMenuItem getItem(int pos) {
        // Returns null for a null list or any position outside 0..size-1, including the -1 that
        // getAdapterPosition gives for an unbound holder.
        if (this.items == null || pos < 0 || pos >= this.items.size()) return null;
        return this.items.get(pos);
    }

    /**
     * 表示用のメニューアイテム
     */
    public static final class CardMenuItem {

        /**
         * The kind decides both the arrow's visibility on bind and the action taken on click.
         */
        public final CardFragment.CardMenu kind;
        public final String label;

        /**
         * コンストラクタ
         *
         * @param kind  メニュー種別
         * @param label メニュー名
         */
        public CardMenuItem(CardFragment.CardMenu kind, String label) {
            this.kind = kind;
            this.label = label;
        }
    }

    /**
     * カードメニューのビューホルダ
     */
    public final class CardMenuViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final ImageView arrowView;

        public CardMenuViewHolder(View view) {
            super(view);
            // findViewById returns null if the layout lacks the id, and onBindViewHolder checks
            // both fields for that.
            this.titleView = (TextView) view.findViewById(R.id.itemTitle);
            this.arrowView = (ImageView) view.findViewById(R.id.arrow);
        }
    }
}
