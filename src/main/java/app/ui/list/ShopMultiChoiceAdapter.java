/*
 * Shows shops as checkable rows with an image, with each check mark read from the selected shop
 * ids of the host fragment's parent. The host must be a ShopListFragment: binding casts to it to
 * read its bitmapCache, to start downloads through its loadingHelper, and to reach that parent.
 * Images fade in on the first bind that finds them cached, tracked by each ShopChoice's loaded
 * flag. Each bind attaches a FavoriteClickListener that holds the row's holder.
 */
package app.ui.list;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;
import app.util.ImageKeys;
import app.ui.ShopListFragment;
import app.ui.ShopSelectParentFragment;

public final class ShopMultiChoiceAdapter extends RecyclerView.Adapter {

    public interface Host {

    }

    // 店舗データ
    public static final class ShopChoice {

        public ShopChoice(long shopId, String shopName, String imageUrl) {
            this.id = shopId;
            this.name = shopName;
            this.imageUrl = imageUrl;
        }

        /**
         * Passed to the parent's selected-shop collection as a boxed Long when the check mark is
         * computed.
         */
        public final long id;

        public final String name;
        public final String imageUrl;
        /**
         * Holds whether the last bind had a bitmap; false until the image is first found in the
         * cache.
         */
        public boolean loaded;
    }

    // レイアウトのホルダ
    public final class ShopMultiChoiceHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final CheckedTextView shopName;


        public ShopMultiChoiceHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            shopName = (CheckedTextView)itemView.findViewById(R.id.shopName);
        }

    }

    public final Host host;
    public final Context context;
    public List<ShopChoice> items;
    public final LayoutInflater inflater;


    public ShopMultiChoiceAdapter(Context context, List<ShopChoice> shop, Host host) {
        this.context = context;
        this.items = shop;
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
        View itemView = this.inflater.inflate(R.layout.item_shop_multiple_choise, parent, false);
        return new ShopMultiChoiceHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 店舗の画像情報もあとで読む
        final ShopMultiChoiceHolder shopHolder = (ShopMultiChoiceHolder) holder;
        ShopChoice shop = getShop(position);
        // 店舗情報がない場合はなにもしない
        if (shop == null) {
            return;
        }

        // ローカルキャッシュから取得
        String url = shop.imageUrl;
        ImageView image = shopHolder.image;
        Bitmap bitmap = ((ShopListFragment) this.host).bitmapCache.get(url);
        // Each bind that misses the cache asks for a download again; nothing here tracks requests
        // that are still running.
        if (bitmap == null) {
            // キャッシュにない場合は表示サイズを添えてダウンロードを依頼する
            ViewGroup.LayoutParams viewParams =  image.getLayoutParams();
            ShopListFragment fragment = (ShopListFragment) this.host;
            Bundle bundle = new Bundle();
            // The raw layout params are sent, so these can be negative layout constants instead of
            // pixel sizes.
            bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH", viewParams.width);
            bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_HEIGHT", viewParams.height);
            String path = ImageKeys.getContentsDirectory(fragment.getHostContext(), 7);
            fragment.loadingHelper.download(fragment.getHostContext(), url, path, bundle, fragment);
        }
        // loaded still holds the previous bind's result here, so the fade runs once, on the first
        // bind that has a bitmap.
        boolean wasLoaded = shop.loaded;
        image.setImageBitmap(bitmap);
        if (bitmap != null && !wasLoaded) {
            // フェードイン
            AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.animator.image_fade_in);
            animatorSet.setTarget(image);
            animatorSet.start();
        }
        shop.loaded = bitmap != null;

        // タイトル
        shopHolder.shopName.setText(shop.name);
        CheckedTextView shopName = shopHolder.shopName;
        long shopId = shop.id;
        // Read on every bind, so the check marks change only when rows are rebound after the
        // parent's selection changes.
        ShopSelectParentFragment selectParent = ((ShopListFragment) this.host).parentFragment;
        // The check mark follows the parent's selected ids. With no parent
        // fragment every row shows unchecked.
        shopName.setChecked(selectParent != null ? selectParent.selectedShops.contains(shopId) : false);
        // セル全体のクリック処理を行う
        FavoriteClickListener listener = new FavoriteClickListener(this, shopHolder);
        shopHolder.itemView.setOnClickListener(listener);
    }

    // 指定したインデックスの店舗を取得する。
    public final ShopChoice getShop(int index) {
        ShopChoice shop = null;
        // Returns null for -1 or any index past the end, and onBindViewHolder then leaves the row
        // unchanged.
        if (this.items != null && index >= 0 && index < this.items.size()) {
            shop = this.items.get(index);
        }
        return shop;
    }

}
