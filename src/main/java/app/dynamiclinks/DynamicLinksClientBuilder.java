/*
 * Supplies the factory that the Play services API machinery calls when it needs a connection.
 * DynamicLinksClient registers one shared instance of this builder in its API, and each build
 * request yields a DynamicLinksServiceClient bound to the given looper, settings and callbacks.
 */
package app.dynamiclinks;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class DynamicLinksClientBuilder extends Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions> {
  @Override
  public final Api.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings settings,
      Api.ApiOptions.NoOptions unused,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener listener) {
    // Each call builds a new service client; the unused options argument is not passed on.
    return new DynamicLinksServiceClient(context, looper, settings, callbacks, listener);
  }
}
