package iid;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Objects;

/**
 * Continues a task with FirebaseInstanceId.getInstanceId(); scope and subtype are only kept.
 */
public final class TokenFetcher implements Continuation {
   public final String subtype;
   public final FirebaseInstanceId instanceId;
   public final String scope;

   public TokenFetcher(FirebaseInstanceId instanceId, String scope, String subtype) {
      this.instanceId = instanceId;
      this.scope = scope;
      this.subtype = subtype;
   }

   @Override
   public final Object then(Task task) {
      // Fails before any instanceId field is read.
      Objects.requireNonNull(this.instanceId);
      // The stored token entry, its refresh check and the per-(scope, subtype) request
      // deduplication are private to FirebaseInstanceId; its public getInstanceId() runs them.
      return this.instanceId.getInstanceId();
   }
}
