/*
 * Catalog search menu built on CTSearchMenuActivity, adding one button that logs a
 * user_interaction event and opens the new-and-popular page in a custom tab.
 */
package com.pritetor.davenia;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.davenia.ctactivities.CTSearchMenuActivity;

public class SearchMenuActivity extends CTSearchMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Load the layout
        setContentView(R.layout.activity_main);
        stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchmenu);
        stub.inflate();

        screenName = "Search the Catalog";

        super.onCreate(savedInstanceState);
    }

    public void onNewPopular(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "New and Popular");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The New and Popular button uses the "newonorder" key.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("newonorder")));
    }
}
