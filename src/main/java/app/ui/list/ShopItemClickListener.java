/*
 * Sends a tap on a shop row to the adapter's ShopAdapterListener with the row's current position,
 * and drops it when that position no longer maps to a shop, such as -1 during removal.
 */
package app.ui.list;

import android.view.View;

public final class ShopItemClickListener implements View.OnClickListener {
    public final ShopAdapter adapter;
    public final ShopAdapter.ShopBaseHolder holder;

    public ShopItemClickListener(ShopAdapter adapter, ShopAdapter.ShopBaseHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = this.holder.getAdapterPosition();
        ShopAdapter.ShopItem shop = this.adapter.getShop(position);
        if (shop != null) {
            this.adapter.callback.onItemClicked(position);
        }
    }
}
