package app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.InitializationError;

import stub.StubServer;

/**
 * The start: launches the app as Android does (SplashActivity from its launcher intent) against
 * the stub server, lets the splash end, and prints the screen reached with its visible texts;
 * a screenshot goes to target/start.png. Run it with the README's start command.
 */
@RunWith(Start.Runner.class)
public class Start {
    /** Robolectric's native runtime, which draws the screenshot, has no build for Linux on Arm. */
    static final boolean NATIVE_GRAPHICS =
            !(System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").equals("aarch64"));

    /** Native graphics where Robolectric has them, before its configuration is read. */
    public static final class Runner extends RobolectricTestRunner {
        static {
            System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws IOException {
        StubServer server = StubServer.start();
        server.setSystemProperties();
        Host.install();
        Activity splash = Host.launchFromLauncher();
        Host.advance(Duration.ofSeconds(3));
        Activity screen = Host.follow(splash);
        Host.advance(Duration.ofSeconds(1));

        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.print(texts);

        if (!NATIVE_GRAPHICS) {
            System.out.println("Screenshot: none (no native graphics on this machine)");
            server.stop();
            return;
        }
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
