/*
 * Drives the catalog screens under Robolectric: a typed search fills a list whose rows are checked
 * and tapped, an ISBN typed by hand or returned by a scanner activity either opens an item or
 * shows a failure dialog, and the details screen is checked for its HTML, its collapsible panel
 * and its action bar. Each test starts an activity through the base class helpers, drives it by
 * tapping labelled views or dialog buttons, and then inspects the intent it started. Items travel
 * between screens as JSON in the ITEM extra, which openedItem decodes with Gson.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.davenia.ctactivities.CTAccountSetupActivity;
import com.pritetor.davenia.ctactivities.CTItemDetailsActivity;
import com.pritetor.davenia.ctactivities.CTRequestItemActivity;

import org.junit.Test;

public class CatalogTest extends AppTestCase {

    /**
     * R1 is a physical item and R3 a digital one with a link; each is passed as the ITEM extra so
     * that the details screen's action bar can be checked for both kinds.
     */
    private static final String R1 = "{\"recordId\":\"r1\",\"title\":\"The River Atlas\",\"isDigital\":false}";
    private static final String R3 = "{\"recordId\":\"r3\",\"title\":\"Mountain Trails\",\"isDigital\":true,"
            + "\"link\":\"https://ebooks.example/mountain-trails\"}";

    /**
     * Finds a TextView under the given root by id and returns its text; the cast fails if the id
     * belongs to another kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id Robolectric recorded when the image's drawable was created, which
     * tells a loaded cover or a given arrow icon apart from others.
     */
    private static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a button of the latest dialog, then idles the main looper so work posted by the click
     * handler has run before the test checks its effects.
     */
    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item that the activity opened with its details screen. */
    private static CTSearchResult openedItem(Activity activity, Class<?> screen) {
        // Fails unless the started intent targets the given screen class, then rebuilds the item
        // from the JSON in its ITEM extra.
        Intent opened = started(activity);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return new Gson().fromJson(opened.getStringExtra("ITEM"), CTSearchResult.class);
    }

    @Test
    public void searchListsMatchesWithCoversAndOpensTappedResult() {
        SearchMenuActivity search = start(SearchMenuActivity.class);
        ((EditText) search.findViewById(R.id.txtSearchTerms)).setText("river");
        tap(search, "Search");
        ListView list = search.findViewById(R.id.listView);
        // Results arrive asynchronously, so the test polls until the adapter has rows before
        // checking that exactly two matched.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        View atlas = list.getAdapter().getView(0, null, list);
        View songs = list.getAdapter().getView(1, null, list);
        // The first four strings belong to row 0 and the last four to row 1, each in the order of
        // ids; for example i = 5 picks the second row and ids[1], the material label, expecting
        // "Music CD".
        String[] expected = {"The River Atlas", "Book", "Mara Quill", "Lantern Press",
                "Songs of the River", "Music CD", "The Fen Quartet", "Reedwater Records"};
        int[] ids = {R.id.lblTitle, R.id.lblMaterial, R.id.lblAuthor, R.id.lblPublisher};
        for (int i = 0; i < 8; i++) {
            assertEquals(expected[i], text(i < 4 ? atlas : songs, ids[i % 4]));
        }
        View cover = atlas.findViewById(R.id.coverImage);
        // The first row's cover loads asynchronously: wait until it holds a drawable other than
        // the default, then check it has a real width. The second row must keep the default cover.
        waitFor(() -> resId(cover) != R.drawable.defaultcover);
        assertTrue(((ImageView) cover).getDrawable().getIntrinsicWidth() > 0);
        assertEquals(R.drawable.defaultcover, resId(songs.findViewById(R.id.coverImage)));

        // Clicking position 1 must start the details screen for the second result, r2.
        list.performItemClick(songs, 1, 1);
        CTSearchResult item = openedItem(search, CTItemDetailsActivity.class);
        assertEquals("r2", item.recordId);
        assertEquals("Songs of the River", item.title);
    }

    @Test
    public void isbnTypedOrScannedOpensItsItemOrShowsWhyNot() {
        SearchMenuActivity search = start(SearchMenuActivity.class);
        // Before any scanner activity or camera is registered, Scan ISBN shows a manual entry
        // dialog whose first child view is the text field.
        tap(search, "Scan ISBN");
        assertEquals("Enter ISBN", dialogTitle());
        ((EditText) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0)).setText("9780000000011");
        // The negative button submits the typed ISBN; the lookup finishes asynchronously, so the
        // test waits until an activity has been started.
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        CTSearchResult item = openedItem(search, CTItemDetailsActivity.class);
        assertEquals("r1", item.recordId);
        assertEquals("The River Atlas", item.title);

        // Registering an activity for the SCAN action and enabling the camera feature makes the
        // same button offer scanning, with a dialog titled "Scan ISBN" whose positive button
        // starts the scanner.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tap(search, "Scan ISBN");
        assertEquals("Scan ISBN", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent started = started(search);
        assertEquals(scan.getAction(), started.getAction());
        // Returns an ISBN from the scanner that matches no item; the app must show the "Unable to
        // Find ISBN" dialog with that number and start nothing.
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9780000000099"));
        waitFor(() -> "Unable to Find ISBN".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertEquals("No item matches ISBN 9780000000099", dialogMessage());
        assertEquals(null, started(search));
    }

    @Test
    public void detailsShowHtmlToggleAndOfferTheItemsAction() {
        // The HTML is loaded asynchronously into the WebView, so the test waits for
        // loadDataWithBaseURL before checking it contains the title.
        CTItemDetailsActivity details = start(CTItemDetailsActivity.class, new Intent().putExtra("ITEM", R1));
        WebView web = details.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The River Atlas"));

        View content = details.findViewById(R.id.layoutCellContent);
        View arrow = details.findViewById(R.id.imgArrow);
        View bar = details.findViewById(R.id.layoutRequest);
        // The first click on the header collapses the content and the second expands it.
        // Collapsed: content GONE, down arrow, request bar placed BELOW the header. Expanded:
        // content VISIBLE, up arrow, bar aligned to the parent bottom. A rule that is not set
        // reads as 0.
        for (boolean collapse : new boolean[]{true, false}) {
            assertTrue(details.findViewById(R.id.layoutDetails).performClick());
            int[] rules = ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules();
            assertEquals(collapse ? View.GONE : View.VISIBLE, content.getVisibility());
            assertEquals(collapse ? R.drawable.arrowdown : R.drawable.arrowup, resId(arrow));
            assertEquals(collapse ? R.id.layoutDetails : 0, rules[RelativeLayout.BELOW]);
            assertEquals(collapse ? 0 : RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        }

        // A physical item offers REQUEST ITEM. With no stored account the bar opens a dialog whose
        // positive button leads to account setup; once an account is stored, the same bar opens
        // the request screen for r1.
        assertEquals("REQUEST ITEM", text(details.findViewById(android.R.id.content), R.id.lblActionTitle));
        assertTrue(bar.performClick());
        assertEquals("No Accounts Configured", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(CTAccountSetupActivity.class.getName(), started(details).getComponent().getClassName());
        storeAccount("Ben Borrower", "21000000000002", "5678");
        assertTrue(bar.performClick());
        assertEquals("r1", openedItem(details, CTRequestItemActivity.class).recordId);

        // A digital item's bar reads VIEW DIGITAL CONTENT and opens the item's link with
        // ACTION_VIEW.
        CTItemDetailsActivity digital = start(CTItemDetailsActivity.class, new Intent().putExtra("ITEM", R3));
        assertEquals("VIEW DIGITAL CONTENT", text(digital.findViewById(android.R.id.content), R.id.lblActionTitle));
        assertTrue(digital.findViewById(R.id.layoutRequest).performClick());
        Intent view = started(digital);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://ebooks.example/mountain-trails"), view.getData());
    }
}
