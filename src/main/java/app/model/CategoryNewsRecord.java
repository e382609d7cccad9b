package app.model;

/**
 * Serializable visit; place stays null until a Place is attached.
 */
public final class CategoryNewsRecord implements java.io.Serializable {
    public       String  title = null;
    public      long    time  = 0L;
    public      Place   place = null;
}
