package app.dynamiclinks;

import android.content.Context;
import android.os.Looper;

public final class DynamicLinksClientBuilder extends e2.a_2.a_3 {
  @Override
  public final e2.a_2.f_2 a(
      Context context,
      Looper looper,
      g2.d_2 settings,
      Object unused,
      e2.e_2.b_2 callbacks,
      e2.e_2.c listener) {
    // Each call builds a new service client; the unused Object argument is not passed on.
    return new DynamicLinksServiceClient(context, looper, settings, callbacks, listener);
  }
}
