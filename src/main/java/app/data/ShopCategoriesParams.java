package app.data;

public final class ShopCategoriesParams extends BaseRecord {

    public final long timestamp;

    public ShopCategoriesParams(long timestamp) {
        super("00008138");
        // Stored as given; no unit conversion or range check happens here.
        this.timestamp = timestamp;
    }
}
