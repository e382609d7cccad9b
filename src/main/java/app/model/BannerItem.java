/*
 * Plain holder for one banner row; only bitmap is mutable, so it can be cleared after recycling
 * while context and url stay fixed.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * ホーム画面のバナー1件
 */
public final class BannerItem {

    public final Context context;

    /**
     * バナー画像(recycle後はnull)
     */
    public Bitmap bitmap;

    /**
     * タップ時に開くURL(nullの場合は開かない)
     */
    public final String url;

    public BannerItem(Context context, Bitmap bitmap, String url) {
        this.context = context;
        this.bitmap = bitmap;
        this.url = url;
    }
}
