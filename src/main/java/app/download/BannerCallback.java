package app.download;

/**
 * ホーム画面のバナー画像の読み込み通知
 */
public interface BannerCallback {

    /**
     * バナーを初期状態に戻した
     */
    void onBannerReset();

    /**
     * バナー画像を読み込んだ
     */
    void onBannerLoaded();
}
