package app.dynamiclinks;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import g2.g_2;

public final class DynamicLinksServiceClient extends g_2 {
  public DynamicLinksServiceClient(
      Context context,
      Looper looper,
      g2.d_2 settings,
      e2.e_2.b_2 callbacks,
      e2.e_2.c listener) {
    super(context, looper, 131, settings, callbacks, listener);
  }

  @Override
  public final int t() {
    return 12451000;
  }

  @Override
  public final String E() {
    return "com.google.firebase.dynamiclinks.service.START";
  }

  // Uses the in-process interface when available, otherwise wraps the binder in a proxy.
  @Override
  public final IInterface w(IBinder iBinder) {
    // A null binder yields null rather than a proxy wrapping nothing.
    if (iBinder == null) {
      return null;
    } else {
      // The descriptor queried here must match the string returned by D(); a different value
      // always falls through to the proxy.
      IInterface iInterface = iBinder.queryLocalInterface("com.google.firebase.dynamiclinks.internal.IDynamicLinksService");
      if (iInterface instanceof IDynamicLinksService) {
        return (IDynamicLinksService) iInterface;
      } else {
        return new DynamicLinksServiceProxy(iBinder);
      }
    }
  }

  @Override
  public final String D() {
    return "com.google.firebase.dynamiclinks.internal.IDynamicLinksService";
  }
}
