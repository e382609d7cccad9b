package app.ui;

import app.http.ShopListCondition;
import app.http.ParamProvider;

import java.util.HashSet;

public final class CardMergeParamsFactory implements ParamProvider {
    public final ShopDetailFragment host;

    public CardMergeParamsFactory(ShopDetailFragment fragment) {
        this.host = fragment;
    }

    /**
     * Fills and returns the host's own requestState object rather than a new one, overwriting its
     * type and target ids on each call. The id set holds only this shop's updatedAt.
     */
    @Override
    public final ShopListCondition getParams() {
        final HashSet<Long> shopUpdatedAt = new HashSet<>();
        shopUpdatedAt.add(host.shop.updatedAt);
        final ShopListCondition params = host.requestState;
        params.searchType = 4;
        params.targetIds = shopUpdatedAt;
        return params;
    }
}
