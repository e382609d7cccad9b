package app.model;

import android.content.Context;
import android.text.TextUtils;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * カード取引履歴一覧の1行
 */
public final class CardHistItem {

    /**
     * 取引の種類(取引コードごとの表示設定)
     */
    public enum DealType {
        CHARGE("4002", R.string.deal_code_4002, true, true, 1),
        PAYMENT("4003", R.string.deal_code_4003, true, true, 2),
        CHARGE_CANCEL("4004", R.string.deal_code_4004, true, true, 2),
        PAYMENT_CANCEL("4005", R.string.deal_code_4005, true, true, 1),
        RETURN("4006", R.string.deal_code_4006, true, true, 1),
        BALANCE_TRANSFER("4012", R.string.deal_code_4012, false, true, 1),
        CARD_MERGE("4015", R.string.deal_code_4015, false, true, 2),
        BONUS("4022", R.string.deal_code_4022, false, true, 1),
        BONUS_CANCEL("4023", R.string.deal_code_4023, false, true, 2),
        POINT_ISSUE("4801", R.string.deal_code_4801, true, true, 1),
        POINT_USE("4802", R.string.deal_code_4802, true, true, 2),
        POINT_ISSUE_CANCEL("4803", R.string.deal_code_4803, true, true, 2),
        POINT_USE_CANCEL("4804", R.string.deal_code_4804, true, true, 1),
        POINT_TRANSFER("4805", R.string.deal_code_4805, false, true, 1),
        POINT_ADJUST("4806", R.string.deal_code_4806, false, true, 1),
        POINT_EXCHANGE("4807", R.string.deal_code_4807, false, true, 2),
        POINT_LAPSE("4809", R.string.deal_code_4809, false, true, 2),
        BALANCE_LAPSE("9807", R.string.deal_code_9807, false, true, 2);

        /**
         * 取引コード
         */
        public final String code;

        /**
         * 取引名の文字列リソース
         */
        public final int nameRes;

        /**
         * 店舗名を表示するか
         */
        public final boolean showShopName;

        /**
         * 金額を表示するか
         */
        public final boolean hasAmount;

        /**
         * 金額の向き(1:プラス、2:マイナス)
         */
        public final int sign;

        DealType(String code, int nameRes, boolean showShopName, boolean hasAmount, int sign) {
            this.code = code;
            this.nameRes = nameRes;
            this.showShopName = showShopName;
            this.hasAmount = hasAmount;
            this.sign = sign;
        }

        /**
         * 取引コードから種類を返す
         * @param code 取引コード
         * @return 種類(不明な場合はnull)
         */
        public static DealType of(String code) {
            for (DealType type : values()) {
                if (TextUtils.equals(type.code, code)) {
                    return type;
                }
            }
            return null;
        }
    }

    public final Context context;

    /**
     * 取引履歴
     */
    public final CardHistEntity entity;

    /**
     * 取引の種類(不明な取引コードはnull)
     */
    public final DealType dealType;

    public CardHistItem(Context context, CardHistEntity entity) {
        this.context = context;
        this.entity = entity;
        this.dealType = (entity != null) ? DealType.of(entity.dealCode) : null;
    }
}
