/*
 * Carries a LeafletAdapter so that a size change on a leaflet image view can be tied back to the
 * adapter that attached the listener.
 */
package app.ui.list;

import app.view.SizeChangedListener;

/**
 * 画像または画面のサイズ変更リスナ
 */
public final class LeafletSizeListener implements SizeChangedListener {

    /** アダプター */
    public final LeafletAdapter adapter;

    /**
     * コンストラクタ
     *
     * @param adapter アダプター
     */
    public LeafletSizeListener(LeafletAdapter adapter) {
        this.adapter = adapter;
    }
}
