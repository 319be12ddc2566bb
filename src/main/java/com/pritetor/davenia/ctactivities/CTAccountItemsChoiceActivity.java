/*
 * Shows one patron account, passed in as JSON in the CHOSENACCOUNT extra, and lets the user open
 * its checkouts, holds or bills, or view the account online. The patron is decoded once in
 * onCreate into chosenPatron. Each list button encodes it back into the same extra for
 * CTManageAccountItemsActivity and adds a RequestType extra that picks which list that screen
 * shows.
 */
package com.pritetor.davenia.ctactivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;
import com.google.gson.Gson;

public class CTAccountItemsChoiceActivity extends CTBaseActivity {

    //Textview
    TextView lblPatronName;
    TextView lblViewRecord;

    //POJO
    CTPatronAccount chosenPatron;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        screenName="MY ACCOUNT";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);
        stub.inflate();

        // The views are looked up only after the layout is inflated and super.onCreate has run.
        super.onCreate(savedInstanceState);

        //Init the views
        lblPatronName = (TextView) findViewById(R.id.lblPatronName);

        //Init variables
        Gson gson = new Gson();
        // The extra must hold a CTPatronAccount serialized by Gson, as CTAccountListingActivity
        // sends it.
        chosenPatron = gson.fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        // The label takes the form "name - barcode", for example "A Patron - 12345".
        lblPatronName.setText(chosenPatron.name+" - "+chosenPatron.barcode);
    }

    public void onCheckouts(View v){

        // Of the three list buttons, only checkouts logs an event, under the label "Validate
        // Account".
        Bundle bundle = new Bundle();
        bundle.putString("name", "Validate Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        intent.putExtra("CHOSENACCOUNT", gson.toJson(chosenPatron));
        intent.putExtra( "RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(intent);
    }

    public void onHolds(View v){
        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        intent.putExtra("CHOSENACCOUNT", gson.toJson(chosenPatron));
        intent.putExtra( "RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(intent);
    }

    public void onBills(View v){
        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        intent.putExtra("CHOSENACCOUNT", gson.toJson(chosenPatron));
        intent.putExtra( "RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
        startActivity(intent);
    }

    public void onViewRecordOnline(View v){

        // ACTION_VIEW hands the "opacAccount" address to whichever app handles it, unlike the
        // custom tab used by the other screens.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebsiteByKey("opacAccount")));
        startActivity(browserIntent);



    }
}
