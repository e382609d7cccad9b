/*
 * Stand-in for Google Play services' connection (Robolectric shadow of GoogleApiClient.Builder,
 * test class path only): build() gives a StubApiClient holding the callbacks and listeners the
 * builder was given. An auto-managed client is connected at once.
 */
package stub.host;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder builder;

    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean autoManage;

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
        callbacks.add(callback);
        return builder;
    }

    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        failedListeners.add(listener);
        return builder;
    }

    @Implementation
    protected GoogleApiClient.Builder enableAutoManage(FragmentActivity activity, int clientId,
            GoogleApiClient.OnConnectionFailedListener listener) {
        autoManage = true;
        failedListeners.add(listener);
        return builder;
    }

    @Implementation
    protected GoogleApiClient build() {
        StubApiClient client = new StubApiClient(callbacks, failedListeners);
        if (autoManage) {
            client.connect();
        }
        return client;
    }
}
