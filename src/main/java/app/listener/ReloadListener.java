package app.listener;

import app.model.Place;

/**
 * 店舗選択画面の再読み込み・店舗選択の通知を受け取る
 */
public interface ReloadListener {

    /**
     * 店舗が選択された
     * @param place 店舗
     */
    void onShopSelected(Place place);

    /**
     * 再読み込みを要求された
     */
    void onReload();

    /**
     * 表示の更新を要求された
     */
    void onRefresh();
}
