/*
 * Immutable pair of a Context and a Place, one per row of the shop list; the constructor stores
 * both references as given.
 */
package listitem;

import android.content.Context;

import app.model.Place;

/**
 * 店舗一覧の1行
 */
public final class ShopListItem {

    public final Context context;

    /**
     * 店舗
     */
    public final Place place;

    public ShopListItem(Context context, Place place) {
        this.context = context;
        this.place = place;
    }
}
