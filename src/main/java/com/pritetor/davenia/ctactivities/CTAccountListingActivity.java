/*
 * Lists the patron accounts held by accountManager, opens a tapped account's options and removes
 * an account when its remove control is tapped. The list is reloaded and a new adapter attached in
 * onResume as well as in onCreate, so accounts added in CTAccountSetupActivity appear on return.
 * The row-click listener and removeAccount both index into patronAccounts by row position.
 */
package com.pritetor.davenia.ctactivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;
import com.pritetor.davenia.ctadapters.CTAccountListingAdapter;
import com.google.gson.Gson;

import java.util.List;

public class CTAccountListingActivity extends CTBaseActivity {

    ListView listView;
    Button btnAddAccount;
    CTAccountListingAdapter accountListingAdapter;
    List<CTPatronAccount> patronAccounts = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName="Accounts";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        super.onCreate(savedInstanceState);


        listView = findViewById(R.id.listView);
        btnAddAccount = findViewById(R.id.btnAddAccount);



        // accountManager is used only after super.onCreate has run.
        patronAccounts = accountManager.getAllStoredAccounts();


        //Set up Patron Account Table Listing
        Log.e("ACCOUNTS",patronAccounts.toString());

        //Initialize the adapter
        accountListingAdapter = new CTAccountListingAdapter(this,R.layout.cell_account,patronAccounts);
        accountListingAdapter.notifyDataSetChanged();

        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();

        // A tap on an account's row opens the choice of its checkouts, holds and bills.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CTAccountListingActivity.this, CTAccountItemsChoiceActivity.class);
                // Reads the patronAccounts field at the moment of the tap, so after an onResume
                // reload it indexes into the new list.
                intent.putExtra("CHOSENACCOUNT", new Gson().toJson(patronAccounts.get(position)));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // onResume follows onCreate on first start, so the accounts load twice then and the
        // adapter is replaced.
        patronAccounts = accountManager.getAllStoredAccounts();

        //Set up Patron Account Table Listing
        Log.e("ACCOUNTS",patronAccounts.toString());

        //Initialize the adapter
        accountListingAdapter = new CTAccountListingAdapter(this,R.layout.cell_account,patronAccounts);
        accountListingAdapter.notifyDataSetChanged();

        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();




    }

    public void onAddAccount(View v){
        Intent intent = new Intent(this, CTAccountSetupActivity.class);
        startActivity(intent);
    }

    public void removeAccount(View v){

        Bundle bundle = new Bundle();
        bundle.putString("name", "Remove Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The tapped view's tag must hold the row's Integer position; a tag of another type fails
        // the cast.
        Integer index = (Integer) v.getTag();
        // The account is looked up before anything is removed, so the index still matches the
        // list.
        CTPatronAccount account = patronAccounts.get(index);

        // Removes the account from storage by barcode, and its row from the list the adapter
        // holds, so the row goes at once.
        accountManager.removeAccountWithBarcode(account.barcode);
        accountListingAdapter.remove(account);
    }
}
