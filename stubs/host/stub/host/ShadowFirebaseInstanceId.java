/*
 * Stand-in for Firebase Instance ID (Robolectric shadow of FirebaseInstanceId, test class path
 * only). The FCM registration token comes from Google Play services, which these machines lack:
 * here getInstance() gives one local instance (the library's constructor does nothing) and
 * getToken() answers the local token, "fcm-local-token" at the start of each test. A run that
 * plays FCM issuing a new token sets it with setToken and then delivers it to the app's messaging
 * service as FCM would (intent action com.google.firebase.messaging.NEW_TOKEN, extra "token").
 */
package stub.host;

import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.concurrent.Executor;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    public static final String FIRST_TOKEN = "fcm-local-token";

    private static FirebaseInstanceId instance;
    private static String token = FIRST_TOKEN;

    /** The token FCM has issued to this app instance. */
    public static synchronized String token() {
        return token;
    }

    /** Plays FCM issuing a new token. */
    public static synchronized void setToken(String newToken) {
        token = newToken;
    }

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            try {
                instance = ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                        ClassParameter.from(FirebaseApp.class, null),
                        new ClassParameter<>(Class.forName("com.google.firebase.iid.Metadata"), null),
                        ClassParameter.from(Executor.class, null),
                        ClassParameter.from(Executor.class, null),
                        ClassParameter.from(Provider.class, null),
                        ClassParameter.from(Provider.class, null),
                        ClassParameter.from(FirebaseInstallationsApi.class, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.Metadata") Object metadata,
            Executor receiverExecutor, Executor fileIoExecutor, Provider<UserAgentPublisher> userAgent,
            Provider<HeartBeatInfo> heartBeatInfo, FirebaseInstallationsApi fis) {
    }

    @Implementation
    protected String getToken() {
        return token();
    }

    @Resetter
    public static synchronized void reset() {
        token = FIRST_TOKEN;
    }
}
