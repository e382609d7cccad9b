package app.model;

/**
 * Serializable timestamped flag; disabled and message null by default.
 */
public final class ShopCategoryRecord implements java.io.Serializable {
    public long    timestamp = 0L;
    public boolean enabled   = false;
    public String  message   = null;
}
