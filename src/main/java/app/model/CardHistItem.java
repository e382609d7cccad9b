/*
 * Wraps one card transaction as a list row, resolving its deal code once at construction into a
 * DealType that carries the label resource, whether the shop name and amount are shown, and the
 * amount's sign. A code outside the eighteen listed constants, a null code or a null entity leaves
 * dealType null.
 */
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
        // 名前・店舗表示・符号は、各取引コードで画面が読む金額項目(CardHistFragment)に合わせる
        CHARGE("4002", R.string.deal_code_4002, true, true, 1),                 // depositValue
        /**
         * Five constants hide the shop name: both bonus codes, lapse, coupon and balance transfer;
         * every constant has hasAmount true.
         */
        BONUS("4003", R.string.deal_code_4003, false, true, 1),                 // issueBonusValue
        CHARGE_CANCEL("4004", R.string.deal_code_4004, true, true, 2),          // depositCancelValue
        POINT_PAYMENT("4005", R.string.deal_code_4005, true, true, 2),          // issuePointValue - paidValue
        RETURN("4006", R.string.deal_code_4006, true, true, 1),                 // sendbackValue
        PAYMENT("4012", R.string.deal_code_4012, true, true, 2),                // paidValue
        PAYMENT_4015("4015", R.string.deal_code_4015, true, true, 2),           // paidValue
        PAYMENT_CANCEL("4022", R.string.deal_code_4022, true, true, 1),         // paidCancelValue
        POINT_PAID("4023", R.string.deal_code_4023, true, true, 2),             // paidPointValue
        /**
         * Codes 4801 to 4806 repeat the flags and sign of CHARGE, PAYMENT, BONUS, CHARGE_CANCEL,
         * POINT_PAYMENT and RETURN, in that order.
         */
        CHARGE_4801("4801", R.string.deal_code_4801, true, true, 1),            // depositValue
        PAYMENT_4802("4802", R.string.deal_code_4802, true, true, 2),           // paidValue
        BONUS_4803("4803", R.string.deal_code_4803, false, true, 1),            // issueBonusValue
        CHARGE_CANCEL_4804("4804", R.string.deal_code_4804, true, true, 2),     // depositCancelValue
        POINT_PAYMENT_4805("4805", R.string.deal_code_4805, true, true, 2),     // issuePointValue - paidValue
        RETURN_4806("4806", R.string.deal_code_4806, true, true, 1),            // sendbackValue
        LAPSE("4807", R.string.deal_code_4807, false, true, 2),                 // lapse*Value
        COUPON("4809", R.string.deal_code_4809, false, true, 1),                // couponBonusValue
        BALANCE_TRANSFER("9807", R.string.deal_code_9807, false, true, 1);      // deposit + couponBonus + paid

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
            // Codes are unique across the constants, so the scan finds at most one; of("4807")
            // returns LAPSE, which shows no shop name and has sign 2.
            for (DealType type : values()) {
                if (TextUtils.equals(type.code, code)) {
                    return type;
                }
            }
            // Any unlisted code falls through to here, and so does null because no constant's code
            // is null.
            return null;
        }
    }

    /**
     * Stored for the row's consumers; nothing in this class reads it.
     */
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
        // Resolved once, so a later change to entity.dealCode leaves dealType as it was.
        this.dealType = (entity != null) ? DealType.of(entity.dealCode) : null;
    }
}
