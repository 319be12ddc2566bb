/*
 * Shows the library information screen. Each button first logs a user_interaction event to
 * Firebase Analytics, with a name parameter labelling the button, and then opens a screen or a web
 * page in a custom tab.
 */
package com.pritetor.davenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.davenia.ctactivities.CTBaseActivity;

public class LibraryInformationActivity extends CTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_libraryinformation);
        stub.inflate();

        // Set before super.onCreate so the base class sees it.
        screenName = "Library Information";

        super.onCreate(savedInstanceState);
    }

    /**
     * Unlike the home screen's button of the same name, this one logs an analytics event before
     * opening the screen.
     */
    public void onConnectWithUs(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Connect With Us");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, ConnectWithUsActivity.class);
        startActivity(intent);
    }

    public void onDonate(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Donate");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("donate")));
    }

    public void onHours(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Hours");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The Hours button opens the page stored under the "locations" key.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("locations")));
    }
}
