/*
 * Drives the account screens end to end. The tests cover setup validation against the local web
 * services, the stored-account listing with remove and open, and the per-account choice screen.
 * They also cover how the menu behaves with zero, one or two accounts, the barcode image on the
 * digital card, and the camera permission step before self checkout. Screens are worked by tapping
 * views by their text, and each step is checked through the intent it starts. A test runs a
 * started screen only when it starts that activity itself from the captured intent.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.ctactivities.CTAccountItemsChoiceActivity;
import com.pritetor.davenia.ctactivities.CTAccountListingActivity;
import com.pritetor.davenia.ctactivities.CTAccountSetupActivity;
import com.pritetor.davenia.ctactivities.CTDigitalLibraryCardActivity;
import com.pritetor.davenia.ctactivities.CTManageAccountItemsActivity;
import com.pritetor.davenia.ctactivities.CTManageAccountItemsActivity.ManageAccountType;
import com.pritetor.davenia.ctactivities.CTSelfCheckoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class AccountsTest extends AppTestCase {

    /**
     * Two barcodes the web services know. Tests pair the first with password 1234 and the second
     * with 5678.
     */
    private static final String ADA = "21000000000001";
    private static final String BEN = "21000000000002";

    @Test
    public void setupStoresValidAccountThatSurvivesRestart() throws Exception {
        // setup() takes the menu through create, start and resume, so it behaves as the visible
        // screen.
        ActivityController<AccountMenuActivity> menu = Robolectric.buildActivity(AccountMenuActivity.class).setup();
        tap(menu.get(), "Add Account");
        // started() consumes the intent, so a later call sees only intents started after this one.
        Intent intent = started(menu.get());
        assertEquals(CTAccountSetupActivity.class.getName(), intent.getComponent().getClassName());
        // Android's order: the opener pauses, the setup screen comes up, and the opener stops
        // only when the setup window covers it.
        menu.pause();
        CTAccountSetupActivity setup = start(CTAccountSetupActivity.class, intent);
        // A floating window leaves the opener visible, so the menu is stopped only for a
        // full-screen setup window.
        if (!setup.getWindow().isFloating()) {
            menu.stop();
        }
        // Only a barcode and password are typed here; the name checked later comes back from
        // validation.
        assertEquals("Success", validate(setup, BEN, "5678"));
        // Pressing the success dialog's button and then idling the looper delivers the click that
        // finishes the setup screen.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        // Nulling the static instance field discards the in-memory manager. The next
        // sharedInstance call then acts like a fresh app start, and the account has to come back
        // from storage.
        Field instance = CTAccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<CTPatronAccount> stored = CTAccountManager.sharedInstance(app).getAllStoredAccounts();
        assertEquals(1, stored.size());
        // toString gives "name (barcode)".
        assertEquals("Ben Borrower (21000000000002)", stored.get(0).toString());
        assertEquals("5678", stored.get(0).password);
    }

    @Test
    public void setupRefusesWrongPasswordEmptyBarcodeAndUnreachableServices() {
        CTAccountSetupActivity setup = start(CTAccountSetupActivity.class);
        // A known barcode with the wrong password is refused with the invalid-information dialog.
        assertEquals("Invalid Information", validate(setup, BEN, "0000"));
        assertEquals("Invalid barcode or password", dialogMessage());
        // Counts the dialogs shown so far, so the next step can prove that only one alert was
        // added.
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals("No Barcode Provided", validate(setup, "", "5678"));
        // no "Checking..." dialog: nothing was sent
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Validating the right credentials then ends in the error dialog.
        webServicesUnreachable();
        assertEquals("Error", validate(setup, BEN, "5678"));
        // None of the three refused attempts stored an account.
        assertEquals(0, CTAccountManager.sharedInstance(app).numberOfAccounts());
    }

    @Test
    public void listingShowsAccountsAddsRemovesAndOpensChoice() {
        storeAccount("Ada Reader", ADA, "1234");
        storeAccount("Ben Borrower", BEN, "5678");
        AccountMenuActivity menu = start(AccountMenuActivity.class);
        tap(menu, "My Accounts");
        CTAccountListingActivity listing = start(CTAccountListingActivity.class, started(menu));
        ListView list = listing.findViewById(R.id.listView);
        // A one-element array, so the anonymous observer can increment the count.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Row 0 is the first stored account.
        View row = list.getAdapter().getView(0, null, list);
        // Binding a row changes no data
        assertEquals(0, changes[0]);
        assertEquals(Arrays.asList("Ada Reader", "Expires: 2027-06-30", "Barcode: " + ADA, "Home Library: Barrington Library"),
                Arrays.asList(text(row, R.id.patronName), text(row, R.id.patronExpiration),
                        text(row, R.id.patronBarcode), text(row, R.id.patronHomeLibrary)));
        tap(listing, "Add Account");
        assertEquals(CTAccountSetupActivity.class.getName(), started(listing).getComponent().getClassName());

        // Removing the first account leaves one row and one stored account, the second.
        assertTrue(row.findViewById(R.id.btnRemove).performClick());
        assertEquals(1, list.getAdapter().getCount());
        List<CTPatronAccount> stored = CTAccountManager.sharedInstance(app).getAllStoredAccounts();
        assertEquals(1, stored.size());
        assertEquals(BEN, stored.get(0).barcode);

        // Row 0 is rendered again and now belongs to the remaining account.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Ben Borrower", text(row, R.id.patronName));
        // Clicking position 0 opens the choice screen with that account as JSON.
        list.performItemClick(row, 0, 0);
        Intent intent = started(listing);
        assertEquals(CTAccountItemsChoiceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BEN, account(intent).barcode);
    }

    @Test
    public void choiceOpensItemListsAndRecordOnline() {
        CTPatronAccount ada = storeAccount("Ada Reader", ADA, "1234");
        CTAccountItemsChoiceActivity choice = start(CTAccountItemsChoiceActivity.class,
                new Intent(app, CTAccountItemsChoiceActivity.class).putExtra("CHOSENACCOUNT", new Gson().toJson(ada)));
        viewWithText(choice, "Ada Reader - " + ADA);
        // The i-th button must open ManageAccountType.values()[i], so this order follows the
        // enum's declaration order.
        String[] buttons = {"Checkouts", "Holds", "Bills"};
        for (int i = 0; i < buttons.length; i++) {
            tap(choice, buttons[i]);
            assertItems(started(choice), ManageAccountType.values()[i], ada);
        }
        tap(choice, "View Record Online");
        Intent link = started(choice);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://library.example/catalog/account", link.getData().toString());
    }

    @Test
    public void menuFeaturesFollowNoneOneOrSeveralAccountsAndCardShowsBarcode() throws Exception {
        String[] buttons = {"Checkouts", "Holds", "Bills", "Reading History", "Digital Library Card"};
        AccountMenuActivity menu = start(AccountMenuActivity.class);
        // With no accounts, each button only shows the alert and starts nothing.
        for (String button : buttons) {
            tap(menu, button);
            assertEquals(button, "No Accounts Configured", dialogTitle());
            assertNull(started(menu));
        }
        Intent card = null;
        // Round n=1 stores one account, and the buttons open screens without a picker, so the
        // dialog count is unchanged. Round n=2 adds a second account, and each button shows a
        // picker listing both; item 1 picks the second.
        for (int n = 1; n <= 2; n++) {
            CTPatronAccount account = n == 1 ? storeAccount("Ada Reader", ADA, "1234") : storeAccount("Ben Borrower", BEN, "5678");
            for (int i = 0; i < buttons.length; i++) {
                int shown = ShadowDialog.getShownDialogs().size();
                tap(menu, buttons[i]);
                if (n == 2) {
                    assertEquals("Pick an account", dialogTitle());
                    assertEquals("[Ada Reader, Ben Borrower]", Arrays.toString(shadowOf(latestDialog()).getItems()));
                    shadowOf(latestDialog()).clickOnItem(1);
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    assertEquals(shown, ShadowDialog.getShownDialogs().size());
                }
                card = started(menu);
                // The first four buttons map to values()[0..3]. The fifth opens the card, and card
                // keeps that last intent after the inner loop.
                if (i < 4) {
                    assertItems(card, ManageAccountType.values()[i], account);
                }
            }
            assertEquals(CTDigitalLibraryCardActivity.class.getName(), card.getComponent().getClassName());
            assertEquals(new Gson().toJson(account), card.getStringExtra("CHOSENACCOUNT"));
        }

        // The card intent is from round n=2, so the screen shows the second account.
        CTDigitalLibraryCardActivity activity = start(CTDigitalLibraryCardActivity.class, card);
        viewWithText(activity, BEN);
        viewWithText(activity, "Ben Borrower");
        viewWithText(activity, "Expires: 2027-06-30");
        // The barcode image is read back as pixels and decoded with ZXing. decode throws if it
        // finds no barcode, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        assertEquals(BarcodeFormat.CODE_128, result.getBarcodeFormat());
        assertEquals(BEN, result.getText());
    }

    @Test
    public void selfCheckoutAsksForCameraThenOffersAccounts() {
        storeAccount("Ada Reader", ADA, "1234");
        storeAccount("Ben Borrower", BEN, "5678");
        AccountMenuActivity menu = start(AccountMenuActivity.class);
        tap(menu, "Self Checkout");
        // Tapping the button only requests the camera permission, with request code 100. No picker
        // appears until the result comes back.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(latestDialog());

        // The permission is granted in the shadow app, and the result callback is then invoked
        // directly with that request's permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pick an account", dialogTitle());
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started(menu);
        assertEquals(CTSelfCheckoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BEN, account(intent).barcode);
    }

    /**
     * Fills barcode and password and taps Validate, then returns the title of the resulting
     * dialog. When nothing is sent, as with an empty barcode, the alert is already the latest
     * dialog and the wait ends at once.
     */
    private static String validate(CTAccountSetupActivity setup, String barcode, String password) {
        ((EditText) setup.findViewById(R.id.txtBarcode)).setText(barcode);
        ((EditText) setup.findViewById(R.id.txtPassword)).setText(password);
        tap(setup, "Validate");
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        return dialogTitle();
    }

    /**
     * The account check compares Gson JSON of the same object, so field order matches.
     */
    private static void assertItems(Intent intent, ManageAccountType type, CTPatronAccount account) {
        assertEquals(CTManageAccountItemsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getSerializableExtra("RequestType"));
        assertEquals(new Gson().toJson(account), intent.getStringExtra("CHOSENACCOUNT"));
    }

    private static CTPatronAccount account(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
