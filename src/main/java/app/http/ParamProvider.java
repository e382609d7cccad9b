package app.http;

/**
 * 店舗一覧(SHOP_LIST)の検索条件を返す
 */
public interface ParamProvider {

    /**
     * 検索条件を返す
     * @return 検索条件(nullの場合は条件なし)
     */
    ShopListCondition getParams();
}
