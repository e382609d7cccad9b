/*
 * Implements the Dynamic Links entry points for a Firebase app and keeps the optional analytics
 * connector, writing a warning to the log when none is supplied. Link lookup and link building do
 * not happen here: each call is passed on to the instance returned by
 * FirebaseDynamicLinks.getInstance().
 */
package app.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public final class DynamicLinksComponent extends FirebaseDynamicLinks {
  /**
   * May be null when the app lacks Firebase Analytics, as the constructor's check shows, so any
   * code reading it must test for null first.
   */
  public final AnalyticsConnector analytics;

  public DynamicLinksComponent(FirebaseApp app, AnalyticsConnector analyticsConnector) {
    new DynamicLinksClient(app.getApplicationContext());
    this.analytics = analyticsConnector;
    if (analyticsConnector == null) {
      Log.w("FDL", "FDL logging failed. Add a dependency for Firebase Analytics to your app to enable logging of Dynamic Link events.");
    }
  }

  // The library's abstract entry points: handed on to the registered library instance.
  @Override
  public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
    return FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
  }

  @Override
  public Task<PendingDynamicLinkData> getDynamicLink(Uri uri) {
    return FirebaseDynamicLinks.getInstance().getDynamicLink(uri);
  }

  @Override
  public DynamicLink.Builder createDynamicLink() {
    return FirebaseDynamicLinks.getInstance().createDynamicLink();
  }
}
