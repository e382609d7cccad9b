package app.ui;

import app.http.ShopListCondition;
import app.http.ParamProvider;

import java.util.HashSet;

public final class ShopReloadParamsFactory implements ParamProvider {
    public final ShopDetailFragment host;

    public ShopReloadParamsFactory(ShopDetailFragment fragment) {
        this.host = fragment;
    }

    /**
     * Fills and returns the host's own requestState object rather than a new one, overwriting its
     * type and target ids on each call. The id set holds only this shop's id.
     */
    @Override
    public final ShopListCondition getParams() {
        final HashSet<Long> shopUpdatedAt = new HashSet<>();
        shopUpdatedAt.add(host.shop.shopId);
        final ShopListCondition params = host.requestState;
        params.searchType = 4;
        params.targetIds = shopUpdatedAt;
        return params;
    }
}
