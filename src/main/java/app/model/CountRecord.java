package app.model;

/**
 * Serializable counter that starts at zero until assigned.
 */
public final class CountRecord implements java.io.Serializable {
    public int count = 0;
}
