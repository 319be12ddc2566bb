/*
 * Checks self checkout in Robolectric without a real scanner. An activity is registered for the
 * ZXing SCAN action, and each scan is answered by handing a result back for the Intent the screen
 * started. Added rows are then read through the list adapter. One test enters from the account
 * menu, checks out two barcodes, and finds both titles with matching due dates on the Checkouts
 * list. The other feeds an unknown barcode, a valid one twice and a cancel. It expects red failure
 * rows that show the barcode and no row for the cancel. installScanner must run before any scan.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.davenia.ctactivities.CTManageAccountItemsActivity;
import com.pritetor.davenia.ctactivities.CTSelfCheckoutActivity;

import org.junit.Test;

public class SelfCheckoutTest extends AppTestCase {

    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    private void installScanner() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.zxing.client.android";
        info.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // The DEFAULT category is added because implicit intents are matched against it, so a
        // query for the SCAN action finds this activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), info);
    }

    /** Taps Scan Item and hands back the code (null: the scan is cancelled). */
    private static void scan(Activity activity, String code) {
        // The row count is taken before the tap so the wait below can tell when the new row
        // arrives, e.g. 1 before, then wait for 2.
        int rows = rows(activity).getAdapter().getCount();
        tap(activity, "Scan Item");
        Intent scan = started(activity);
        assertEquals(SCAN, scan.getAction());
        assertEquals("com.google.zxing.client.android", scan.getPackage());
        // A null code gives RESULT_CANCELED with a null SCAN_RESULT; any other code gives
        // RESULT_OK.
        shadowOf(activity).receiveResult(scan, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
        // A cancelled scan adds no row, so there is nothing to wait for.
        waitFor(() -> code == null || rows(activity).getAdapter().getCount() > rows);
    }

    private static ListView rows(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static View row(Activity activity, int i) {
        // Passing null as convertView makes the adapter build a fresh row on every call.
        return rows(activity).getAdapter().getView(i, null, rows(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedItemsAreCheckedOutAndListedAmongCheckouts() {
        installScanner();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        storeAccount("Cy Scanner", "21000000000003", "2222");
        Activity menu = start(AccountMenuActivity.class);
        tap(menu, "Self Checkout");
        Intent opened = started(menu);
        assertEquals(CTSelfCheckoutActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is started with the menu's own Intent, so it gets whatever extras the menu
        // put there.
        Activity checkout = start(CTSelfCheckoutActivity.class, opened);
        scan(checkout, "31000000000011");
        scan(checkout, "31000000000022");
        assertEquals(2, rows(checkout).getAdapter().getCount());
        View first = row(checkout, 0);
        View second = row(checkout, 1);
        assertEquals("The River Atlas", text(first, R.id.checkoutTitle));
        assertEquals("Songs of the River", text(second, R.id.checkoutTitle));
        String due = text(first, R.id.checkoutDueDate);
        // The due date must look like four, two and two digits joined by dashes; the date itself
        // is the failure message.
        assertTrue(due, due.matches("\\d{4}-\\d{2}-\\d{2}"));
        // Checked-out rows are white; failed rows below are 0xFFFFB2B2.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) first.getBackground()).getColor());

        tap(menu, "Checkouts");
        Activity list = start(CTManageAccountItemsActivity.class, started(menu));
        // The Checkouts list may hold more than the two new items, so only a lower bound is waited
        // for.
        waitFor(() -> rows(list).getAdapter().getCount() >= 2);
        String shown = "";
        for (int i = 0; i < rows(list).getAdapter().getCount(); i++) {
            View r = row(list, i);
            // Each row becomes "title|status" plus a newline, so the checks below match a title
            // with its own status, e.g. "The River Atlas|Due " followed by the date read earlier.
            shown += text(r, R.id.lblTitle) + "|" + text(r, R.id.lblStatus) + "\n";
        }
        assertTrue(shown, shown.contains("The River Atlas|Due " + due + "\n"));
        assertTrue(shown, shown.contains("Songs of the River|Due " + text(second, R.id.checkoutDueDate) + "\n"));
    }

    @Test
    public void unknownOrTakenBarcodeAddsRedRowAndCancelAddsNothing() {
        installScanner();
        // Here the screen is opened directly with the account as CHOSENACCOUNT JSON, skipping the
        // menu.
        Intent intent = new Intent(app, CTSelfCheckoutActivity.class).putExtra("CHOSENACCOUNT",
                new Gson().toJson(storeAccount("Cy Scanner", "21000000000003", "2222")));
        Activity checkout = start(CTSelfCheckoutActivity.class, intent);
        scan(checkout, "31000000000999");
        scan(checkout, "31000000000044");
        // The second scan of the same barcode is expected to fail, since the first one has already
        // checked it out.
        scan(checkout, "31000000000044");
        scan(checkout, null);
        // Three scans added rows and the cancel added none.
        assertEquals(3, rows(checkout).getAdapter().getCount());
        for (int i : new int[]{0, 2}) {
            View failed = row(checkout, i);
            assertEquals("Unable to Checkout", text(failed, R.id.checkoutTitle));
            // A failed row shows the scanned barcode in the due date field.
            assertEquals(i == 0 ? "31000000000999" : "31000000000044", text(failed, R.id.checkoutDueDate));
            assertEquals(0xFFFFB2B2, ((ColorDrawable) failed.getBackground()).getColor());
        }
        assertEquals("Quiet Harbor", text(row(checkout, 1), R.id.checkoutTitle));
    }
}
