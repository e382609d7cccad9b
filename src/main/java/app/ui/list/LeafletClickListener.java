/*
 * Opens the leaflet detail screen for a tapped row and passes it the matching CampaignItem from
 * the hosting LeafletFragment.
 */
package app.ui.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.model.CampaignItem;
import app.ui.LeafletDetailFragment;
import app.ui.LeafletFragment;

/**
 * チラシのクリックリスナ
 */
public final class LeafletClickListener implements View.OnClickListener {

    /** アダプター */
    public final LeafletAdapter adapter;

    /** ビューホルダ */
    public final LeafletAdapter.LeafletViewHolder holder;

    /**
     * コンストラクタ
     */
    public LeafletClickListener(LeafletAdapter adapter,
                                LeafletAdapter.LeafletViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // A -1 from an unbound holder makes getItem return null, which ends the click.
        int pos = this.holder.getAdapterPosition();
        LeafletAdapter.LeafletItem item = this.adapter.getItem(pos);
        if (item == null) return;

        // 詳細画面へ
        LeafletFragment fragment = (LeafletFragment) this.adapter.listener;
        ArrayList<CampaignItem> leaflets = fragment.leaflets;
        if (leaflets == null) return;

        // The adapter position indexes the fragment's leaflets list, so that list must line up one
        // to one with the adapter's items.
        CampaignItem leaflet = leaflets.get(pos);
        Fragment detail = new LeafletDetailFragment();
        Bundle bundle = new Bundle();
        // The CampaignItem travels as a Serializable fragment argument, so the detail fragment can
        // still read it after being recreated.
        bundle.putSerializable("KEY_PARAM_LEAFLET_DETAIL_INFO", leaflet);
        detail.setArguments(bundle);
        fragment.showFragment(detail);
    }
}
