/*
 * Stand-in for Google Play services' App Invites (Robolectric shadow of the AppInviteApi that
 * AppInvite.AppInviteApi holds, class com.google.android.gms.internal.appinvite.zzf of
 * play-services-appinvite 18.0.0; test class path only). Play services would read the invitation
 * behind the link that opened the activity; here getInvitation answers at once from the launching
 * intent: an intent that already carries the referral (AppInviteReferral) is handed back as it is,
 * an intent with a link (a tapped mail link, VIEW https://...) is handed back with that link as the
 * invitation's deep link, and an intent with neither gets a failed status.
 */
package stub.host;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.appinvite.zzf")
public class ShadowAppInviteApi {

    @Implementation
    protected PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
            boolean autoLaunchDeepLink) {
        Intent launch = activity == null ? null : activity.getIntent();
        Intent invitation = null;
        if (launch != null && AppInviteReferral.hasReferral(launch)) {
            invitation = launch;
        } else if (launch != null && launch.getData() != null) {
            invitation = AppInviteReferral.addReferralDataToIntent(null, launch.getDataString(), new Intent(launch));
        }
        Status status = invitation != null ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.ERROR, "no invitation");
        Intent handed = invitation != null ? invitation : new Intent();
        return PendingResults.immediatePendingResult(new AppInviteInvitationResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Intent getInvitationIntent() {
                return handed;
            }
        });
    }
}
