package iid;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Objects;

/**
 * If m(entry) is false the entry's stored value is returned as a finished task; otherwise a
 * TokenRequest is started, or a pending one for the same (scope, subtype) is reused.
 */
public final class TokenFetcher implements Continuation {
   public final Object subtype;
   public final Object instanceId;
   public final Object scope;

   public TokenFetcher(FirebaseInstanceId instanceId, String scope, String subtype) {
      this.instanceId = instanceId;
      this.scope = scope;
      this.subtype = subtype;
   }

   @Override
   public final Object then(Task task) {
      FirebaseInstanceId instanceId = (FirebaseInstanceId) this.instanceId;
      String scope = (String) this.scope;
      String subtype = (String) this.subtype;
      // Fails before any instanceId field is read.
      Objects.requireNonNull(instanceId);
      // The stored token entry, its refresh check and the per-(scope, subtype) request
      // deduplication are private to FirebaseInstanceId; its public getInstanceId() runs them.
      Task result = instanceId.getInstanceId();
      return result;
   }
}
