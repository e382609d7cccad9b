/*
 * Plain serializable holder for one card transaction, with a deal code, shop name, time in
 * milliseconds and many amount fields; CardHistItem resolves its dealCode to a DealType.
 */
package app.model;

import java.io.Serializable;

/**
 * カード取引履歴1件(card/history の1行)
 */
public final class CardHistEntity implements Serializable {

    /**
     * 取引コード
     */
    public String dealCode = null;

    /**
     * 店舗名
     */
    public String shopName = "";

    /**
     * 取引日時(ミリ秒)
     */
    public long dealDate = 0L;

    // 金額(取引コードごとに表示する項目が異なる)
    public int balance = 0;
    /**
     * Each amount starts at 0, so an amount never assigned cannot be told apart from a real zero.
     */
    public int campaignBalance = 0;
    public int relativeBalance = 0;
    public int relativeCampaignBalance = 0;
    public int settledAmount = 0;
    public int returnBalance = 0;
    public int refundBalance = 0;
    public int refundCampaignBalance = 0;
    public int returnCampaignBalance = 0;
    public int returnCampaignRelativeBalance = 0;
    public int returnPointBalance = 0;
    public int returnOtherBalance = 0;
    public int immediateCampaignBalance = 0;
}
