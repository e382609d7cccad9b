package app.dynamiclinks;

import android.content.Context;

public final class DynamicLinksClient extends e2.d_2<e2.a_2.d_2.c> {
  public static final DynamicLinksClientBuilder CLIENT_BUILDER;
  public static final e2.a_2<e2.a_2.d_2.c> API;

  static {
    e2.a_2.g_2 key = new e2.a_2.g_2<>();
    CLIENT_BUILDER = new DynamicLinksClientBuilder();
    // The API name, builder and key are created once in this static block and shared by every
    // client instance.
    API = new e2.a_2<>("DynamicLinks.API", CLIENT_BUILDER, key);
  }

  public DynamicLinksClient(Context context) {
    super(context, API, null, e2.d_2.a_2.c);
  }
}
