package iid;

import android.util.Log;
import android.util.Pair;

import callbacks.RequestCallback;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Objects;

import tasks.PendingTask;
import tasks.TaskContinuation;
import tasks.TaskUtils;

import tokens.TokenRequest;

/**
 * If m(entry) is false the entry's stored value is returned as a finished task; otherwise a
 * TokenRequest is started, or a pending one for the same (scope, subtype) is reused.
 */
public final class TokenFetcher implements TaskContinuation {
   public final Object subtype;
   public final Object instanceId;
   public final Object scope;

   public TokenFetcher(FirebaseInstanceId instanceId, String scope, String subtype) {
      this.instanceId = instanceId;
      this.scope = scope;
      this.subtype = subtype;
   }

   @Override
   public final Object fetchToken(PendingTask task) {
      FirebaseInstanceId instanceId = (FirebaseInstanceId) this.instanceId;
      String scope = (String) this.scope;
      String subtype = (String) this.subtype;
      // Fails before any instanceId field is read.
      Objects.requireNonNull(instanceId);
      String id;
      try {
         com.google.firebase.iid.a_2 store = FirebaseInstanceId.j;
         String key = instanceId.b.d();
         // The read and the put happen under the store's lock, so concurrent fetchers cannot
         // interleave between them.
         synchronized (store) {
            long value = store.d(key);
            store.b.put(key, value);
         }
         id = FirebaseInstanceId.a(instanceId.f.getId());
      } catch (InterruptedException e) {
         throw new IllegalStateException(e);
      }
      com.google.firebase.iid.a_2.a_3 entry = instanceId.h(scope, subtype);
      PendingTask result;
      if (!instanceId.m(entry)) {
         result = TaskUtils.forResult(new ConstantValueSupplier(entry.a));
      } else {
         RequestCoordinator coordinator = instanceId.e;
         // Built before the lock is taken, but started only if no request for this pair is
         // pending.
         TokenRequest request = new TokenRequest(instanceId, id, scope, subtype, entry);
         // Lookup and insert share the coordinator lock, so two callers with the same pair cannot
         // both start a request.
         synchronized (coordinator) {
            Pair pair = new Pair<>(scope, subtype);
            result = (PendingTask) coordinator.pendingRequests.getOrDefault(pair, null);
            if (result != null) {
               if (Log.isLoggable("FirebaseInstanceId", 3)) {
                  String text = String.valueOf(pair);
                  // Capacity is the text length plus the 29-character prefix.
                  int length = text.length();
                  Log.d("FirebaseInstanceId",
                        new StringBuilder(length + 29).append("Joining ongoing request for: ").append(text)
                        .toString());
               }
            } else {
               if (Log.isLoggable("FirebaseInstanceId", 3)) {
                  String text = String.valueOf(pair);
                  int length = text.length();
                  Log.d("FirebaseInstanceId",
                        new StringBuilder(length + 24).append("Making new request for: ").append(text).toString());
               }
               // Registered before the lock is released, so later callers join this task.
               result = request.start().continueWith(coordinator.executor, new RequestCallback(coordinator, pair, 1));
               coordinator.pendingRequests.put(pair, result);
            }
         }
      }
      return result;
   }
}
