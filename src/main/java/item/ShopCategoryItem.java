package item;

import android.content.Context;

import app.model.FlagRecord;

/**
 * 店舗カテゴリ一覧の1行
 */
public final class ShopCategoryItem {

    public final Context context;

    /**
     * カテゴリ
     */
    public final FlagRecord record;

    public ShopCategoryItem(Context context, FlagRecord record) {
        this.context = context;
        this.record = record;
    }
}
