package app.ui.list;

import android.text.TextUtils;
import android.view.View;

import app.ui.BaseFragment;
import app.ui.ShopDetailFragment;

/**
 * 店舗詳細 ジャンル
 */
public final class GenreLinkClickListener implements View.OnClickListener {

    /** アダプター */
    public final ShopGenreAdapter adapter;
    /** 選択時に渡す文字列 */
    public final String detailUrl;

    /**
    * コンストラクタ
    */
    public GenreLinkClickListener(ShopGenreAdapter adapter, String detailUrl) {
        this.adapter = adapter;
        this.detailUrl = detailUrl;
    }

    @Override
    public final void onClick(View view) {
        // The listener must be a ShopDetailFragment. The cast runs before the empty check, so a
        // wrong type throws even for an empty URL.
        BaseFragment fragment = (ShopDetailFragment) this.adapter.listener;
        // A null or empty URL makes the click do nothing.
        if (!TextUtils.isEmpty(this.detailUrl)) {
            fragment.openLink(this.detailUrl);
        }
    }
}
