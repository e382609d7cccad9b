package app.model;

/**
 * Serializable photo entry; all text fields may stay null.
 */
public final class GenreRecord implements java.io.Serializable {
    public long    timestamp = 0L;
    public String  url       = null;
    public String  caption   = null;
    public String  source    = null;
}
