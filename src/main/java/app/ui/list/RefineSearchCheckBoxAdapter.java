/*
 * Binds a list of labelled checkbox models to recycled rows, so the models rather than the views
 * hold each row's checked state and it survives scrolling. getItem bounds-checks every position
 * for both binding and the change listener, and a null list simply yields zero rows.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * Checkbox rows for refine search. Each toggle is written to CheckBoxItem.checked by
 * RefineSearchCheckedListener.
 */
public final class RefineSearchCheckBoxAdapter extends RecyclerView.Adapter {

    /**
     * 親が受け取るインターフェース
     */
    public interface CheckBoxCallback {



    }

    /**
     * アイテムのモデル
     */
    public final static class CheckBoxItem {
        public CheckBoxItem(long id, String label) {
            this.id = id;
            this.label = label;
        }

        public final long id;
        public final String label;
        /**
         * Starts as false, so every row is unchecked until the user toggles it or the owner sets
         * it before binding.
         */
        public boolean checked;
    }

    /**
     * アイテムのホルダ
     */
    public final class CheckBoxHolder extends RecyclerView.ViewHolder {

        public CheckBoxHolder(View itemView) {
            super(itemView);
            this.checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
        }

        public final CheckBox checkBox;

    }

    /**
     * アイテム
     */
    public final List<CheckBoxItem> items;
    public final LayoutInflater inflater;
    public final CheckBoxCallback host;

    public RefineSearchCheckBoxAdapter(Context context, List<CheckBoxItem> items, CheckBoxCallback host) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        int itemCount = 0;
        if (this.items != null) {
            itemCount = this.items.size();
        }
        return itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_check_box, parent, false);
        return new CheckBoxHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CheckBoxHolder itemHolder = (CheckBoxHolder) holder;
        final CheckBoxItem item = getItem(position);
        if (item == null) {
            return;
        }

        // ラベル
        itemHolder.checkBox.setText(item.label);
        // The listener is detached before restoring the state so that setChecked on a recycled
        // view is not taken as a user toggle, which would also rewrite the item and hide the
        // keyboard.
        itemHolder.checkBox.setOnCheckedChangeListener(null);
        itemHolder.checkBox.setChecked(item.checked);
        // A new listener is made on each bind and keeps the holder rather than the position, so
        // the item is looked up at toggle time and stays correct after rows move.
        itemHolder.checkBox.setOnCheckedChangeListener(new RefineSearchCheckedListener(this, itemHolder));
    }

    // 指定した位置のアイテムを取得する。
    public final CheckBoxItem getItem(int position) {
        CheckBoxItem item = null;
        // Out-of-range positions, such as -1 from a holder that is no longer bound, give null
        // instead of throwing.
        if (this.items != null && position >= 0 && position < this.items.size()) {
            item = this.items.get(position);
        }
        return item;
    }

}
