package app.http;

/**
 * 周辺店舗検索(SHOP_SEARCH)の検索条件<br>
 * 実装クラス(ShopMapQuery)へキャストして使う。
 */
public interface SearchCondition {
}
