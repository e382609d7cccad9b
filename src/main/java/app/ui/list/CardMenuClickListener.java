/*
 * Turns a tap on a card menu row into an action on the hosting CardFragment: refreshing card data,
 * or opening the card history or point history screen.
 */
package app.ui.list;

import android.view.View;

import app.ui.CardFragment;
import app.ui.CardHistFragment;
import app.ui.PointHistoryFragment;

/**
 * カードメニューのクリックリスナ
 */
public final class CardMenuClickListener implements View.OnClickListener {

    /** アダプター */
    public final CardMenuAdapter adapter;
    /** ビューホルダ */
    public final CardMenuAdapter.CardMenuViewHolder holder;

    /**
     * コンストラクタ
     */
    public CardMenuClickListener(CardMenuAdapter adapter,
                                 CardMenuAdapter.CardMenuViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The position is read now rather than at bind time; a -1 from an unbound holder makes
        // getItem return null, and the click is ignored.
        int pos = this.holder.getAdapterPosition();
        CardMenuAdapter.CardMenuItem item = this.adapter.getItem(pos);
        if (item == null) return;

        // The adapter's listener must be a CardFragment, or this cast throws.
        CardFragment fragment = (CardFragment) this.adapter.listener;
        // メニュー種別の順序で処理を分ける
        int ordinal = item.kind.ordinal();
        // Branches follow the declaration order of CardMenu, so reordering that enum changes the
        // action; any other ordinal does nothing.
        if (ordinal == 0) {
            fragment.requestCardData(true);
        } else if (ordinal == 1) {
            fragment.showFragment(new CardHistFragment());
        } else if (ordinal == 2) {
            fragment.showFragment(new PointHistoryFragment());
        }
    }
}
