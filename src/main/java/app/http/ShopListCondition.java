package app.http;

import java.io.Serializable;
import java.util.Set;

/**
 * 店舗一覧(SHOP_LIST)の検索条件
 */
public final class ShopListCondition implements Serializable {

    /**
     * 検索種別(1:カテゴリ、4:絞り込み)
     */
    public int searchType = 0;

    /**
     * カテゴリID(親カテゴリID)
     */
    public Long categoryId = null;

    /**
     * キーワード
     */
    public String keyword = null;

    /**
     * ジャンルID
     */
    public Set<Long> genreIds = null;

    /**
     * 支払方法ID
     */
    public Set<Long> paymentIds = null;

    /**
     * 店舗ID
     */
    public Set<Long> targetIds = null;
}
