/*
 * Fills CardFormActivity like a user and checks the JSON it posts to /v1/cardform/, read back from
 * the server lines in recorded. It covers a new application with every field and two photos, and a
 * renewal that shows the card number field and hides address, pin, date and option groups. It also
 * covers the checks for missing fields, mismatched pins, a text notification without a carrier,
 * missing photos and a failed post. photograph() answers the camera intent that an image tap
 * starts with a one-colour bitmap.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CardFormTest extends AppTestCase {

    /**
     * fill pairs ids[i] with values[i], so the values in each call follow this order.
     */
    private static final int[] APPLY_FIELDS = {R.id.txtFirstName, R.id.txtLastName, R.id.txtEmailAddress,
            R.id.txtHomePhone, R.id.txtStreetAddress, R.id.txtCity, R.id.txtState, R.id.txtZipCode,
            R.id.txtPinNumber, R.id.txtPinConfiration};

    @Test
    public void applyPostsFormAndCloseEndsScreen() throws Exception {
        AccountMenuActivity menu = start(AccountMenuActivity.class);
        tap(menu, "Get/Renew Card");
        CardFormActivity form = start(CardFormActivity.class, started(menu));
        fill(form, APPLY_FIELDS, "Ada", "Lovelace", "ada@mail.example", "555-0101", "12 Elm Street", "Davenia",
                "IL", "60010", "4321", "4321");
        // Only the access level is chosen; the notification preference is never clicked, yet
        // "Email" is expected in the post.
        form.findViewById(R.id.radioFullAccess).performClick();
        photograph(form, R.id.ivPhotoID, Color.RED);
        photograph(form, R.id.ivUtility, Color.BLUE);
        tap(form, "Submit");
        // Waits until the post with first name Ada appears in recorded and returns it.
        JSONObject json = posted("Ada");
        assertEquals("davenia", json.getString("code"));
        JSONObject data = json.getJSONObject("formData");
        assertEquals("Apply For A New Card", data.getString("Application Type"));
        assertEquals("Lovelace", data.getString("Last Name"));
        assertEquals("ada@mail.example", data.getString("Email Address"));
        assertEquals("12 Elm Street", data.getString("Street Address"));
        assertEquals("60010", data.getString("Zip Code"));
        assertEquals("4321", data.getString("Pin Number"));
        assertEquals("Full Access", data.getString("Access Level"));
        assertEquals("Email", data.getString("Notification Preference"));
        JSONObject photos = json.getJSONObject("formPhotos");
        // Both photos go out as PNG data URIs under their own keys.
        assertTrue(photos.getString("Photo ID").startsWith("data:image/png;base64,"));
        assertTrue(photos.getString("Recent Utility Bill").startsWith("data:image/png;base64,"));

        // Once the progress dialog gives way, the success alert is the latest dialog.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals("Form Submitted", dialogTitle());
        // Pressing the alert's button finishes the form.
        close();
        assertTrue(form.isFinishing());
    }

    @Test
    public void renewShowsCardNumberAndPostsRenewal() throws Exception {
        CardFormActivity form = start(CardFormActivity.class);
        // Renew mode shows the card number field and hides the groups checked below.
        form.findViewById(R.id.radioRenew).performClick();
        View barcode = form.findViewById(R.id.txtBarcode);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertTrue(barcode.isEnabled());
        for (int id : new int[]{R.id.txtStreetAddress, R.id.txtPinNumber, R.id.txtPinConfiration, R.id.datePicker,
                R.id.accessOptions, R.id.notificationOptions}) {
            assertEquals(View.GONE, form.findViewById(id).getVisibility());
        }
        // Only these four fields are filled; the hidden fields are left out of formData entirely.
        fill(form, new int[]{R.id.txtFirstName, R.id.txtLastName, R.id.txtHomePhone, R.id.txtBarcode},
                "Bram", "Stoker", "555-0102", "21234000099");
        photograph(form, R.id.ivPhotoID, Color.RED);
        photograph(form, R.id.ivUtility, Color.BLUE);
        tap(form, "Submit");
        JSONObject data = posted("Bram").getJSONObject("formData");
        assertEquals("Renew My Existing Library Card", data.getString("Application Type"));
        assertEquals("21234000099", data.getString("Library Card Number"));
        assertFalse(data.has("Street Address"));
        assertFalse(data.has("Pin Number"));
    }

    @Test
    public void missingFieldsPinMismatchPhotoAndFailedPost() throws Exception {
        CardFormActivity form = start(CardFormActivity.class);
        fill(form, APPLY_FIELDS, "Cleo", "Park", "cleo@mail.example", "555-0103", "3 Oak Road", "Davenia", "IL",
                "60011", "1111", "1111");
        // Blanking a single required field is enough to block the post.
        fill(form, new int[]{R.id.txtCity}, "");
        tap(form, "Submit");
        // A post would show the "Submitting..." progress dialog last
        assertEquals("You must fill out all required form data.", dialogMessage());
        close();

        // The city is valid again, so the next block is the pin mismatch.
        fill(form, new int[]{R.id.txtCity, R.id.txtPinConfiration}, "Davenia", "2222");
        tap(form, "Submit");
        // The pin message shows first, the generic one over it
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals("Pin and Pin Confirmation must match.", shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage().toString());
        close();

        fill(form, new int[]{R.id.txtPinConfiration}, "1111");
        // A text notification needs its carrier
        form.findViewById(R.id.radioText).performClick();
        tap(form, "Submit");
        assertEquals("You must fill out all required form data.", dialogMessage());
        close();

        // With the carrier filled, the next check is for photos; only the ID photo is taken.
        fill(form, new int[]{R.id.txtServiceProvider}, "Mobile Co");
        Bitmap photo = photograph(form, R.id.ivPhotoID, Color.RED);
        // The image view shows the very bitmap returned by the camera.
        assertEquals(photo, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.ivPhotoID)).getDrawable()).getBitmap());
        tap(form, "Submit");
        assertEquals("You must provide both a Photo ID and a Utility Bill.", dialogMessage());
        close();
        photograph(form, R.id.ivUtility, Color.BLUE);

        // The URL is kept so the post can be retried after the failed one.
        String url = System.getProperty("webservices.url");
        webServicesUnreachable();
        tap(form, "Submit");
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals("Error", dialogTitle());
        close();
        // A failed post leaves the form open with its entered text.
        assertFalse(form.isFinishing());
        assertEquals("Cleo", ((EditText) form.findViewById(R.id.txtFirstName)).getText().toString());

        System.setProperty("webservices.url", url);
        tap(form, "Submit");
        JSONObject photos = posted("Cleo").getJSONObject("formPhotos");
        // The photos were filled with different colours, so different data shows each image went
        // to its own key.
        assertNotEquals(photos.getString("Recent Utility Bill"), photos.getString("Photo ID"));
        // Waits for the result dialog so the test does not end with the request still pending.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
    }

    /**
     * values must have at least ids.length entries; extras are ignored and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity activity, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Takes a photo of one colour with the camera that the tapped image starts. */
    private static Bitmap photograph(Activity form, int id, int color) {
        assertTrue(form.findViewById(id).performClick());
        // Null here, and a NullPointerException, if the tap did not start an activity for result.
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An 8×8 bitmap filled with one colour, returned as the "data" extra the form reads.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    private static void close() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form posted to the stand-in with this first name. */
    private static JSONObject posted(String firstName) throws Exception {
        // Keeps scanning recorded until a match arrives or waitFor's deadline fails the test.
        waitFor(() -> find(firstName) != null);
        return find(firstName).getJSONObject("json");
    }

    private static JSONObject find(String firstName) {
        // Lines that are not JSON, or that lack a field, are skipped by the catch. The first match
        // wins, so a reused first name returns the earlier post; the failed Cleo post recorded
        // nothing, so the retry is the first.
        for (String line : recorded) {
            try {
                JSONObject entry = new JSONObject(line);
                if ("/v1/cardform/".equals(entry.getString("path"))
                        && firstName.equals(entry.getJSONObject("json").getJSONObject("formData").optString("First Name"))) {
                    return entry;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
