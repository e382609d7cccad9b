/*
 * Shows shop rows with a name and an optional image that the ShopAdapterListener supplies from its
 * cache. On a cache miss the adapter asks the listener to fetch the image at the view's layout
 * size, and refreshByImageUrl rebinds every row with that URL so a newly cached image can appear.
 * Each ShopItem's loaded flag records whether its last bind had a bitmap, so the fade-in plays
 * only on the first bind that shows the image. Row taps go through ShopItemClickListener back to
 * the listener by position.
 */
package app.ui.list;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * Shop rows with an optional category image. Caching and downloading images are left to the
 * ShopAdapterListener callback.
 */
public final class ShopAdapter extends RecyclerView.Adapter {

    // 店舗へのクリックイベントを処理するインターフェース
    public interface ShopAdapterListener {

        void onItemClicked(int position);

        /**
         * A null return is taken as a cache miss and leads to requestImage.
         */
        Bitmap getCachedBitmap(int position, String imageUrl);

        /**
         * The adapter ignores the return value and passes the layout params as they are, so width
         * or height may be negative layout constants rather than pixels.
         */
        boolean requestImage(String imageUrl, int width, int height);


    }

    // 店舗データ
    public final static class ShopItem {
        public ShopItem(String title, String imageUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
        }

        public final String title;
        public final String imageUrl;
        /**
         * True only if the previous bind had a bitmap; it controls whether the next bind fades the
         * image in.
         */
        public boolean loaded;
    }

    // レイアウトのホルダ
    public class ShopBaseHolder extends RecyclerView.ViewHolder {

        public ShopBaseHolder(View itemView) {
            super(itemView);
        }


    }

    // レイアウトのホルダ
    public final class ShopHolder extends ShopBaseHolder {
        public final ImageView image;
        public final TextView shopName;


        public ShopHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            shopName = (TextView)itemView.findViewById(R.id.shopName);
        }

    }

    public final ShopAdapterListener callback;
    public final Context context;
    public List<ShopItem> shops;
    public final LayoutInflater inflater;


    public ShopAdapter(Context context, List<ShopItem> shop, ShopAdapterListener callback) {
        this.context = context;
        this.shops = shop;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        int itemCount = 0;
        if (this.shops != null) {
            itemCount = this.shops.size();
        }
        return itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_shop, parent, false);
        return new ShopHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 店舗の画像情報もあとで読む
        final ShopBaseHolder baseHolder = (ShopBaseHolder) holder;
        ShopItem shop = getShop(position);
        // 店舗情報がない場合はなにもしない
        if (shop == null) {
            return;
        }

        // The one-pass loop lets the no-image case break straight to the title binding below.
        do {
            String shopCategoryUrl = shop.imageUrl;

            // The URL is compared with a fixed marker string, and a null imageUrl would throw
            // here.
            if (shopCategoryUrl.equals("KEY_SHOP_CATEGORY_IMAGE_NONE_URL")) {
                final ShopHolder shopHolder = (ShopHolder) holder;
                shopHolder.image.setVisibility(View.GONE);
                break;
            }
            final ShopHolder shopHolder = (ShopHolder) holder;
            shopHolder.image.setVisibility(View.VISIBLE);

            // ローカルキャッシュから取得
            String url = shopCategoryUrl;
            ImageView image = shopHolder.image;
            Bitmap bitmap  = this.callback.getCachedBitmap(position, url);
            if (bitmap == null) {
                ViewGroup.LayoutParams viewParams =  image.getLayoutParams();
                this.callback.requestImage(url,
                                viewParams.width, viewParams.height);
            }
            // Read before loaded is updated. For example, first bind misses (loaded false), a
            // later bind hits and fades in (loaded true), and scrolling back hits again without a
            // fade.
            boolean animate = !shop.loaded;
            image.setImageBitmap(bitmap);
            if (bitmap != null && animate) {
                // フェードイン
                AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.animator.image_fade_in);
                animatorSet.setTarget(image);
                animatorSet.start();
            }
            // A miss resets the flag, so a row whose bitmap leaves the cache fades in again when
            // it next appears.
            shop.loaded = bitmap != null;
        } while(false);

        // タイトル
        final ShopHolder shopHolder = (ShopHolder) holder;
        shopHolder.shopName.setText(shop.title);
        // セル全体のクリック処理を行う
        ShopItemClickListener listener = new ShopItemClickListener(this, baseHolder);
        baseHolder.itemView.setOnClickListener(listener);
    }

    // 指定したインデックスの店舗を取得する。
    public final ShopItem getShop(int index) {
        ShopItem shop = null;
        if (this.shops != null && index >= 0 && index < this.shops.size()) {
            shop = this.shops.get(index);
        }
        return shop;
    }

    // 店舗を設定する。
    public final void replaceShops(List<ShopItem> shops) {
        // Copies into the existing list instead of adopting the argument, so a list given to the
        // constructor is changed in place.
        if (this.shops == null) {
            this.shops = new ArrayList<>();
        }
        this.shops.clear();
        this.shops.addAll(shops);
        this.notifyDataSetChanged();
    }

    /**
     * Several rows can share one URL, for example the same category image, and each match is
     * notified separately; TextUtils.equals also matches a null URL to null.
     */
    public final void refreshByImageUrl(String url) {
        if (this.shops != null && !this.shops.isEmpty()) {
            for (int i = 0; i < this.shops.size(); i++) {
                if (TextUtils.equals(this.shops.get(i).imageUrl, url)) {
                    this.notifyItemChanged(i);
                }
            }
        }
    }
}
