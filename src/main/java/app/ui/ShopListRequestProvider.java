package app.ui;

import app.http.ShopListCondition;
import app.http.ParamProvider;

public final class ShopListRequestProvider implements ParamProvider {

    public final ShopListFragment parent;

    public ShopListRequestProvider(ShopListFragment parent) {
        this.parent = parent;
    }

    /**
     * Sets type 1 and the current category on the parent's own ShopListCondition, then returns that same
     * instance.
     */
    @Override
    public final ShopListCondition getParams() {
        parent.requestConfig.searchType = 1;
        parent.requestConfig.categoryId = parent.shopCategory;
        return parent.requestConfig;
    }
}
