/*
 * Pairs an executor with a pending-request map that is to be accessed while synchronized on this
 * instance.
 */
package iid;

import androidx.collection.ArrayMap;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

public final class RequestCoordinator {
   public final Executor executor;
   @GuardedBy("this")
   public final ArrayMap pendingRequests;

   public RequestCoordinator(Executor executor) {
      this.pendingRequests = new ArrayMap();
      this.executor = executor;
   }
}
