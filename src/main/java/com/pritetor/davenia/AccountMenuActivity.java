/*
 * Account menu screen: it fills the main layout's placeholder stub with the account section, then
 * sets the title. Its click handlers either log an analytics event and open the card form, or open
 * a website page in a custom tab, looked up by key.
 */
package com.pritetor.davenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.davenia.ctactivities.CTAccountMenuActivity;

public class AccountMenuActivity extends CTAccountMenuActivity {

    private static final int PERMISSION_REQUEST_CAMERA = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        ViewStub stub = findViewById(R.id.includeLayout);
        // The layout resource has to be set before inflate(), which replaces the stub with the
        // account section.
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();
        super.onCreate(savedInstanceState);
        lblTopTitle.setText("My Account");
    }

    public void onMobileCardForm(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Get/Renew Card");
        // The event is logged before the form is opened.
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent intent = new Intent(this, CardFormActivity.class);
        startActivity(intent);
    }

    public void onGetCard(View view) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("getcard")));
    }

    public void onPayFines(View view) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("payfines")));
    }
}
