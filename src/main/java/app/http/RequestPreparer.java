package app.http;

import app.data.DeviceParams;

/**
 * 端末情報のリクエスト(DEVICE / DEVICE_UPDATE)の送信値を設定する
 */
public interface RequestPreparer {

    /**
     * 送信値(プッシュ通知設定と端末トークン)を設定する
     * @param type リクエスト種別
     * @param record 送信値
     */
    void prepare(HttpRequestManager.RequestType type, DeviceParams record);
}
