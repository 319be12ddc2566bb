/*
 * Shows the requested item's title and registers itself as hold listener. onPlaceHold picks the
 * account: a single stored account is used directly, several are offered by name, and with none
 * nothing happens. placeHoldFor shows a progress dialog and sends the hold for the item's
 * recordId. The answer closes that dialog and shows an alert, whose Close button ends the activity
 * only after a hold was placed.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.davenia.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * Places a hold on the item passed as JSON under "ITEM" for a stored account: the only one, or
 * the one the user picks.
 */
public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTHoldListener {

    /**
     * Kept for its recordId, which placeHoldFor sends.
     */
    CTSearchResult requestedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Request Item";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_requestitem);
        stub.inflate();
        super.onCreate(savedInstanceState);

        requestedItem = new Gson().fromJson(getIntent().getStringExtra("ITEM"), CTSearchResult.class);
        ((TextView) findViewById(R.id.lblTitle)).setText(requestedItem.title);

        // Set before any hold can be placed, so each answer reaches this activity.
        accountManager.holdListener = this;
    }

    public void onPlaceHold(View v) {
        // Each check parses the stored list again; with zero accounts both branches are skipped.
        if (accountManager.numberOfAccounts() == 1) {
            placeHoldFor(accountManager.getAllStoredAccounts().get(0));
        } else if (accountManager.numberOfAccounts() > 1) {
            List<CTPatronAccount> accountList = accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];
            for (int i = 0; i < accountList.size(); i++) {
                // Accounts are listed by name only, so two accounts with one name look the same.
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is read again at click time, so which matches only while
                            // stored accounts keep the order they had when the dialog opened.
                            placeHoldFor(accountManager.getAllStoredAccounts().get(which));
                        }
                    });
            builder.show();
        }
    }

    private void placeHoldFor(CTPatronAccount account) {
        // A new dialog per hold, kept in pDialog so showAnswer can close it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Placing hold...");
        pDialog.show();

        accountManager.placeHold(account, requestedItem.recordId);
    }

    @Override
    public void didPlaceHold(String message) {
        showAnswer("Hold Placed", message, true);
    }

    @Override
    public void holdFailed(String reason) {
        showAnswer("Unable to Place Hold", reason, false);
    }

    /**
     * finishOnClose is true only after success, so a failed hold leaves the screen open to try
     * again.
     */
    private void showAnswer(String title, String message, final boolean finishOnClose) {
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through Close, where the finish decision runs.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (finishOnClose) {
                            finish();
                        }
                    }
                });
        builder.show();
    }
}
