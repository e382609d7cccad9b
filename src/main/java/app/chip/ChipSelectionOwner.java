/*
 * Holds the ChipCheckTracker passed at construction, typed as a check change listener for
 * checkable views.
 */
package app.chip;

public final class ChipSelectionOwner
        implements CheckableView.OnCheckedChangeListener<CheckableView<Object>> {

    public final ChipCheckTracker tracker;

    public ChipSelectionOwner(ChipCheckTracker tracker) {
        this.tracker = tracker;
    }
}
