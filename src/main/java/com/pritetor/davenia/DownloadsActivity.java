/*
 * Shows the library's digital-content services on the shared main layout. Each button handler logs
 * a user_interaction analytics event with the service's display name, then opens the address that
 * getWebsiteByKey returns for a lowercase key in the inherited custom tab.
 */
package com.pritetor.davenia;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.davenia.ctactivities.CTBaseActivity;

public class DownloadsActivity extends CTBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // The stub is inflated and screenName set before super.onCreate, so this screen's views
        // exist when the base setup runs.
        stub=(ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitaldownloads);
        stub.inflate();

        screenName = "Digital Library";

        super.onCreate(savedInstanceState);



    }

    /**
     * The logged name and the lookup key differ only in letter case here.
     */
    public void onOverdrive(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Overdrive");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("overdrive")));

    }

    public void onFreegal(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Freegal");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("freegal")));
    }

    public void onQCBeats(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "QCBeats");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("qcbeats")));

    }

    public void onRBDigital(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "RBDigital");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("rbdigital")));

    }

    /**
     * Here the logged name contains a space, while the lookup key is written without one.
     */
    public void onAcornTV(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Acorn TV");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("acorntv")));

    }


    public void onTumblebooks(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Tumblebooks");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("tumblebooks")));

    }

}
