/*
 * Reads the request type and account from the intent, names the screen to match, inflates the
 * items layout into the stub, then shows a progress dialog and starts the matching retrieval with
 * itself as items listener. The answer either refills accountItems in place and refreshes the
 * adapter, or shows an error alert; both close the progress dialog. The "RequestType" extra must
 * be present, since a switch on a null enum throws NullPointerException.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;
import com.pritetor.davenia.ctadapters.CTAccountItemsAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one account's checkouts, holds, bills or reading history, as its "RequestType" extra
 * says, for the account passed as JSON under "CHOSENACCOUNT".
 */
public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {

    /**
     * The "RequestType" extra holds one of these; anything other than the first three is read as
     * reading history.
     */
    public enum ManageAccountType { CHECKOUTS, HOLDS, BILLS, READING_HISTORY }

    ListView listView;
    CTAccountItemsAdapter accountItemsAdapter;
    /**
     * The adapter holds this very list, so answers replace its contents rather than the reference.
     */
    List<Object> accountItems = new ArrayList<Object>();

    CTPatronAccount chosenAccount;
    ManageAccountType requestType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        requestType = (ManageAccountType) getIntent().getSerializableExtra("RequestType");
        // The JSON must carry the password, since retrieveItems signs in with account.password.
        chosenAccount = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        switch (requestType) {
            case CHECKOUTS: screenName = "Checkouts"; break;
            case HOLDS: screenName = "Holds"; break;
            case BILLS: screenName = "Bills"; break;
            default: screenName = "Reading History";
        }

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        // The stub must be inflated before the list view can be found inside it.
        stub.setLayoutResource(R.layout.layout_manageaccountitems);
        stub.inflate();
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        // Every request type uses the checkout cell layout.
        accountItemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, accountItems);
        listView.setAdapter(accountItemsAdapter);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        // Set before the call, because the manager reads the listener when the answer arrives.
        accountManager.itemsListener = this;
        switch (requestType) {
            case CHECKOUTS: accountManager.retrieveCheckouts(chosenAccount); break;
            case HOLDS: accountManager.retrieveHolds(chosenAccount); break;
            case BILLS: accountManager.retrieveBills(chosenAccount); break;
            // The default matches the title chosen above, so both switches agree for
            // READING_HISTORY.
            default: accountManager.retrieveReadingHistory(chosenAccount);
        }
    }

    @Override
    public void didReceiveItems(List<Object> items) {
        pDialog.cancel();
        accountItems.clear();
        accountItems.addAll(items);
        // The adapter's list changed in place, so it only needs telling to redraw.
        accountItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void didFailWithError(String reason, int errorCode) {
        pDialog.cancel();

        // The reason and code are not shown; the user sees one fixed message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving your account. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
