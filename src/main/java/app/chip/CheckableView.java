package app.chip;

/**
 * A view whose checked state the tracker reads and sets.
 */
public interface CheckableView<T> {
    int getId();

    boolean isChecked();

    void setChecked(boolean checked);

    /**
     * Listener for changes of the checked state.
     */
    interface OnCheckedChangeListener<C> {
    }
}
