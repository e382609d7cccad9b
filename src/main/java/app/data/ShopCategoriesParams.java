package app.data;

public final class ShopCategoriesParams extends BaseRecord {

    public final long parentId;

    public ShopCategoriesParams(long parentId) {
        super("00008138");
        // Stored as given; no range check happens here.
        this.parentId = parentId;
    }
}
