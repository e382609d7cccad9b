/*
 * Handles a tap on a notice row. A more row asks the hosting InfoListFragment to load further
 * notices, and a notice row opens its detail. The detail opens inside the current screen when the
 * fragment has no parent fragment; otherwise it starts ShopActivity with the notice record and a
 * screen type.
 */
package app.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.model.NewsRecord;
import app.model.InfoListItem;
import app.ui.InfoDetailFragment;
import app.ui.InfoListFragment;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

/**
 * お知らせ詳細のクリックリスナ
 */
public final class InfoDetailClickListener implements View.OnClickListener {

    /** アダプター */
    public final InfoDetailAdapter adapter;

    /** ビューホルダ */
    public final InfoDetailAdapter.InfoDetailViewHolder holder;

    /**
     * コンストラクタ
     */
    public InfoDetailClickListener(InfoDetailAdapter adapter,
                                   InfoDetailAdapter.InfoDetailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // A -1 position from an unbound holder makes getItem return null and ends the click.
        int pos = this.holder.getAdapterPosition();
        InfoDetailAdapter.InfoDetailItem item = this.adapter.getItem(pos);
        if (item == null) return;

        InfoListFragment fragment = (InfoListFragment) this.adapter.listener;
        ArrayList<InfoListItem> infoList = fragment.infoItems;
        if (infoList == null) return;

        // The adapter position indexes the fragment's infoItems directly, so that list must hold
        // the same entries, in the same order, as the list given to the adapter's setItems.
        InfoListItem infoItem = infoList.get(pos);
        if (infoItem.kind == InfoListItem.KIND_MORE) {
            // 続きを読み込む
            fragment.requestInfoList(false, true);
        } else {
            NewsRecord record = infoItem.record;
            // Without a parent fragment the detail opens inside this screen, with the parent class
            // name passed along; otherwise ShopActivity is started.
            if (fragment.getParentFragment() == null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_PARAM_PARENT", InfoListFragment.class.getName());
                bundle.putSerializable("KEY_PARAM_INFO_ITEM", record);
                Fragment detail = new InfoDetailFragment();
                detail.setArguments(bundle);
                fragment.showFragment(detail);
            } else {
                FragmentActivity activity = fragment.getActivity();
                // A fragment no longer attached has no activity, and the click then does nothing.
                if (activity != null) {
                    Intent intent = new Intent(activity.getApplicationContext(), ShopActivity.class);
                    intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.INFO_DETAIL);
                    intent.putExtra("KEY_PARAM_INFO_ITEM", record);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing ShopActivity in the task back to
                    // the top and closes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
