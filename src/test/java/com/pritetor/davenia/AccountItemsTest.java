/*
 * Checks what CTManageAccountItemsActivity lists for each ManageAccountType. rows() stores an
 * account, starts the screen with it, and waits until no progress dialog is showing. It then
 * renders every adapter row as "title | status", adding a hex background colour when the row's
 * background is a plain ColorDrawable. Expected values are the items the local web services return
 * for each barcode.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.ctactivities.CTManageAccountItemsActivity;
import com.pritetor.davenia.ctactivities.CTManageAccountItemsActivity.ManageAccountType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountItemsTest extends AppTestCase {

    private static final String LONG_TITLE = "The Complete Illustrated Guide to Freshwater Fishing: Techniques, Tackle, "
            + "Knots, and Seasonal Strategies for Rivers, Lakes, and Streams Across North America";

    @Test
    public void eachTypeListsThePatronsItemsWithTheirColours() {
        // The second row shows that a title longer than 150 characters is cut to its first 150 and
        // followed by "...".
        assertEquals(Arrays.asList("The River Atlas | Overdue #FFB2B2",
                LONG_TITLE.substring(0, 150) + "... | Due 2026-12-30"), rows(ManageAccountType.CHECKOUTS, "21000000000001", "1234"));
        assertEquals(Arrays.asList("Winter Garden | Ready for pickup #C6FFA1", "Northern Lights | Suspended #CFDEFF",
                "Harbor Tales | Pending"), rows(ManageAccountType.HOLDS, "21000000000001", "1234"));
        assertEquals(Arrays.asList("Overdue fine: The River Atlas | $1.50", "Lost item: Old Maps | $24.00"),
                rows(ManageAccountType.BILLS, "21000000000001", "1234"));
        assertEquals(Arrays.asList("Garden Notes | Checked Out: 2026-03-02", "City of Glass | Checked Out: 2026-05-19"),
                rows(ManageAccountType.READING_HISTORY, "21000000000001", "1234"));
    }

    @Test
    public void emptyListForPatronWithoutItemsAndErrorWhenUnreachable() {
        // The second patron has no checkouts, so the list is empty and no row is built.
        assertEquals(new ArrayList<String>(), rows(ManageAccountType.CHECKOUTS, "21000000000002", "5678"));
        // From here on requests fail, so the holds list stays empty and the latest dialog is the
        // error alert.
        webServicesUnreachable();
        assertEquals(new ArrayList<String>(), rows(ManageAccountType.HOLDS, "21000000000002", "5678"));
        assertEquals("Error", dialogTitle());
    }

    /** Each row as "title | status" and its background colour, if it has one. */
    private List<String> rows(ManageAccountType type, String barcode, String password) {
        // The account is stored first, then passed as JSON under CHOSENACCOUNT, with the type as a
        // serializable extra under RequestType.
        CTPatronAccount account = storeAccount("Patron", barcode, password);
        Intent intent = new Intent(app, CTManageAccountItemsActivity.class)
                .putExtra("CHOSENACCOUNT", new Gson().toJson(account)).putExtra("RequestType", type);
        ListView list = start(CTManageAccountItemsActivity.class, intent).findViewById(R.id.listView);
        // Also stops when the latest dialog is an error alert or when no dialog exists, since
        // neither is a showing ProgressDialog.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            Drawable background = row.findViewById(R.id.mainLayout).getBackground();
            // Masking with 0xFFFFFF drops alpha, so an opaque 0xFF112233 prints as " #112233".
            rows.add(((TextView) row.findViewById(R.id.lblTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.lblStatus)).getText()
                    + (background instanceof ColorDrawable
                    ? String.format(" #%06X", ((ColorDrawable) background).getColor() & 0xFFFFFF) : ""));
        }
        return rows;
    }
}
