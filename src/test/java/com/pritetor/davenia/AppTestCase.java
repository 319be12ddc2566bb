/*
 * Base for the Robolectric tests. Once per JVM it copies two config assets into a temp directory
 * and launches stubs/webservices.py on a free local port. It waits for the script's "ready" line,
 * then gathers every later output line into recorded on a daemon thread. The base URL is published
 * through the config.url and webservices.url system properties. The other helpers start
 * activities, find and tap views by their text, read the latest dialog and started intent, and
 * pump the main looper while background requests finish.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the web services stand-in (stubs/webservices.py), started
 * once for the whole run on a free port of 127.0.0.1 and serving a copy of the config assets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The stand-in's printed lines: one JSON object per form it recorded. */
    protected static final List<String> recorded = new CopyOnWriteArrayList<>();
    /**
     * Temp directory holding copies of library.json and androidinterface.json; its path is passed
     * to the script as an argument.
     */
    protected static File configDir;
    private static String webServicesUrl;

    /** Runs before Robolectric creates the application, whose start reads the two settings. */
    @BeforeClass
    public static void startStandIn() {
        // @BeforeClass runs for each test class, and the static URL makes every class after the
        // first reuse the same server.
        if (webServicesUrl != null) {
            return;
        }
        try {
            configDir = Files.createTempDirectory("config").toFile();
            for (String name : new String[]{"library.json", "androidinterface.json"}) {
                Files.copy(new File("src/main/assets", name).toPath(), new File(configDir, name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            int port;
            // Port 0 makes the OS pick a free port; the socket is closed so the script can bind
            // that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process server = new ProcessBuilder("python3", "stubs/webservices.py", String.valueOf(port),
                    configDir.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Stops the script when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
            // readLine blocks until the script prints its first line. It returns null if the
            // script exits first, and that also fails this check.
            if (!"ready".equals(out.readLine())) {
                throw new IllegalStateException("stand-in did not start");
            }
            // Keeps reading the script's output, so the pipe never fills up, and collects each
            // printed line. recorded is a CopyOnWriteArrayList, so tests can iterate it while this
            // thread adds.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        recorded.add(line);
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            webServicesUrl = "http://127.0.0.1:" + port + "/";
        } catch (Exception e) {
            // Any failure while starting the server aborts the test class.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("config.url", webServicesUrl + "configurations/app/");
        System.setProperty("webservices.url", webServicesUrl);
    }

    protected Application app;

    @Before
    public void setUpHost() {
        // Restores the working URL before each test, since webServicesUnreachable overwrites the
        // same property.
        System.setProperty("webservices.url", webServicesUrl);
        app = RuntimeEnvironment.getApplication();
        // A device without the custom tabs service: links open as plain VIEW intents.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** Points the web services at a port where nothing listens. */
    protected static void webServicesUnreachable() {
        // Port 1 on localhost normally has no listener, so connections are refused quickly.
        System.setProperty("webservices.url", "http://127.0.0.1:1/");
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks queued on the main thread, including those posted when background
            // work finishes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to move forward between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static CTPatronAccount storeAccount(String name, String barcode, String password) {
        CTPatronAccount account = new CTPatronAccount();
        account.name = name;
        account.barcode = barcode;
        account.password = password;
        // Every stored account gets this expiration date and home library "3"; AccountsTest
        // expects the listing to show them.
        account.expirationDate = "2027-06-30";
        account.homeLibrary = "3";
        CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication()).addAccount(account);
        return account;
    }

    /** The view showing exactly this text, searched depth first from the activity's root. */
    protected static View viewWithText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, found != null);
        return found;
    }

    private static View find(View view, String text) {
        // contentEquals needs the whole text to match, not a substring. Children are searched in
        // index order, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void tap(Activity activity, String text) {
        // performClick returns true only when a click listener ran; idling then runs the work that
        // click posted.
        assertTrue(viewWithText(activity, text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        // Null when no alert dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogTitle() {
        return shadowOf(latestDialog()).getTitle().toString();
    }

    protected static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** The intent the activity started last, or null. */
    protected static Intent started(Activity activity) {
        // Each call removes the intent it returns, so a second call without a new start gives
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
