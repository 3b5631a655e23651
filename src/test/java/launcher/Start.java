package launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.syrovia.weidacore.AppScreens;
import com.syrovia.stub.cloud.CloudServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one of the three programs (or one activity) under Robolectric for a person to look at,
 * answering as a new user would (agreeing to the first-start agreement, allowing permissions):
 * {@code mvn -q test-compile exec:java -Dexec.args="main|a|b|<activity class> [seconds]"}.
 * Starts the cloud server stand-in on 127.0.0.1:3643 (data in target/cloud-data) for the run, on a
 * phone-like screen (xxhdpi).
 * Prints what the screen shows and writes target/screen.png where the machine can draw.
 */
@RunWith(Start.Runner.class)
public class Start {

    /**
     * Used when no arguments are given: the main program with the default run time.
     */
    static String[] args = {"main"};

    public static void main(String[] a) {
        if (a.length > 0) args = a;
        // the test runs in Robolectric's class loader, where this class's statics start afresh
        System.setProperty("launcher.args", String.join(" ", args));
        String arch = System.getProperty("os.arch", "");
        // NATIVE graphics is chosen only on x86-64 hosts; on other hosts the screenshot at the end
        // is skipped.
        if (arch.contains("amd64") || arch.contains("x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        CloudServer cloud = null;
        try {
            // If the port is taken or the data folder can't be used, the error is printed and the
            // run goes on without a server.
            cloud = new CloudServer(CloudServer.DEFAULT_PORT, new File("target/cloud-data"));
            cloud.start();
        } catch (java.io.IOException e) {
            System.out.println("cloud server stand-in not started: " + e);
        }
        // Runs the run() test through Start.Runner, which builds the Robolectric config from the
        // arguments.
        Result r = JUnitCore.runClasses(Start.class);
        if (cloud != null) cloud.stop();
        for (Failure f : r.getFailures()) System.out.println("FAILED: " + f.getTrace());
        // The exit code is 0 only if run() passed; System.exit also ends the JVM when threads are
        // still running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** program name or activity class -> {Application class, start Activity class}. */
    static String[] program() {
        // The arguments are read again from the system property, because inside the sandbox args
        // holds only the default. They are joined and split on single spaces, so an argument that
        // contains a space becomes two.
        args = System.getProperty("launcher.args", String.join(" ", args)).split(" ");
        String p = args[0];
        switch (p) {
            case "main": return new String[]{"com.syrovia.weidacore.main.MyApplication", "com.syrovia.weidacore.main.SplashActivity"};
            case "a": return new String[]{"com.syrovia.weida.main.MyApplication", "com.syrovia.weida.main.SplashActivity"};
            case "b": return new String[]{"com.syrovia.weida_label.main.MyApplication", "com.syrovia.weida_label.main.SplashActivity"};
            // Any other first argument is an activity class name, and its package prefix picks the
            // application; names outside the two weida packages get the main program's
            // application.
            default:
                String app = p.startsWith("com.syrovia.weida_label.") ? "com.syrovia.weida_label.main.MyApplication"
                        : p.startsWith("com.syrovia.weida.") ? "com.syrovia.weida.main.MyApplication"
                        : "com.syrovia.weidacore.main.MyApplication";
                return new String[]{app, p};
        }
    }

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            // The global config provider is replaced, so the application and qualifiers come from
            // the arguments instead of a @Config on the class.
            super(c, defaultInjector().bind(GlobalConfigProvider.class, (GlobalConfigProvider) Runner::config).build());
        }

        @SuppressWarnings("unchecked")
        static Config config() {
            try {
                // With initialize false the application class is only looked up, so its static
                // initializers don't run here, outside Robolectric's sandbox loader.
                return new Config.Builder().setQualifiers("xxhdpi").setApplication((Class<? extends Application>) Class.forName(program()[0], false, Start.class.getClassLoader())).build();
            } catch (ClassNotFoundException e) {
                // An unknown class name makes the runner fail before any test starts.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(program()[1]);
        // a splash that refuses its licence finishes in onCreate; only a screen that stays goes on to show
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        Activity activity = controller.get();
        // With the default of 3 seconds the loop makes 30 steps, each moving the looper clock on
        // by 100 ms, while each step sleeps only 20 ms of real time.
        long seconds = args.length > 1 ? Long.parseLong(args[1]) : 3;
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Answers on every step, since the agreement and permission requests can come up at
            // any point during startup.
            answerAsANewUser(activity);
            Thread.sleep(20);
        }
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("title: " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("texts:" + texts);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed; the latest dialog may already have been
        // dismissed.
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog:" + dialogTexts);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("next activity: " + (next == null || next.getComponent() == null ? "none" : next.getComponent().getClassName()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && decor.getWidth() > 0) {
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/screen.png");
        }
    }

    /**
     * The last permission request that was allowed; it is kept across steps so each request is
     * answered once only.
     */
    static ShadowActivity.PermissionsRequest answered;

    /** As a new user would: taps "agree" in the first-start agreement and allows each permission request once. */
    static void answerAsANewUser(Activity activity) {
        // Called on every step, whether or not the agreement is showing.
        AppScreens.agree();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Requests are compared by identity: only a new request object is allowed.
        if (request == answered) return;
        answered = request;
        AppScreens.allowRequestedPermissions(activity);
    }

    static void collect(View v, StringBuilder out) {
        // Views that are invisible or gone are skipped together with everything inside them.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; each text goes on its own indented line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
