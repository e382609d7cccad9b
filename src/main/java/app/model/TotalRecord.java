package app.model;

/**
 * Serializable total that starts at zero until assigned.
 */
public final class TotalRecord implements java.io.Serializable {
    public int total = 0;
}
