package api;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement SDK's internal client interface that app.proxy forwards to
 * (the Play services measurement SDK is not a dependency, and its served versions have this
 * interface only under a shortened internal name, with other members).
 * Only the methods app.proxy.ForwardingClient calls. Compiled with the main code.
 */
public interface ClientApi {
   long nextLong();

   String getName();

   String getDisplayName();

   String getTag();

   String getId();

   void open(String name);

   Map getMap(String first, String second, boolean flag);

   void close(String name);

   int getCount(String name);

   void putBundle(Bundle bundle);

   void putEvent(String first, String second, Bundle bundle);

   void removeEvent(String first, String second, Bundle bundle);

   List getList(String first, String second);
}
