/*
 * Stores a checkbox's new state into the item at the holder's current position and tells the
 * adapter's listener that the selection changed.
 */
package app.ui.list;

import android.widget.CompoundButton;

/**
 * チェックボックスの変更リスナ
 */
public final class ReasonCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /** アダプター */
    public final ReasonCheckBoxAdapter adapter;
    /** ビューホルダ */
    public final ReasonCheckBoxAdapter.CheckBoxViewHolder holder;

    /**
     * コンストラクタ
     */
    public ReasonCheckedListener(ReasonCheckBoxAdapter adapter,
                                   ReasonCheckBoxAdapter.CheckBoxViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        int pos = this.holder.getAdapterPosition();
        ReasonCheckBoxAdapter.CheckBoxItem checkBoxItem = this.adapter.getItem(pos);
        // An unbound holder gives -1, so getItem returns null and neither the item nor the
        // listener is touched.
        if (checkBoxItem == null) return;

        // チェックされたかに合わせてアイテムのcheckedを変更する
        checkBoxItem.checked = checked;
        this.adapter.listener.onItemChanged();
    }
}
