package app.model;

/**
 * Serializable category news entry; place stays null until a Place is attached.
 */
public final class CategoryNewsRecord implements java.io.Serializable {
    public       String  title = null;
    public      long    shopId = 0L;
    public      Place   place = null;
}
