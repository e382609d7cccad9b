/*
 * Wraps one point history record as a list row, resolving its deal code once at construction into
 * a DealType whose label resource, visibility flags and sign tell the screen how to show it. An
 * unknown or null code, or a null record, leaves dealType null.
 */
package app.item;

import android.content.Context;
import android.text.TextUtils;

import app.model.PointHistoryRecord;
import jp.co.kobebussan.android.gyomuca.R;

/**
 * ポイント履歴一覧の1行
 */
public final class HistoryItem {

    /**
     * ポイント取引の種類(取引コードごとの表示設定)
     */
    public enum DealType {
        // カード取引履歴とは別の意味: 符号は画面が読むポイント項目(PointHistoryFragment)に合わせる
        POINT_ISSUE("4022", R.string.point_deal_code_4022, true, true, 1),         // issuePoint
        POINT_USE("4003", R.string.point_deal_code_4003, true, true, 2),           // paidPoint
        BONUS_POINT_ISSUE("4004", R.string.point_deal_code_4004, true, true, 1),   // issuePoint
        POINT_EXCHANGE("4005", R.string.point_deal_code_4005, true, true, 2);      // paidPoint

        /**
         * 取引コード
         */
        public final String code;

        /**
         * 取引名の文字列リソース
         */
        public final int nameResId;

        /**
         * 店舗名を表示するか
         */
        public final boolean showsShopName;

        /**
         * ポイントを表示するか
         */
        public final boolean showsPoint;

        /**
         * ポイントの向き(1:プラス、2:マイナス)
         */
        public final int sign;

        DealType(String code, int nameResId, boolean showsShopName, boolean showsPoint, int sign) {
            this.code = code;
            this.nameResId = nameResId;
            this.showsShopName = showsShopName;
            this.showsPoint = showsPoint;
            this.sign = sign;
        }

        /**
         * 取引コードから種類を返す
         * @param code 取引コード
         * @return 種類(不明な場合はnull)
         */
        public static DealType of(String code) {
            // Linear scan over four constants whose codes are unique, so at most one matches; for
            // example of("4005") gives POINT_EXCHANGE with sign 2.
            for (DealType type : values()) {
                if (TextUtils.equals(type.code, code)) {
                    return type;
                }
            }
            // Reached for any unlisted code and for null, since no constant has a null code.
            return null;
        }
    }

    /**
     * Stored for the row's consumers; nothing in this class reads it.
     */
    public final Context context;

    /**
     * ポイント履歴
     */
    public final PointHistoryRecord record;

    /**
     * 取引の種類(不明な取引コードはnull)
     */
    public final DealType dealType;

    public HistoryItem(Context context, PointHistoryRecord record) {
        this.context = context;
        this.record = record;
        // Computed once, so changing record.dealCode later does not update dealType.
        this.dealType = (record != null) ? DealType.of(record.dealCode) : null;
    }
}
