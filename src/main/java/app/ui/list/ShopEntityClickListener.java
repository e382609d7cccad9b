/*
 * Opens the shop detail screen for a tapped title row and passes the Place at the same position in
 * the hosting ShopFavoriteFragment's favorites.
 */
package app.ui.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.model.Place;
import app.ui.ShopDetailFragment;
import app.ui.ShopFavoriteFragment;

/**
 * 店舗一覧のクリックリスナ
 */
public final class ShopEntityClickListener implements View.OnClickListener {

    /** アダプター */
    public final TitleAdapter adapter;
    /** ビューホルダ */
    public final TitleAdapter.TitleViewHolder holder;

    /**
     * コンストラクタ
     */
    public ShopEntityClickListener(TitleAdapter adapter,
                                   TitleAdapter.TitleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // 店舗詳細
        int pos = this.holder.getAdapterPosition();
        // The adapter's listener must be a ShopFavoriteFragment, or this cast throws.
        ShopFavoriteFragment fragment = (ShopFavoriteFragment) adapter.listener;
        ArrayList<Place> shops = fragment.favorites;
        if (shops == null) return;
        // The position is checked against favorites, not against the adapter's items, so a -1 from
        // an unbound holder or a shorter list ends the click.
        if (pos < 0 || pos >= shops.size()) return;

        Place place = shops.get(pos);
        Fragment detail = new ShopDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_PARAM_SHOP_ENTITY", place);
        detail.setArguments(bundle);
        fragment.showFragment(detail);
    }
}
