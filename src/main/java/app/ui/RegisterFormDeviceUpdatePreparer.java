package app.ui;

import app.data.DeviceParams;
import app.http.HttpRequestManager;
import app.http.RequestPreparer;
import app.util.KeyboardUtils;

public final class RegisterFormDeviceUpdatePreparer implements RequestPreparer {
    public final AccountRegisterFormFragment fragment;

    public RegisterFormDeviceUpdatePreparer(AccountRegisterFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void prepare(HttpRequestManager.RequestType requestType, DeviceParams params) {
        // Only DEVICE_UPDATE is touched, and only while the fragment has a view. Any other case
        // leaves the record as it is.
        if (requestType != HttpRequestManager.RequestType.DEVICE_UPDATE) {
            return;
        }
        if (this.fragment.getView() == null) {
            return;
        }
        params.flagged = true;
        params.text = KeyboardUtils.getDeviceToken();
    }
}
