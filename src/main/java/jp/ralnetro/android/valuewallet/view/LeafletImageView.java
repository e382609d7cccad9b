/*
 * An image view that, on each size change with a nonzero width, stores that width on the leaflet
 * adapter and retries the image requests still pending there. It reaches the adapter through the
 * listener given to setOnSizeChangedListener, and it reaches the fragment through the adapter's
 * listener. The fragment's requestImage then decides, for each pending URL, whether the URL can
 * leave the pending set.
 */
package jp.ralnetro.android.valuewallet.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.LeafletFragment;

import java.util.HashSet;
import java.util.Iterator;

import app.ui.list.LeafletAdapter;
import app.ui.list.LeafletSizeListener;

import app.view.SizeChangedListener;

public final class LeafletImageView extends AppCompatImageView
{
    // リスナ
    public SizeChangedListener sizeChangedListener = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public LeafletImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * サイズ変更リスナを設定
     *
     * @param listener リスナ
     */
    public void setOnSizeChangedListener(SizeChangedListener listener)
    {
        sizeChangedListener = listener;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (sizeChangedListener != null) {
            // The listener must be a LeafletSizeListener, and adapter.pendingUrls must be a
            // HashSet, or the casts throw.
            LeafletSizeListener listener = (LeafletSizeListener) sizeChangedListener;
            // A width of 0 leaves imageWidth and pendingUrls untouched.
            if (width != 0) {
                LeafletAdapter adapter = listener.adapter;
                adapter.imageWidth = width;
                // 読み込みに成功した画像を保留中から外す
                Iterator<String> iterator = ((HashSet<String>) adapter.pendingUrls).iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LeafletAdapter current = listener.adapter;
                    if (((LeafletFragment) current.listener).requestImage(key, current.imageWidth)) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
