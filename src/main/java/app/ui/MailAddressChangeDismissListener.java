package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.SecurityActivity;

public final class MailAddressChangeDismissListener implements DialogInterface.OnDismissListener {

    public final EmailChangeFragment fragment;

    public final String mailAddress;

    public MailAddressChangeDismissListener(EmailChangeFragment fragment, String mailAddress) {
        this.fragment = fragment;
        this.mailAddress = mailAddress;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Context context = fragment.getContext();
        Intent i = SecurityActivity.createSendAuthCodeIntent(context, SendAuthCodeFragment.RequestType.MAIL_ADDRESS_CHANGE, mailAddress, null);
        fragment.startActivityForResult(i, 102);
    }
}
