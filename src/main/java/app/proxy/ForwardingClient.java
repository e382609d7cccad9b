/*
 * Implements ClientApi by passing every call, with its arguments unchanged, to the ClientApi given
 * at construction and returning that result. It adds no state or behaviour of its own. This lets
 * any ClientApi be wrapped and handed out as a BaseClient.
 */
package app.proxy;

import android.os.Bundle;

import api.ClientApi;

import java.util.List;
import java.util.Map;

public final class ForwardingClient extends BaseClient {
   /**
    * This is not null-checked. A null delegate makes each method throw NullPointerException when
    * first called.
    */
   public final ClientApi delegate;

   public ForwardingClient(ClientApi delegate) {
      this.delegate = delegate;
   }

   @Override
   public final long nextLong() {
      return this.delegate.nextLong();
   }

   @Override
   public final String getName() {
      return this.delegate.getName();
   }

   @Override
   public final String getDisplayName() {
      return this.delegate.getDisplayName();
   }

   @Override
   public final String getTag() {
      return this.delegate.getTag();
   }

   @Override
   public final String getId() {
      return this.delegate.getId();
   }

   @Override
   public final void open(String name) {
      this.delegate.open(name);
   }

   @Override
   public final Map getMap(String first, String second, boolean flag) {
      return this.delegate.getMap(first, second, flag);
   }

   @Override
   public final void close(String name) {
      this.delegate.close(name);
   }

   @Override
   public final int getCount(String name) {
      return this.delegate.getCount(name);
   }

   @Override
   public final void putBundle(Bundle bundle) {
      this.delegate.putBundle(bundle);
   }

   @Override
   public final void putEvent(String first, String second, Bundle bundle) {
      this.delegate.putEvent(first, second, bundle);
   }

   @Override
   public final void removeEvent(String first, String second, Bundle bundle) {
      this.delegate.removeEvent(first, second, bundle);
   }

   @Override
   public final List getList(String first, String second) {
      return this.delegate.getList(first, second);
   }
}
