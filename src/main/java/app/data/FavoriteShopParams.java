package app.data;

public final class FavoriteShopParams extends BaseRecord {

    public final long shopId;

    public FavoriteShopParams(String token, long shopId) {
        // The token is stored in label; code is fixed.
        super("00008138", token);
        this.shopId = shopId;
    }
}
