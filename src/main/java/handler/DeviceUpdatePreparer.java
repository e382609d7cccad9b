/*
 * Fills the DEVICE_UPDATE request's params: flagged is always set to true and text carries the
 * current FCM token, which may be null. Other request types and a null record are left untouched.
 */
package handler;

import app.data.DeviceParams;
import app.http.HttpRequestManager;
import app.http.RequestPreparer;
import app.util.KeyboardUtils;

/**
 * 起動時のプッシュ通知設定(DEVICE_UPDATE)の送信値を設定する<br>
 * 通知は常に有効として、端末のFCMトークンを送る。
 */
public final class DeviceUpdatePreparer implements RequestPreparer {

    @Override
    public final void prepare(HttpRequestManager.RequestType type, DeviceParams record) {
        if (type != HttpRequestManager.RequestType.DEVICE_UPDATE || record == null) {
            return;
        }
        record.flagged = true;
        record.text = KeyboardUtils.getDeviceToken();
    }
}
