package app;

import android.app.Activity;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.garlevik.PreferenceStore;
import app.garlevik.ShopRepository;
import stub.StubServer;
import stub.host.ShadowFirebaseInstanceId;
import stub.host.ShadowFirebaseMessaging;

/**
 * Base of the job tests: one stub server per test class on a free port, the app pointed at it,
 * and each test starting from the seed with the app's singletons dropped (Robolectric gives each
 * test a new application, but class statics live on).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshState() throws Exception {
        Host.install();
        server.reset();
        server.setSystemProperties();
        PreferenceStore.instance = null;
        ShopRepository.instance = null;
        // custom shadows' @Resetter methods are not called by Robolectric: reset them here
        ShadowFirebaseMessaging.reset();
        ShadowFirebaseInstanceId.reset();
    }

    /** Types the text into the screen's field. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the screen's view, then lets the app's work settle. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.settle();
    }

    /** Calls the stub server directly, as the app would (the customer code added). */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api/v3/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.put("customer", "00008138").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
