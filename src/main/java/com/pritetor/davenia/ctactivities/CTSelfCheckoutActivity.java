/*
 * Checks items out to one patron account by scanning barcodes. onScanItem starts a ZXing scan, and
 * onActivityResult sends the scanned text to accountManager for chosenAccount behind a progress
 * dialog. The manager's success or failure callback builds a Bundle for that attempt. addAttempt
 * closes the dialog, appends the Bundle to checkoutAttempts and refreshes the adapter that
 * displays that list.
 */
package com.pritetor.davenia.ctactivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;
import com.pritetor.davenia.ctadapters.CTSelfCheckoutAdapter;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks items out to the account passed as JSON under "CHOSENACCOUNT": each item's barcode is
 * scanned, and each attempt becomes a row.
 */
public class CTSelfCheckoutActivity extends CTBaseActivity implements CTAccountManager.CTCheckoutListener {

    ListView listView;
    CTSelfCheckoutAdapter selfCheckoutAdapter;
    List<Bundle> checkoutAttempts = new ArrayList<Bundle>();

    CTPatronAccount chosenAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view, with layout_selfcheckout inflated in place of the stub, is complete
        // before super.onCreate runs.
        setContentView(R.layout.activity_main);

        screenName = "Self Checkout";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_selfcheckout);
        stub.inflate();
        super.onCreate(savedInstanceState);

        // If the extra is missing, Gson's fromJson returns null for a null string, and
        // chosenAccount stays null.
        chosenAccount = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        listView = (ListView) findViewById(R.id.listView);
        selfCheckoutAdapter = new CTSelfCheckoutAdapter(this, R.layout.cell_selfcheckout, checkoutAttempts);
        listView.setAdapter(selfCheckoutAdapter);

        // Routes didCheckoutItem and checkoutFailed from the shared manager to this screen.
        accountManager.checkoutListener = this;
    }

    public void onScanItem(View v) {
        new IntentIntegrator(this).initiateScan();
    }

    /** Scans here are item barcodes, not the ISBNs the base activity looks up. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A null parse result means the result is not from a scan, so the base class handles it. A
        // scan with null contents, such as a cancelled one, does nothing and shows no dialog.
        if (scanResult == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (scanResult.getContents() != null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Checking out...");
            pDialog.show();

            accountManager.checkoutItem(chosenAccount, scanResult.getContents());
        }
    }

    @Override
    public void didCheckoutItem(String itemBarcode, String title, String dueDate) {
        Bundle attempt = new Bundle();
        // Success rows carry a title and due date; failure rows carry only the barcode, and the
        // reason is dropped.
        attempt.putBoolean("success", true);
        attempt.putString("title", title);
        attempt.putString("dueDate", dueDate);
        attempt.putString("barcode", itemBarcode);
        addAttempt(attempt);
    }

    @Override
    public void checkoutFailed(String itemBarcode, String reason) {
        Bundle attempt = new Bundle();
        attempt.putBoolean("success", false);
        attempt.putString("barcode", itemBarcode);
        addAttempt(attempt);
    }

    private void addAttempt(Bundle attempt) {
        // Expects pDialog from the scan that produced this callback; each scan is assumed to get
        // exactly one callback.
        pDialog.cancel();
        checkoutAttempts.add(attempt);
        selfCheckoutAdapter.notifyDataSetChanged();
    }
}
