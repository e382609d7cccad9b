package app.model;

/**
 * Serializable genre entry; all text fields may stay null.
 */
public final class GenreRecord implements java.io.Serializable {
    public long    id        = 0L;
    public String  name      = null;
    public String  iconUrl   = null;
    public String  detailUrl = null;
}
