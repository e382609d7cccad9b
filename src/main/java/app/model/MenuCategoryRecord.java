package app.model;

/**
 * Serializable menu category; count holds its sort_num and starts at zero until assigned.
 */
public final class MenuCategoryRecord implements java.io.Serializable {
    public int count = 0;
}
