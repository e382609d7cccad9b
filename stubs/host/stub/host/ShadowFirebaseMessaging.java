/*
 * Stand-in for Firebase Cloud Messaging's client (Robolectric shadow of FirebaseMessaging, test
 * class path only). FCM needs Google Play services, which these machines lack: here getInstance()
 * gives one local instance (the library's constructor, which would start a token sync with Play
 * services, does nothing), topic subscriptions are kept in memory and auto-init does nothing (the
 * token is ShadowFirebaseInstanceId's local one). Each test starts with no topics.
 */
package stub.host;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    /** The topics this app instance is subscribed to. */
    private static final Set<String> TOPICS = new TreeSet<>();

    private static FirebaseMessaging instance;

    /** The topics subscribed now, in name order. */
    public static synchronized Set<String> topics() {
        return new TreeSet<>(TOPICS);
    }

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            try {
                instance = ReflectionHelpers.callConstructor(FirebaseMessaging.class,
                        ClassParameter.from(FirebaseApp.class, null),
                        ClassParameter.from(FirebaseInstanceIdInternal.class, null),
                        ClassParameter.from(FirebaseInstallationsApi.class, null),
                        ClassParameter.from(TransportFactory.class, null),
                        ClassParameter.from(Subscriber.class, null),
                        new ClassParameter<>(Class.forName("com.google.firebase.messaging.Metadata"), null),
                        new ClassParameter<>(Class.forName("com.google.firebase.messaging.GmsRpc"), null),
                        ClassParameter.from(Executor.class, null),
                        ClassParameter.from(Executor.class, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, FirebaseInstallationsApi fis,
            TransportFactory transportFactory, Subscriber subscriber,
            @ClassName("com.google.firebase.messaging.Metadata") Object metadata,
            @ClassName("com.google.firebase.messaging.GmsRpc") Object gmsRpc,
            Executor taskExecutor, Executor fileIoExecutor) {
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        synchronized (ShadowFirebaseMessaging.class) {
            TOPICS.add(topic);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (ShadowFirebaseMessaging.class) {
            TOPICS.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** Auto-init would start Play services' token sync; the local token needs none. */
    @Implementation
    protected void setAutoInitEnabled(boolean enabled) {
    }

    @Resetter
    public static synchronized void reset() {
        TOPICS.clear();
    }
}
