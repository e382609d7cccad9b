/*
 * Writes a checkbox toggle into the model item at the holder's current position, then hides the
 * soft keyboard of the search view. The adapter's host must be a ShopRefineSearchFragment, or the
 * cast throws.
 */
package app.ui.list;

import android.widget.CompoundButton;

import app.ui.ShopRefineSearchFragment;
import app.util.KeyboardUtils;

public final class RefineSearchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final RefineSearchCheckBoxAdapter adapter;
    public final RefineSearchCheckBoxAdapter.CheckBoxHolder holder;

    public RefineSearchCheckedListener(RefineSearchCheckBoxAdapter adapter, RefineSearchCheckBoxAdapter.CheckBoxHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // 対象のセルを取得する
        int position = this.holder.getAdapterPosition();
        // While the row is being removed or rebound the position can be -1; getItem then returns
        // null and the toggle is dropped.
        RefineSearchCheckBoxAdapter.CheckBoxItem item = adapter.getItem(position);
        if (item != null) {
            item.checked = checked;
            ShopRefineSearchFragment fragment = (ShopRefineSearchFragment)this.adapter.host;
            KeyboardUtils.hideKeyboard(fragment.getHostContext(), fragment.searchView);
        }
    }
}
