/*
 * Wraps a remote binder as the Dynamic Links service interface when no in-process implementation
 * exists; asBinder returns the wrapped binder unchanged.
 */
package app.dynamiclinks;

import android.os.IBinder;
import android.os.IInterface;

import com.google.firebase.dynamiclinks.internal.IDynamicLinksService;

public final class DynamicLinksServiceProxy implements IDynamicLinksService, IInterface {
  public final IBinder binder;

  public DynamicLinksServiceProxy(IBinder iBinder) {
    this.binder = iBinder;
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }
}
