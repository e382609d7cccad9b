package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.LoginActivity;
import jp.ralnetro.android.valuewallet.activity.SplashActivity;



/**
 * The host's part that Robolectric leaves to the caller, shared by the tests and the start:
 * it runs the services the app started, idles the main looper, waits for the app's AsyncTasks,
 * and follows the activity a screen starts.
 */
public final class Host {

    /** Every AsyncTask of the app runs here, one at a time as on AsyncTask's serial executor. */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();

    /** AsyncTasks handed to the executor and not yet finished. */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private Host() {
    }

    /** Routes the app's AsyncTasks through the counted executor; call before the app starts. */
    public static void install() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            TASKS.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }


    /** Logs in through the app's own login screen (an account without two-step auth), then settles. */
    public static void logIn(String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("BUNDLE_KEY_START_SCREEN_TYPE", LoginActivity.StartScreenType.LOGIN);
        Activity login = launch(intent);
        ((EditText) login.findViewById(R.id.inputAdress)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        settle();
        if (!PreferenceStore.getInstance(login).isLoggedIn()) {
            throw new AssertionError("login of " + email + " failed");
        }
    }

    /** Runs started services, main-looper work and AsyncTasks until nothing is left (20 s at most). */
    public static void settle() {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                runService(started);
                continue;
            }
            if (RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("the app's background work did not end in 20 s");
    }

    /** Lets main-looper time pass (animations, delayed posts), then settles. */
    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Runs one service the app started, as Android would: create, handle, destroy. */
    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app as Android does: SplashActivity from its launcher intent, created and resumed. */
    public static SplashActivity launchFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** Builds the activity that {@code from} started last, with the intent it used. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return launch(next);
    }

    /** Builds, creates, starts and resumes the activity an intent names, then settles. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
