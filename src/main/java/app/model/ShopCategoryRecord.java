package app.model;

/**
 * Serializable shop category; isEnd false and displayName null by default.
 */
public final class ShopCategoryRecord implements java.io.Serializable {
    public long    id          = 0L;
    public boolean isEnd       = false;
    public String  displayName = null;
}
