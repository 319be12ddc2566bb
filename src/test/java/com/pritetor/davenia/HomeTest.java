/*
 * Checks start-up behaviour: configuration files are downloaded into the app's files directory, a
 * notification channel is created, and the home screen shows its title, banner and bar colour,
 * requests a permission and sends a registration request. The second test edits the served
 * library.json in place, restarts the application to download it again and checks that a screen
 * opened afterwards uses the changed value; a finally block restores the served file so later
 * tests see the original.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class HomeTest extends AppTestCase {

    @Test
    public void startDownloadsConfigRegistersAndShowsWelcome() {
        // Both files are fetched asynchronously after the application starts, so the test polls
        // until both exist.
        waitFor(() -> new File(app.getFilesDir(), "library.json").exists()
                && new File(app.getFilesDir(), "androidinterface.json").exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannel("1") != null);

        // Counts recorded requests before starting home so that the request home sends sits at
        // index registered; the wait ensures it has arrived.
        int registered = recorded.size();
        HomeActivity home = start(HomeActivity.class);
        assertEquals("Welcome", ((TextView) home.findViewById(R.id.lblTopTitle)).getText().toString());
        assertEquals(R.drawable.banner, shadowOf(((ImageView) home.findViewById(R.id.imgBanner)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF1F3A5F, ((ColorDrawable) home.findViewById(R.id.topNavBar).getBackground()).getColor());
        // The permission request must use request code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        waitFor(() -> recorded.size() > registered);
        assertTrue(recorded.get(registered).contains("\"code\": \"davenia\""));
    }

    @Test
    public void configServedWithAChangeIsUsedByScreensOpenedAfterTheNextStart() throws Exception {
        File downloaded = new File(app.getFilesDir(), "library.json");
        waitFor(downloaded::exists);
        File served = new File(configDir, "library.json");
        byte[] original = Files.readAllBytes(served.toPath());
        try {
            Files.write(served.toPath(), new String(original, UTF_8)
                    .replace("\"https://library.example/\"", "\"https://changed.example/\"").getBytes(UTF_8));
            // Running onCreate again repeats the start-up download, which must overwrite the
            // stored copy with the changed site address.
            app.onCreate();
            waitFor(() -> read(downloaded).contains("changed.example"));
        } finally {
            // Restores the served file even if the wait fails.
            Files.write(served.toPath(), original);
        }
        // Screens opened now read the updated copy, so Website opens the changed address.
        ResearchActivity research = start(ResearchActivity.class);
        tap(research, "Website");
        assertEquals("https://changed.example/", started(research).getDataString());
    }

    /**
     * Wraps the checked IOException so the read can be used inside the waitFor lambda.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
