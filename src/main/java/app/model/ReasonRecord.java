package app.model;

/**
 * Serializable timestamped text; value stays null until assigned.
 */
public final class ReasonRecord implements java.io.Serializable {
    public long    timestamp = 0L;
    public String  value     = null;
}
