/*
 * Exposes Dynamic Links as a Google Play services API with no options. A static block pairs a new
 * client key with one shared builder, and each instance binds that API with default settings.
 */
package app.dynamiclinks;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class DynamicLinksClient extends GoogleApi<Api.ApiOptions.NoOptions> {
  public static final DynamicLinksClientBuilder CLIENT_BUILDER;
  public static final Api<Api.ApiOptions.NoOptions> API;

  static {
    Api.ClientKey key = new Api.ClientKey<>();
    CLIENT_BUILDER = new DynamicLinksClientBuilder();
    // The name, builder and key are created once when the class loads, so every DynamicLinksClient
    // shares the same API object.
    API = new Api<>("DynamicLinks.API", CLIENT_BUILDER, key);
  }

  public DynamicLinksClient(Context context) {
    super(context, API, null, GoogleApi.Settings.DEFAULT_SETTINGS);
  }
}
