/*
 * Shows a patron's digital library card: onCreate picks the account, fills the number, name and
 * expiry labels, and draws the card number as a Code 128 barcode through createBarcodeBitmap. The
 * account arrives as Gson JSON in the "CHOSENACCOUNT" intent extra. When that extra is absent,
 * decodes to null or fails to parse, the first account in the inherited account manager's stored
 * list is used instead.
 */
package com.pritetor.davenia.ctactivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    //GUI elements
    TextView lblPatronBarcode;
    TextView lblPatronName;
    TextView lblPatronExpiration;
    ImageView imgLibraryCard;
    ImageView imgBarcode;

    CTPatronAccount currentPatronAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Digital Library Card";

        // The card layout is inflated into the shared stub before the findViewById calls below,
        // which would otherwise find none of the card's views.
        ViewStub v = (ViewStub)findViewById(R.id.includeLayout);
        v.setLayoutResource(R.layout.layout_digitalcard);
        v.inflate();
        super.onCreate(savedInstanceState);

        lblPatronBarcode = (TextView)findViewById(R.id.lblBarcode);
        lblPatronName = (TextView)findViewById(R.id.lblName);
        lblPatronExpiration = (TextView)findViewById(R.id.lblExpiration);
        imgLibraryCard = (ImageView) findViewById(R.id.imgLibraryCard);
        imgBarcode = (ImageView) findViewById(R.id.imgBarcode);

        Intent myIntent = getIntent();
        Gson gson = new Gson();
        try{
            // Gson returns null for a null string, so a missing extra lands in the null check,
            // while malformed JSON throws and lands in the catch.
            currentPatronAccount = gson.fromJson(myIntent.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
            if(currentPatronAccount == null) {
                currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
            }
        } catch(Exception e) {
            currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }

        try{
            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);
            // Only a WriterException from barcode encoding is caught; the labels are set before
            // it, so they stay on screen without a barcode.
            imgBarcode.setImageBitmap(createBarcodeBitmap(currentPatronAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /*
     * Renders the given data as a CODE_128 barcode bitmap, one encoded row stretched to the requested height.
     */
    private Bitmap createBarcodeBitmap(String data, int barcodeBitmapWidth,
                                       int barcodeBitmapHeight) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        // Characters outside the URI-unreserved set are percent-encoded first, so a space in the
        // number becomes %20 and the barcode carries that text.
        String finalData = Uri.encode(data);
        // A height of 1 yields a single row of bars that is stretched vertically below, and the
        // bitmap takes the matrix width rather than the requested width.
        BitMatrix bm = writer.encode(finalData, BarcodeFormat.CODE_128,
                barcodeBitmapWidth, 1);
        int width = bm.getWidth();
        Bitmap imageBitmap = Bitmap.createBitmap(width, barcodeBitmapHeight,
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width; i++) {
            int[] column = new int[barcodeBitmapHeight];
            Arrays.fill(column, bm.get(i, 0) ? Color.BLACK : Color.WHITE);
            // Each call writes one column of width 1 and stride 1 at x = i, painting that whole
            // column the colour of bar i.
            imageBitmap.setPixels(column, 0, 1, i, 0, 1, barcodeBitmapHeight);
        }
        return imageBitmap;
    }

}
