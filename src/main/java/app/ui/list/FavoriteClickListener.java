/*
 * Toggles a shop's membership in the parent fragment's selection when its row is tapped, then
 * redraws that row.
 */
package app.ui.list;

import android.view.View;

import app.ui.ShopListFragment;
import app.ui.ShopSelectParentFragment;

/**
 * お店一覧のクリックリスナ
 */
public final class FavoriteClickListener implements View.OnClickListener {

    /** アダプター */
    public final ShopMultiChoiceAdapter adapter;
    /** ビューホルダ */
    public final ShopMultiChoiceAdapter.ShopMultiChoiceHolder vh;

    /**
     * コンストラクタ
     */
    public FavoriteClickListener(ShopMultiChoiceAdapter adapter,
                                 ShopMultiChoiceAdapter.ShopMultiChoiceHolder vh) {
        this.adapter = adapter;
        this.vh = vh;
    }

    @Override
    public final void onClick(View v) {
        int pos = this.vh.getAdapterPosition();
        ShopMultiChoiceAdapter.ShopChoice shopChoiceItem = this.adapter.getShop(pos);

        // A null item ends the click with no toggle and no redraw.
        if (shopChoiceItem == null) return;

        // 選択状態を切り替える
        long id = shopChoiceItem.id;
        ShopListFragment fragment = (ShopListFragment) this.adapter.host;
        ShopSelectParentFragment parent = fragment.parentFragment;
        // With no parent fragment there is no selection to change, but the row is still redrawn
        // below.
        if (parent != null) {
            if (parent.selectedShops.contains(id)) {
                parent.selectedShops.remove(Long.valueOf(id));
            } else {
                parent.selectedShops.add(Long.valueOf(id));
            }
        }
        // Only this row is redrawn, through the fragment's shopAdapter, so it can show the new
        // selected state.
        fragment.shopAdapter.notifyItemChanged(pos);
    }
}
