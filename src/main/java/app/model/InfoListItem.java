/*
 * Wraps one news record, or null for a "more" row, as a list row tagged by kind.
 */
package app.model;

import android.content.Context;

/**
 * お知らせ一覧の1行
 */
public final class InfoListItem {

    /**
     * 通常のお知らせ
     */
    public static final int KIND_INFO = 1;

    /**
     * 「もっと見る」の行
     */
    public static final int KIND_MORE = 2;

    public final Context context;

    /**
     * 行の種類(1:お知らせ、2:もっと見る)
     */
    public int kind = KIND_INFO;

    /**
     * お知らせ(もっと見るの行はnull)
     */
    public final NewsRecord record;

    /**
     * kind is not set here, so a more row must assign KIND_MORE afterwards.
     */
    public InfoListItem(Context context, NewsRecord record) {
        this.context = context;
        this.record = record;
    }
}
