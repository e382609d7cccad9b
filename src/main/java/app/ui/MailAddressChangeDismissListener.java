/*
 * Starts the send-auth-code screen for a mail address change once the dialog it listens to closes.
 * onDismiss builds the SecurityActivity intent with the MAIL_ADDRESS_CHANGE type, the stored auth
 * code and a null last argument. It launches that intent from the fragment for a result, using
 * request code 102.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.ralnetro.android.valuewallet.activity.SecurityActivity;

public final class MailAddressChangeDismissListener implements DialogInterface.OnDismissListener {

    public final EmailChangeFragment fragment;

    public final String authCode;

    public MailAddressChangeDismissListener(EmailChangeFragment fragment, String authCode) {
        this.fragment = fragment;
        this.authCode = authCode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Context context = fragment.getContext();
        Intent i = SecurityActivity.createSendAuthCodeIntent(context, SendAuthCodeFragment.RequestType.MAIL_ADDRESS_CHANGE, authCode, null);
        fragment.startActivityForResult(i, 102);
    }
}
