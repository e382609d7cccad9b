package app.data;

public final class FavoriteShopParams extends BaseRecord {

    public final long value;

    public FavoriteShopParams(String name, long value) {
        // The name argument is stored in label; code is fixed.
        super("00008138", name);
        this.value = value;
    }
}
