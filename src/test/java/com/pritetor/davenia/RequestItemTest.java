/*
 * Drives the item request screen in Robolectric: the screen is built from a JSON item passed in
 * the ITEM extra, Place Hold is tapped, and the answer dialog is checked. One test picks the
 * second of two stored accounts from the chooser, then opens that account's holds list and looks
 * for the title there. The other places the same hold twice and expects the refusal message, with
 * the screen left open. The answer helper must come after the tap, since it waits for a dialog
 * with the given title before it checks and closes it.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.ctactivities.CTManageAccountItemsActivity;
import com.pritetor.davenia.ctactivities.CTRequestItemActivity;

import org.junit.Test;

import java.util.Arrays;

public class RequestItemTest extends AppTestCase {

    /**
     * recordId and title are joined into the JSON as they are, so they must hold no quote or
     * backslash; isDigital is always false here.
     */
    private static CTRequestItemActivity request(String recordId, String title) {
        return start(CTRequestItemActivity.class, new Intent().putExtra("ITEM",
                "{\"recordId\":\"" + recordId + "\",\"title\":\"" + title + "\",\"isDigital\":false}"));
    }

    /** Waits for the answer dialog, checks it and presses its Close. */
    private static void answer(String title, String message) {
        // String.valueOf turns a missing title into the text "null", so the poll keeps waiting
        // instead of throwing.
        waitFor(() -> title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertEquals(message, dialogMessage());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the click's work, such as finishing the screen, happen
        // before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void holdPlacedForPickedAccountIsListedAmongHolds() {
        storeAccount("Ben Borrower", "21000000000002", "5678");
        // Only Dee is kept, because her account is the one picked and then opened on the holds
        // list.
        CTPatronAccount dee = storeAccount("Dee Holder", "21000000000004", "3333");
        CTRequestItemActivity request = request("r4", "Quiet Harbor");
        assertEquals("Quiet Harbor", ((TextView) request.findViewById(R.id.lblTitle)).getText().toString());
        tap(request, "Place Hold");
        assertEquals("Pick an account", dialogTitle());
        // The chooser lists the accounts in the order they were stored, so item 1 is Dee.
        assertEquals(Arrays.asList("Ben Borrower", "Dee Holder"), Arrays.asList(shadowOf(latestDialog()).getItems()));
        shadowOf(latestDialog()).clickOnItem(1);
        answer("Hold Placed", "Your hold on Quiet Harbor has been placed.");
        // A placed hold closes the request screen.
        assertTrue(request.isFinishing());

        CTManageAccountItemsActivity holds = start(CTManageAccountItemsActivity.class, new Intent()
                .putExtra("CHOSENACCOUNT", new Gson().toJson(dee))
                .putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS));
        ListView list = holds.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.lblTitle);
            // contentEquals compares with the CharSequence directly, and |= keeps the flag once
            // any row matches.
            listed |= "Quiet Harbor".contentEquals(title.getText());
        }
        assertTrue(listed);
    }

    @Test
    public void refusedHoldShowsReasonAndKeepsScreen() {
        storeAccount("Dee Holder", "21000000000004", "3333");
        CTRequestItemActivity first = request("r2", "Songs of the River");
        tap(first, "Place Hold");
        answer("Hold Placed", "Your hold on Songs of the River has been placed.");
        // A second screen for the same record; the hold placed just before is what makes this one
        // refused.
        CTRequestItemActivity again = request("r2", "Songs of the River");
        tap(again, "Place Hold");
        answer("Unable to Place Hold", "You already have a hold on this item");
        assertFalse(again.isFinishing());
    }
}
