/*
 * Checks how HttpRequestManager and HttpService work together. startRequests turns each
 * RequestType into a start of HttpService whose intent action names the endpoint. The service runs
 * the request, and the manager posts result codes to its handler. messages records those codes in
 * order, so a successful SHOP_CATEGORIES run gives 37 then 100, and an offline one gives -1 then
 * 100. run creates the service and calls onHandleIntent by hand, for tests that inspect the
 * service object itself; the other tests let Host.settle carry the queued start through.
 */
package jp.ralnetro.android.valuewallet.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.AppTest;
import app.Host;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import app.http2.HttpRequestTask;
import app.model.ShopCategoryRecord;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.ValueWalletApplication;

/** J50: HttpService, the service every server request of the app runs through. */
public class HttpServiceJobsTest extends AppTest {

    /**
     * Codes of the messages posted to the screen, in arrival order; JUnit builds a new test
     * instance for each test, so the list starts empty.
     */
    private final List<Integer> messages = new ArrayList<>();

    /** A request manager as a screen holds one, recording the messages it posts to the screen. */
    private HttpRequestManager manager(Context context) {
        // Only message.what is kept; parsed results are read from the manager's own fields.
        return new HttpRequestManager(context, message -> messages.add(message.what));
    }

    private static ArrayList<RequestType> categories() {
        // A mutable ArrayList, because startRequests takes that type.
        return new ArrayList<>(Collections.singletonList(RequestType.SHOP_CATEGORIES));
    }

    /** Runs a started HttpService as Android would and returns it. */
    private static HttpService run(Intent started) {
        // create() does not deliver the intent, so onHandleIntent is called with the same intent
        // by hand.
        HttpService service = Robolectric.buildService(HttpService.class, started).create().get();
        service.onHandleIntent(started);
        return service;
    }

    @Test
    public void j50HttpServiceCallsTheEndpointNamedByTheIntentAction() {
        Application app = RuntimeEnvironment.getApplication();
        HttpRequestManager manager = manager(app);
        manager.startRequests(categories());

        // peek leaves the start in the queue, unlike getNextStartedService.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(new ComponentName(app, HttpService.class), started.getComponent());
        assertEquals("HTTP_REQ_SHOP_CATEGORIES", started.getAction());
        Host.settle();

        // 37 arrives first and 100 after, and the parsed categories keep the server's order.
        assertEquals(Arrays.asList(37, 100), messages);
        List<String> names = new ArrayList<>();
        for (ShopCategoryRecord category : manager.shopCategories.categories) {
            names.add(category.displayName);
        }
        assertEquals(Arrays.asList("兵庫県", "大阪府"), names);
    }

    @Test
    public void j50OfflineRequestEndsWithResultMinusOne() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network, the request must end with -1 and shopCategories stays null.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HttpRequestManager manager = manager(app);
        manager.startRequests(categories());
        Host.settle();

        assertEquals(Arrays.asList(-1, 100), messages);
        assertNull(manager.shopCategories);
    }

    @Test
    public void j50RefusedBackgroundStartRestartsAsForegroundService() {
        Application app = RuntimeEnvironment.getApplication();
        Context inBackground = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                // Throwing here matches what Android does for a background app, so the manager
                // must catch it and retry as a foreground start.
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        manager(inBackground).startRequests(categories());

        // The wrapper passes every other call on to app, so the retried start is recorded on app's
        // queue with the foreground extra set.
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("BUNDLE_KEY_IS_START_SERVICE_FOREGROUND", false));
        HttpService service = run(started);
        assertTrue(service.isForeground);
        // Starting in the foreground posts notification 100 carrying the running message.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.http_service_running_notification_message),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        Host.settle();
        // Settling then finishes the request with the same codes as a normal start.
        assertEquals(Arrays.asList(37, 100), messages);
    }

    @Test
    public void j50LeavingTheScreenCancelsTheRunningTask() {
        Application app = RuntimeEnvironment.getApplication();
        List<Runnable> held = new ArrayList<>();
        // Queued AsyncTask work is held rather than run, so the task is still pending when the
        // cancel happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HttpRequestManager manager = manager(app);
        manager.startRequests(categories());
        run(shadowOf(app).getNextStartedService());
        ValueWalletApplication application = (ValueWalletApplication) app;
        // The running service has registered exactly one task in the application's pendingTasks.
        assertEquals(1, application.pendingTasks.size());
        HttpRequestTask task = application.pendingTasks.get(0);

        manager.cancelRequests(); // what a screen does when it leaves: HttpService.resetApp

        // Cancelling must mark the task cancelled and empty pendingTasks.
        assertTrue(task.isCancelled());
        assertTrue(application.pendingTasks.isEmpty());
        held.forEach(Runnable::run);
        // The held work runs and the main looper is drained afterwards, which proves a cancelled
        // task posts no message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), messages);
    }
}
