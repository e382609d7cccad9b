package app.dynamiclinks;

import android.util.Log;

public final class DynamicLinksComponent extends u4.a_2 {
  public final o4.a_2 analytics;

  public DynamicLinksComponent(m4.e_2 app, o4.a_2 analyticsConnector) {
    app.a();
    new DynamicLinksClient(app.a);
    this.analytics = analyticsConnector;
    // A null connector is allowed; construction continues and only a warning is logged.
    if (analyticsConnector == null) {
      Log.w("FDL", "FDL logging failed. Add a dependency for Firebase Analytics to your app to enable logging of Dynamic Link events.");
    }
  }
}
