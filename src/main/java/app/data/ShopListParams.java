/*
 * Shop list parameters built from a code, holding the given ShopListCondition by reference.
 */
package app.data;

import app.http.ShopListCondition;

public final class ShopListParams extends BaseRecord {

    public final ShopListCondition geo;

    public ShopListParams(ShopListCondition geo, String code) {
        super("00008138", code);
        this.geo = geo;
    }
}
