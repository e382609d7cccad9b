/*
 * Shows a list of checkbox rows, one per CheckBoxItem, and keeps each item's checked flag in step
 * with what the user ticks. Each bind asks the listener whether rows can be ticked at all. Only
 * then are the rows clickable and given a ReasonCheckedListener, which writes the new state into
 * the item and calls onItemChanged. setItems refills the list in place and redraws everything.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * RecyclerViewに表示されるCheckBoxのアダプター
 */
public final class ReasonCheckBoxAdapter extends RecyclerView.Adapter {

    /** リスナ */
    public final CheckBoxListener listener;
    /** データ一覧 */
    public List<CheckBoxItem> items;
    /** インフレータ */
    public final LayoutInflater inflater;

    /**
     * リスナー
     */
    public interface CheckBoxListener {
        /**
         * 選択されたアイテムが変更された場合にコールされる
         */
        void onItemChanged();

        /**
         * 選択可能アイテムかを返却する
         *
         * @return true:選択可能 false:選択不可能
         */
        boolean isCheckable();
    }

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param items    データ一覧
     * @param listener リスナ
     */
    public ReasonCheckBoxAdapter(Context context,
                           List<CheckBoxItem> items,
                           CheckBoxListener listener) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckBoxViewHolder(this.inflater.inflate(R.layout.item_check_box, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckBoxViewHolder checkBoxHolder = (CheckBoxViewHolder) holder;
        CheckBoxItem item = this.getItem(position);
        if (item == null) return;

        checkBoxHolder.checkBox.setText(item.label);
        // The old change listener is removed before setChecked. Otherwise a recycled row's
        // listener would fire and write this state into the item it was bound to before.
        checkBoxHolder.checkBox.setOnCheckedChangeListener(null);
        checkBoxHolder.checkBox.setChecked(item.checked);
        // 選択可能なアイテムかを判定し、クリックできるか設定する
        boolean isCheckable = this.listener.isCheckable();
        checkBoxHolder.checkBox.setClickable(isCheckable);

        // 選択可能アイテムならばリスナを設定する
        if(isCheckable) {
            // A new listener is made on each bind; it keeps the holder and looks the item up by
            // position when the box changes.
            checkBoxHolder.checkBox.setOnCheckedChangeListener(new ReasonCheckedListener(ReasonCheckBoxAdapter.this, checkBoxHolder));
        }
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * 位置に対応するアイテムを取得する
     *
     * @param pos 位置
     * @return 位置に対応するアイテム
     */
    public final CheckBoxItem getItem(int pos) {
        if (this.items == null || pos < 0 || pos >= this.items.size()) return null;
        return this.items.get(pos);
    }

    /**
     * データ一覧を設定する
     *
     * @param items データ一覧
     */
    public final void setItems(List<CheckBoxItem> items) {
        // A null list is replaced by a new ArrayList. Otherwise the current list is cleared and
        // refilled in place, so a list passed to the constructor is changed as well.
        if(this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        // items must not be null, because addAll reads it directly.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 表示用のCheckBoxアイテム
     */
    public static final class CheckBoxItem {

        public final long id;
        public final String label;
        /**
         * Mutable so ReasonCheckedListener can store the user's choice, which the next bind shows.
         */
        public boolean checked;

        /**
         * コンストラクタ
         * 
         * @param id ID
         * @param label テキスト
         * @param checked チェックされているか
         */
        public CheckBoxItem(long id, String label, boolean checked) {
            this.id = id;
            this.label = label;
            this.checked = checked;
        }
    }

    /**
     * CheckBoxのビューホルダ
     */
    public final class CheckBoxViewHolder extends RecyclerView.ViewHolder {

        public final CheckBox checkBox;

        public CheckBoxViewHolder(View view) {
            super(view);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        }
    }
}
