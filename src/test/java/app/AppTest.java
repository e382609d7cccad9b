package app;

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
}
