/*
 * Shows payment method icons for a shop detail screen. Icons are read from the hosting
 * ShopActivity's thumbnail map, and a miss starts a download through the ShopDetailFragment unless
 * its load state is suspended. markLoaded redraws one position so its icon is read again from the
 * map. A tap passes the method's detailUrl to PaymentItemClickListener. The host must be a
 * ShopDetailFragment, since binding casts to it.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;
import app.util.ImageKeys;
import app.ui.ShopDetailFragment;

public final class  ShopPaymentAdapter extends RecyclerView.Adapter {

    // 親が受け取るインターフェース
    public interface PaymentCallback {


    }

    // 決済方法
    public final static class PaymentMethod {
        public PaymentMethod(String imageUrl, String detailUrl) {
            this.imageUrl = imageUrl;
            this.detailUrl = detailUrl;
        }

        public final String imageUrl;
        public final String detailUrl;
    }

    public final class PaymentHolder extends RecyclerView.ViewHolder {

        public PaymentHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
        }

        public final ImageView icon;
    }

    public final PaymentCallback host;
    public final List<PaymentMethod> items;
    public final LayoutInflater inflater;

    /**
     * The context is used only to get the inflater and is not kept.
     */
    public ShopPaymentAdapter(Context context, List<PaymentMethod> items, PaymentCallback host) {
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

    /**
     * 画像を取得できた位置のセルを再描画する
     */
    public final void markLoaded(int pos) {
        this.notifyItemChanged(pos);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_shop_payment, parent, false);
        return new PaymentHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 店舗の画像情報もあとで読む
        final PaymentHolder itemHolder = (PaymentHolder) holder;
        PaymentMethod item = null;
        // Only the upper bound is checked, which is enough for the non-negative positions
        // RecyclerView passes to bind.
        if (this.items != null && position < this.items.size()) {
            item = this.items.get(position);
        }

        if (item == null) {
            return;
        }

        // アイコン
        String iconUrl = item.imageUrl;
        ImageView icon = itemHolder.icon;
        // アクティビティのキャッシュから画像を取り出す
        Bitmap bitmap = null;
        FragmentActivity activity = ((ShopDetailFragment) this.host).getHostActivity();
        // If the activity is not a ShopActivity the bitmap stays null, so every bind falls through
        // to the download request.
        if (activity instanceof ShopActivity) {
            ShopActivity shopActivity = (ShopActivity) activity;
            // Reads hold the activity's monitor, so this excludes concurrent changes only if code
            // that writes thumbnailBitmaps locks the same activity object.
            synchronized (shopActivity) {
                bitmap = (Bitmap) shopActivity.thumbnailBitmaps.get(iconUrl);
            }
        }
        if (bitmap == null) {
            ShopDetailFragment fragment = (ShopDetailFragment) this.host;
            // While loading is suspended nothing is requested and the icon stays blank until a
            // later bind.
            if (!fragment.getLoadState().isSuspended()) {
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_TYPE", 2);
                String path = ImageKeys.getContentsDirectory(fragment.getHostContext(), 19);
                fragment.imageDownloader.download(fragment.getHostContext(), iconUrl, path, bundle, fragment);
            }
        }
        // Setting null when there is no bitmap clears the icon a recycled holder kept from its
        // previous row.
        icon.setImageBitmap(bitmap);

        itemHolder.itemView.setEnabled(true);

        // セル全体のクリック処理を行う
        itemHolder.itemView.setOnClickListener(new PaymentItemClickListener(this, item.detailUrl));
    }
}
