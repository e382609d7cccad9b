package app.model;

/**
 * Serializable menu item; total holds its sort_num and starts at zero until assigned.
 */
public final class MenuItemRecord implements java.io.Serializable {
    public int total = 0;
}
