package app.ui;

import app.data.FlaggedRecordS;
import app.http.HttpRequestManager;
import app.http.RequestPreparer;
import app.util.KeyboardUtils;

public final class DeviceUpdatePreparer implements RequestPreparer {
    public final AccountRegisterFragment2 fragment;

    public DeviceUpdatePreparer(AccountRegisterFragment2 accountRegisterFragment2) {
        this.fragment = accountRegisterFragment2;
    }

    @Override
    public final void prepare(HttpRequestManager.RequestType requestType, FlaggedRecordS flaggedRecordS) {
        // Only the request type with ordinal 13 is touched, and only while the fragment's P is
        // non-null. Any other case leaves the record as it is.
        if (requestType.ordinal() != 13) {
            return;
        }
        if (this.fragment.getView() == null) {
            return;
        }
        flaggedRecordS.flagged = true;
        flaggedRecordS.text = KeyboardUtils.getText();
    }
}
