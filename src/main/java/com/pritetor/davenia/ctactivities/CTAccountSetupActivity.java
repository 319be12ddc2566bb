/*
 * Account setup screen that collects a barcode and password, checks them for emptiness, then asks
 * the shared account manager to validate them. onCreate installs a validation listener on the
 * manager; onValidate starts the check and shows a progress dialog, and the listener's callbacks
 * dismiss that dialog and report the outcome. Only a successful validation stores the account and,
 * once the success alert is closed, finishes the activity; the failure callbacks leave the form
 * open for another try.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;

public class CTAccountSetupActivity extends CTBaseActivity {

    /**
     * Read in onValidate by length only, so a barcode made of spaces has nonzero length and passes
     * the emptiness check.
     */
    EditText txtBarcode;
    EditText txtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and the text fields are looked up after it.
        this.setContentView(R.layout.dialog_accountsetup);

        super.onCreate(savedInstanceState);

        this.txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        this.txtPassword = (EditText) findViewById(R.id.txtPassword);

        // FLAG_DIM_BEHIND dims whatever lies behind this window, which shows when the window does
        // not cover the whole screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Assigning validationListener replaces whatever listener the manager held, so
        // validateCredentials results are delivered here. Each callback cancels pDialog, which
        // onValidate creates only after starting the request, so the callbacks have to arrive
        // after onValidate returns.
        this.accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount validatedAccount) {
                pDialog.cancel();

                // Add this account to our stored accounts
                accountManager.addAccount(validatedAccount);

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Success")
                        .setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        dialog.cancel();

                                        // Finishing waits for the user to close the success alert,
                                        // so the activity stays up while the message is shown.
                                        CTAccountSetupActivity.this.finish();
                                    }
                                });

                final AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void validationFailed(String reason) {
                Log.e("CTAccountSetup",reason);
                pDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                // The manager's reason text is shown to the user exactly as received, after being
                // logged.
                builder.setTitle("Invalid Information")
                        .setMessage(reason)
                        .setCancelable(true)
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });

                final AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void validationFailed() {
                pDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Invalid Information")
                        .setMessage("The information provided is incorrect. Please try again.")
                        .setCancelable(true)
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });

                final AlertDialog alert = builder.create();
                alert.show();
            }

            // Only the progress dialog is dismissed; no message is shown.
            @Override
            public void onAccountInvalidated(CTPatronAccount validatedAccount) {
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String reason, int errorCode) {
                pDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Error")
                        .setMessage("There was an error connecting to the system. Please try again later.")
                        .setCancelable(true)
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        };

        // Locking to portrait is wrapped so any exception it throws is printed and the activity
        // keeps running in its current orientation.
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void onValidate(View sender){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Validate Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // An empty barcode stops here with an alert, and no request is sent.
        if (this.txtBarcode.getText().toString().length() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Barcode Provided")
                    .setMessage("You must provide a barcode.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });

            final AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // When currentLibrary.requiresPassword is false an empty password passes, and an empty
        // string is then sent to validateCredentials.
        if (this.txtPassword.getText().toString().length() == 0 && this.currentLibrary.requiresPassword){

            // A required password left empty stops validation before any request is sent.
            new AlertDialog.Builder(this).setTitle("No Password Provided")
                    .setMessage("You must provide a password.")
                    .setPositiveButton("Close", null).show();
            return;
        }

        // Starts validation; the result comes back through the listener installed in onCreate.
        this.accountManager.validateCredentials(this.txtBarcode.getText().toString(),this.txtPassword.getText().toString());

        // Each tap that passes the checks stores a new ProgressDialog in pDialog, and the listener
        // cancels whichever one is current when a result arrives.
        this.pDialog = new ProgressDialog(CTAccountSetupActivity.this);
        this.pDialog.setTitle("Checking...");
        this.pDialog.show();
    }

}
