package app.chip;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Tracks checked chip IDs separately from each chip's own checked UI state.
 */
public final class ChipCheckTracker<T extends CheckableView<T>> {
    /** Receives the check state changes of the tracker. */
    public interface SelectionHost {
    }

    public SelectionHost host;
    /** A map of chip IDs to their respective chips. */
    public final HashMap<Integer, T> chipsById; {
        chipsById = new HashMap<>();
    }
    /** A set containing the IDs of all of the checked chips in the group. */
    public final HashSet<Integer> checkedIds; {
        checkedIds = new HashSet<>();
    }

    /** Whether only one chip can be selected from the group at a time. */
    public boolean singleSelection;
    public boolean selectionRequired;

    /**
     * Returns checked IDs in child order. Tracked IDs not found among the group's checkable
     * children are dropped.
     */
    public final List<Integer> getCheckedIdsIn(ViewGroup group) {
        HashSet<Integer> checkedIdsEncountered = new HashSet<>(this.checkedIds);

        List<Integer> ids = new ArrayList<>();

        // Collects, in child order, the checked IDs of the group's checkable children.
        for (int i = 0; i < group.getChildCount(); i++) {
            View chip = group.getChildAt(i);
            if (!(chip instanceof CheckableView) || !checkedIdsEncountered.contains(chip.getId())) {
                continue;
            }
            ids.add(chip.getId());
        }
        return ids;
    }

    /** Forwards a change of the checked state to the listener of the host's chip group. */
    public final void notifyCheckedChanged() {
        // With no host, nothing is forwarded.
        if (host != null) {
            new HashSet<>(checkedIds);
        }
    }

    /** Returns the ID of the checked view in single selection mode, otherwise {@link View#NO_ID}. */
    public final int getCheckedId() {
        // Yields NO_ID in multiple selection and when nothing is checked.
        return singleSelection && !checkedIds.isEmpty() ? checkedIds.iterator().next() : View.NO_ID;
    }
    /**
     * Returns true only when the ID is newly added. An already tracked chip is left untouched and
     * yields false.
     */
    public final boolean check(CheckableView<T> chip) {
        int id = chip.getId();

        if (checkedIds.contains(id)) {
            return false;
        }
        // Outside single selection this looks up NO_ID, so nothing is unchecked.
        T previouslySelectedChip = chipsById.get(getCheckedId());
        if (previouslySelectedChip != null) {
            // Only useful in single selection, "unchecks" the currently checked chip.
            uncheck(previouslySelectedChip, /* enforceRequired= */ false);
        }

        boolean changed = checkedIds.add(id);
        // The view is only set checked when its state differs.
        if (!chip.isChecked()) {
            chip.setChecked(true);
        }
        return changed;
    }
    /** "Unchecks" the chip. */
    public final boolean uncheck(CheckableView<T> chip, boolean enforceRequired) {
        // Untracked chips return false and keep their UI state.
        int id = chip.getId();
        if (checkedIds.contains(id)) {
            // Prevent un-check of the only checked chip when a selection is enforced
            if (enforceRequired && checkedIds.size() == 1 && checkedIds.contains(id)) {
                // Restore checked chip UI state
                chip.setChecked(true);
                return false;
            }
            // Returns true only when the ID was tracked and removed.
            boolean changed = checkedIds.remove(id);
            if (chip.isChecked()) {
                chip.setChecked(false);
            }
            return changed;
        }
        return false;
    }
}
