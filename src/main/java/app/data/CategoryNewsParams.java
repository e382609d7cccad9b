package app.data;

public final class CategoryNewsParams extends BaseRecord {

    public final long parentId;

    public CategoryNewsParams(long parentId) {
        super("00008138");
        // Same as ShopCategoriesParams: the raw long is kept without conversion or check.
        this.parentId = parentId;
    }
}
