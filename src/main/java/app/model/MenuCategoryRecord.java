package app.model;

/**
 * Serializable counter that starts at zero until assigned.
 */
public final class MenuCategoryRecord implements java.io.Serializable {
    public int count = 0;
}
