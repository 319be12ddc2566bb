/*
 * Account menu screen whose button handlers send the user to an account-specific screen (digital
 * library card, checkouts, holds, bills, reading history or self checkout), plus plain links to
 * the account listing and account setup. Each account-specific handler branches on how many
 * accounts the shared account manager holds. With none it shows a no-accounts alert, with one it
 * opens the target directly, and with more it shows a picker whose tapped row index selects the
 * account. The chosen account goes to the next activity as a Gson JSON string under the extra
 * CHOSENACCOUNT, and the item screens also get a RequestType enum naming the view. Several
 * handlers first log a user_interaction analytics event named after the button. Self checkout
 * first passes through a camera permission request, whose result callback resumes the same flow.
 */
package com.pritetor.davenia.ctactivities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * Handlers use accountManager and mFirebaseAnalytics from CTBaseActivity, and take the clicked
 * View, which is the signature Android uses for layout onClick handlers; they run on clicks, after
 * super.onCreate has returned.
 */
public class CTAccountMenuActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The content view is set and the account layout inflated before super.onCreate, so the
        // full view hierarchy already exists when the base class's onCreate runs.
        this.setContentView(R.layout.activity_main);

        // Assigned before super.onCreate so it is already set when the base class's onCreate runs.
        this.screenName = "My Account";

        // The ViewStub with id includeLayout is a placeholder in activity_main; pointing it at
        // layout_account and inflating swaps the stub for that layout. A stub can be inflated only
        // once, and afterwards findViewById no longer finds the stub, so this must stay a one-time
        // step in onCreate.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the digital library card for one account. The three count checks are separate if
     * statements, each calling numberOfAccounts again: with 0 accounts the alert is shown, with 1
     * the card opens for the account at index 0, and with 2 or more a picker lists the account
     * names.
     */
    public void onDigitalLibraryCard(View sender){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (this.accountManager.numberOfAccounts() == 0){
            Log.e("viewrecord","0 accounts");

            this.showAccountConfigurationMessage();
        }

        if (this.accountManager.numberOfAccounts() == 1){
            Log.e("viewrecord","More accounts");
            // Lets get the account
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Intent myIntent = new Intent(this, CTDigitalLibraryCardActivity.class);
            // The account travels as a Gson JSON string rather than as this object, so the
            // receiving activity works on its own copy built from that string.
            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            this.startActivity(myIntent);
        }

        if (this.accountManager.numberOfAccounts() > 1){

            List<CTPatronAccount> accountList = this.accountManager.getAllStoredAccounts();
            // accountNames[i] is the name of accountList.get(i), so the picker row index equals
            // the list index; with accounts A and B, tapping the second row gives which = 1 and
            // selects B.
            CharSequence[] accountNames = new CharSequence[accountList.size()];

            for (int i=0; i < accountList.size(); i++){
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("viewrecord","More accounts");
                            // The list is fetched again on click and indexed by which, so this
                            // relies on getAllStoredAccounts returning the accounts in the same
                            // order as when the names were built.
                            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                            // The Intent only needs a Context to resolve the target class;
                            // startActivity below is still the activity's own method, reached from
                            // inside the anonymous listener.
                            Intent myIntent = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                            startActivity(myIntent);
                        }
                    });

            builder.show();
        }

    }

    /**
     * Opens the account listing regardless of how many accounts are stored.
     */
    public void onAccountListing(View sender){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Account Listing");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent myIntent = new Intent(this, CTAccountListingActivity.class);
        this.startActivity(myIntent);
    }

    /**
     * Opens account setup with no analytics event and no account count check.
     */
    public void onAccountSetup(View sender){
        Intent myIntent = new Intent(this, CTAccountSetupActivity.class);
        this.startActivity(myIntent);
    }

    /**
     * No-accounts alert shared by the library card, checkouts, holds, bills and reading history
     * handlers. Close and the back button both just cancel it, leaving the user on this menu.
     */
    protected void showAccountConfigurationMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must " +
                "configure an account before you can access this feature.")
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

    /**
     * Opens the checkouts view of CTManageAccountItemsActivity. Here the count checks are chained
     * with else if, so exactly one branch runs for a count of 0, 1 or more.
     */
    public void onCheckouts(View sender){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (this.accountManager.numberOfAccounts() == 0){
            // Show our account configuration message
            this.showAccountConfigurationMessage();
        } else if (this.accountManager.numberOfAccounts() == 1) {

            Intent myIntent = new Intent(this, CTManageAccountItemsActivity.class);
            // Lets get the account
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            // RequestType carries the enum value itself; Java enums are Serializable, so this uses
            // the Serializable extra overload and the receiver has to read it back as that enum
            // type.
            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
            startActivity(myIntent);
        } else if (this.accountManager.numberOfAccounts() > 1){
            List<CTPatronAccount> accountList = this.accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];

            for (int i=0; i < accountList.size(); i++){
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        // Same index rule as the library card picker: which is the tapped row and
                        // indexes a freshly fetched account list.
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                            // Lets get the account
                            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                            Log.d("MainAccount", chosenAccount.toString());
                            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
                            startActivity(myIntent);
                        }
                    });

            builder.show();
        }
    }

    /**
     * Same flow as onCheckouts, differing only in the analytics name and the HOLDS request type,
     * which the picker branch sends too.
     */
    public void onHolds(View sender){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Holds");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (this.accountManager.numberOfAccounts() == 0){
            // Show our account configuration message
            this.showAccountConfigurationMessage();
        } else if (this.accountManager.numberOfAccounts() == 1) {

            Intent myIntent = new Intent(this, CTManageAccountItemsActivity.class);
            // Lets get the account
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
            startActivity(myIntent);
        } else if (this.accountManager.numberOfAccounts() > 1){
            List<CTPatronAccount> accountList = this.accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];

            for (int i=0; i < accountList.size(); i++){
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                            // Lets get the account
                            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                            Log.d("MainAccount", chosenAccount.toString());
                            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
                            startActivity(myIntent);
                        }
                    });

            builder.show();
        }
    }

    /**
     * Same account-count flow as onCheckouts with the BILLS request type; no analytics event is
     * logged before it.
     */
    public void onBills(View sender){
        if (this.accountManager.numberOfAccounts() == 0){
            // Show our account configuration message
            this.showAccountConfigurationMessage();
        } else if (this.accountManager.numberOfAccounts() == 1) {

            Intent myIntent = new Intent(this, CTManageAccountItemsActivity.class);
            // Lets get the account
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
            startActivity(myIntent);
        } else if (this.accountManager.numberOfAccounts() > 1){
            List<CTPatronAccount> accountList = this.accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];

            for (int i=0; i < accountList.size(); i++){
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                            // Lets get the account
                            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                            Log.d("MainAccount", chosenAccount.toString());
                            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
                            startActivity(myIntent);
                        }
                    });

            builder.show();
        }
    }

    /**
     * Same flow again with READING_HISTORY; like onBills it logs no analytics event.
     */
    public void onReadingHistory(View sender){
        if (this.accountManager.numberOfAccounts() == 0){
            // Show our account configuration message
            this.showAccountConfigurationMessage();
        } else if (this.accountManager.numberOfAccounts() == 1) {

            Intent myIntent = new Intent(this, CTManageAccountItemsActivity.class);
            // Lets get the account
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);
            startActivity(myIntent);
        } else if (this.accountManager.numberOfAccounts() > 1){
            List<CTPatronAccount> accountList = this.accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];

            for (int i=0; i < accountList.size(); i++){
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);
                            // Lets get the account
                            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                            Log.d("MainAccount", chosenAccount.toString());
                            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                            myIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);
                            startActivity(myIntent);
                        }
                    });

            builder.show();
        }
    }

    /**
     * Request code tying the camera request in onSelfCheckout to its answer in
     * onRequestPermissionsResult; any value works as long as both places use this constant.
     */
    private static final int CAMERA_PERMISSION = 100;

    /**
     * Entry point for self checkout. The account flow in onSelfCheck runs at once only if the
     * camera permission is already granted; otherwise the system prompt is shown, and onSelfCheck
     * runs later from onRequestPermissionsResult, and only if the user grants it.
     */
    @Override
    public void onSelfCheckout(View sender){

        Bundle bundle = new Bundle();
        bundle.putString("name", "Self Checkout");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // Lets check camera permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns immediately and the answer arrives asynchronously, so
            // nothing after this call may assume the permission is held.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION);
        } else {
            this.onSelfCheck();
        }
    }

    /**
     * Picks the account for self checkout with the same 0, 1, many rule as the other handlers, but
     * builds its no-accounts alert inline instead of calling showAccountConfigurationMessage. It
     * is reached both directly and from the permission callback.
     */
    @Override
    public void onSelfCheck(){
        if (this.accountManager.numberOfAccounts() == 0){
            Log.e("viewrecord","0 accounts");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must " +
                    "configure an account before you can access this feature.")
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

        if (this.accountManager.numberOfAccounts() == 1){
            // Lets get the account
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Intent myIntent = new Intent(this, CTSelfCheckoutActivity.class);
            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            this.startActivity(myIntent);
        }

        if (this.accountManager.numberOfAccounts() > 1){

            List<CTPatronAccount> accountList = this.accountManager.getAllStoredAccounts();
            CharSequence[] accountNames = new CharSequence[accountList.size()];

            for (int i=0; i < accountList.size(); i++){
                accountNames[i] = accountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account")
                    .setItems(accountNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("viewrecord","More accounts");
                            // which indexes the account list as fetched at click time, matching
                            // the row order the names were built in.
                            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                            Intent myIntent = new Intent(getApplicationContext(), CTSelfCheckoutActivity.class);
                            myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                            startActivity(myIntent);
                        }
                    });

            builder.show();
        }
    }

    /**
     * Only CAMERA_PERMISSION is handled; any other request code matches no case and is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.onSelfCheck();
                }

                return;
            }
        }
    }

}
