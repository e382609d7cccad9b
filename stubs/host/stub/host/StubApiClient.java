/*
 * Stand-in for Google Play services' connection (test class path only): a GoogleApiClient that
 * connects without a service. connect() reports onConnected to the registered callbacks on the main
 * looper; the other calls the app makes keep the callback lists and the connected flag. Anything
 * else throws UnsupportedOperationException.
 */
package stub.host;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class StubApiClient extends GoogleApiClient {

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private boolean connected;

    StubApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Google Play services binds to its service on connect and can report onConnectionFailed; this
     * stub never fails: the registered callbacks always get onConnected with a null Bundle, and
     * the failed listeners are kept but never called.
     */
    @Override
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                callback.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public void registerConnectionCallbacks(@NonNull ConnectionCallbacks callback) {
        callbacks.add(callback);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(@NonNull ConnectionCallbacks callback) {
        return callbacks.contains(callback);
    }

    @Override
    public void unregisterConnectionCallbacks(@NonNull ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(@NonNull OnConnectionFailedListener listener) {
        return failedListeners.contains(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    /**
     * In GoogleApiClient, blockingConnect waits for the connection and returns its
     * ConnectionResult; in this stub it throws UnsupportedOperationException, as do the other
     * overrides below.
     */
    @Override
    public ConnectionResult blockingConnect() {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public ConnectionResult blockingConnect(long time, @NonNull TimeUnit unit) {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public void reconnect() {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public void stopAutoManage(@NonNull FragmentActivity activity) {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public ConnectionResult getConnectionResult(@NonNull Api<?> api) {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public boolean hasConnectedApi(@NonNull Api<?> api) {
        throw new UnsupportedOperationException("not in the stand-in");
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        throw new UnsupportedOperationException("not in the stand-in");
    }
}
