package app.model;

/**
 * Serializable total that starts at zero until assigned.
 */
public final class MenuItemRecord implements java.io.Serializable {
    public int total = 0;
}
