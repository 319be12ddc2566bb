/*
 * Checks where each menu button leads: a button either starts another screen or opens a website
 * configured under a key of the bundled library.json customWebsites object. The bottom bar of
 * every link screen goes home, opens the site and map directions and offers contact options, and
 * the Directions and Contact dialogs change with how many addresses, phones, emails and SMS
 * settings the downloaded config holds. LINK_SCREENS and the home row are flat tables that
 * assertOpens walks two entries at a time, and contact options are tried both with and without
 * apps that can dial or text.
 */
package com.pritetor.davenia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pritetor.davenia.ctactivities.CTEventsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LinksTest extends AppTestCase {

    /**
     * Each row holds a screen class followed by pairs of button text and target, the target being
     * a screen class or a customWebsites key; the account row, for example, taps Get a Card
     * expecting the getcard site and Get/Renew Card expecting CardFormActivity. Rows must have odd
     * length, or assertOpens reads past the end.
     */
    private static final Object[][] LINK_SCREENS = {
            {LibraryInformationActivity.class, "Connect With Us", ConnectWithUsActivity.class, "Donate", "donate", "Hours", "locations"},
            {ResearchActivity.class, "Transparent Language", "transparentlanguage", "Novelist", "novelist",
                    "MasterFILE Premier", "masterfile", "ValueLine", "valueline", "ReferenceUSA", "referenceusa", "More Tools", "morelearning"},
            {DownloadsActivity.class, "Overdrive", "overdrive", "Freegal", "freegal", "QCBeats", "qcbeats",
                    "RBDigital", "rbdigital", "Acorn TV", "acorntv", "Tumblebooks", "tumblebooks"},
            {ConnectWithUsActivity.class, "Facebook", "facebook", "Twitter", "twitter", "YouTube", "youtube",
                    "Pinterest", "pinterest", "Instagram", "instagram", "Newsletter", "newsletter"},
            {SearchMenuActivity.class, "New and Popular", "newonorder"},
            {AccountMenuActivity.class, "Get a Card", "getcard", "Pay Fines", "payfines", "Get/Renew Card", CardFormActivity.class}};

    @Test
    public void homeMenuOpensScreensAndConfiguredLinks() throws Exception {
        // Home's row mixes screens with two configured sites, under downloadable and newItems.
        assertOpens(new Object[]{HomeActivity.class, "Account", AccountMenuActivity.class, "Search Catalog", SearchMenuActivity.class,
                "Events", CTEventsActivity.class, "Library Information", LibraryInformationActivity.class, "Research", ResearchActivity.class,
                "Connect With Us", ConnectWithUsActivity.class, "Downloads", "downloadable", "New Items", "newItems"});
    }

    @Test
    public void linkScreensOpenTheLinkConfiguredUnderEachKey() throws Exception {
        for (Object[] screen : LINK_SCREENS) {
            assertOpens(screen);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bottomBarGoesHomeOpensSiteAndMapsAndContactsTheLibrary() {
        // Each link screen's Home button must start HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so
        // screens stacked above home are cleared.
        for (Object[] row : LINK_SCREENS) {
            Activity screen = start((Class<? extends Activity>) row[0]);
            tap(screen, "Home");
            Intent home = started(screen);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        Activity screen = start(ResearchActivity.class);
        tap(screen, "Website");
        // Website and Directions open configured values; the directions URI carries the
        // destination in its daddr query parameter.
        assertEquals("https://library.example/", started(screen).getDataString());
        tap(screen, "Directions");
        assertEquals("100 Main Street, Davenia", started(screen).getData().getQueryParameter("daddr"));

        // With a phone, an email and SMS settings configured, Contact offers three options in this
        // order, and each one is picked by index from a freshly opened dialog.
        assertEquals(asList("Call Us", "Email Us", "Text Us"), contactOptions(screen));
        shadowOf(latestDialog()).clickOnItem(0);
        Intent call = started(screen);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel://5550101000", call.getDataString());
        contactOptions(screen);
        shadowOf(latestDialog()).clickOnItem(1);
        // The started intent carries the email intent in its EXTRA_INTENT, so address and scheme
        // are read from that inner intent.
        Intent email = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("ask-a-librarian@davenia-library.example", email.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[]{"ask-a-librarian@davenia-library.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contactOptions(screen);
        shadowOf(latestDialog()).clickOnItem(2);
        // No app handles smsto: yet, so nothing starts and a dialog explains why; after a
        // messaging activity is registered for SENDTO on smsto:, the same choice starts it with
        // the number and text code as extras.
        assertNull(started(screen));
        assertEquals("You have no text clients installed or configured.", dialogTitle());
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), messages);
        contactOptions(screen);
        shadowOf(latestDialog()).clickOnItem(2);
        Intent text = started(screen);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:", text.getDataString());
        assertEquals("555-010-2000", text.getStringExtra("address"));
        assertEquals("DAVENIA", text.getStringExtra("sms_body"));

        // A device without a dialer
        shadowOf(app).checkActivities(true);
        // With activity checks on, the dial intent cannot be resolved and a toast, not a dialog,
        // reports it.
        contactOptions(screen);
        shadowOf(latestDialog()).clickOnItem(0);
        assertNull(started(screen));
        assertEquals("You have no dialer installed or configured.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void severalAddressesOrPhonesAreChosenAndContactOffersOnlyConfiguredWays() throws Exception {
        // Rewrites the downloaded config in place with two addresses, two phones, no emails and an
        // empty SMS number and code.
        File downloaded = new File(app.getFilesDir(), "library.json");
        waitFor(downloaded::exists);
        JSONObject config = new JSONObject(new String(Files.readAllBytes(downloaded.toPath()), UTF_8));
        config.getJSONArray("libraries").getJSONObject(0)
                .put("addresses", new JSONObject().put("main", "100 Main Street, Davenia").put("east", "9 East Road, Davenia"))
                .put("phones", new JSONObject().put("main", "555-010-1000").put("east", "555-010-3000"))
                .put("emails", new JSONObject())
                .put("sms", new JSONObject().put("number", "").put("textCode", ""));
        Files.write(downloaded.toPath(), config.toString().getBytes(UTF_8));

        Activity screen = start(LibraryInformationActivity.class);
        tap(screen, "Directions");
        // More than one address makes Directions ask which to use, listing the keys in insertion
        // order; index 1 routes to the east address.
        assertEquals("Select Address", dialogTitle());
        assertEquals(asList("main", "east"), items());
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("9 East Road, Davenia", started(screen).getData().getQueryParameter("daddr"));

        // Empty emails and SMS values drop those options, leaving only Call Us, which then asks
        // for a phone the same way Directions asks for an address.
        assertEquals(asList("Call Us"), contactOptions(screen));
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("Select Phone Number", dialogTitle());
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("tel://5550103000", started(screen).getDataString());

        // A single address or phone under a key other than "main"
        config.getJSONArray("libraries").getJSONObject(0)
                .put("addresses", new JSONObject().put("east", "9 East Road, Davenia"))
                .put("phones", new JSONObject().put("east", "555-010-3000"));
        // With one entry each under a key other than main, the single value is used and the intent
        // starts straight away.
        Files.write(downloaded.toPath(), config.toString().getBytes(UTF_8));
        screen = start(LibraryInformationActivity.class);
        tap(screen, "Directions");
        assertEquals("9 East Road, Davenia", started(screen).getData().getQueryParameter("daddr"));
        // Contact still shows its dialog; its first option, Call Us, dials the only phone without
        // asking.
        contactOptions(screen);
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("tel://5550103000", started(screen).getDataString());
    }

    /**
     * Taps Contact, checks the dialog title and returns its item labels so callers can assert
     * which ways are offered before clicking one.
     */
    private static List<String> contactOptions(Activity screen) {
        tap(screen, "Contact");
        assertEquals("Contact the Library", dialogTitle());
        return items();
    }

    /**
     * Copies the latest dialog's list items into strings so they compare with asList.
     */
    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(latestDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    /** Starts row[0] and taps each (button text, expected screen class or customWebsites key) pair. */
    @SuppressWarnings("unchecked")
    private static void assertOpens(Object[] row) throws Exception {
        // Expected addresses are read from the first library of the bundled asset, not from the
        // downloaded copy.
        JSONObject websites = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/library.json")), UTF_8))
                .getJSONArray("libraries").getJSONObject(0).getJSONObject("customWebsites");
        Activity screen = start((Class<? extends Activity>) row[0]);
        // Walks pairs from index 1: a Class target is compared with the started component's class
        // name, a key with the started intent's data string via customWebsites. The button text
        // serves as the failure message.
        for (int i = 1; i < row.length; i += 2) {
            tap(screen, (String) row[i]);
            Intent opened = started(screen);
            assertEquals(row[i].toString(), row[i + 1] instanceof Class ? ((Class<?>) row[i + 1]).getName() : websites.getString((String) row[i + 1]),
                    opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString());
        }
    }
}
