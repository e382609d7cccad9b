package app.dynamiclinks;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.firebase.dynamiclinks.internal.IDynamicLinksService;

public final class DynamicLinksServiceClient extends GmsClient {
  public DynamicLinksServiceClient(
      Context context,
      Looper looper,
      ClientSettings settings,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener listener) {
    super(context, looper, 131, settings, callbacks, listener);
  }

  @Override
  public final int getMinApkVersion() {
    return 12451000;
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.firebase.dynamiclinks.service.START";
  }

  // Uses the in-process interface when available, otherwise wraps the binder in a proxy.
  @Override
  public final IInterface createServiceInterface(IBinder iBinder) {
    // A null binder yields null rather than a proxy wrapping nothing.
    if (iBinder == null) {
      return null;
    } else {
      // The descriptor queried here must match the string returned by getServiceDescriptor(); a
      // different value always falls through to the proxy.
      IInterface iInterface = iBinder.queryLocalInterface("com.google.firebase.dynamiclinks.internal.IDynamicLinksService");
      if (iInterface instanceof IDynamicLinksService) {
        return iInterface;
      } else {
        return new DynamicLinksServiceProxy(iBinder);
      }
    }
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.firebase.dynamiclinks.internal.IDynamicLinksService";
  }
}
