package app.model;

/**
 * Serializable reason; name stays null until assigned.
 */
public final class ReasonRecord implements java.io.Serializable {
    public long    id        = 0L;
    public String  name      = null;
}
