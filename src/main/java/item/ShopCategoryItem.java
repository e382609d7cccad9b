/*
 * Pairs a Context with one shop-category record for a single row of the category list; both final
 * fields are set once in the constructor.
 */
package item;

import android.content.Context;

import app.model.ShopCategoryRecord;

/**
 * 店舗カテゴリ一覧の1行
 */
public final class ShopCategoryItem {

    public final Context context;

    /**
     * カテゴリ
     */
    public final ShopCategoryRecord record;

    public ShopCategoryItem(Context context, ShopCategoryRecord record) {
        this.context = context;
        this.record = record;
    }
}
