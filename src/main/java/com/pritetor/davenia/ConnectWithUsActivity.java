/*
 * Shows the library's social media and newsletter links on the shared main layout. Each button
 * handler logs a user_interaction analytics event with the service's name. It then opens, in the
 * inherited custom tab, the address that getWebsiteByKey returns for that handler's key.
 */
package com.pritetor.davenia;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.davenia.ctactivities.CTBaseActivity;

public class ConnectWithUsActivity extends CTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);


         // Assigns the inherited stub field and inflates this screen's layout before
         // super.onCreate, so the views and screenName exist when the base setup runs.
         stub= (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_connect);
        stub.inflate();

        screenName = "Connect With Us";

        super.onCreate(savedInstanceState);

    }



    /**
     * The logged name and the lookup key differ only in letter case. Every handler below follows
     * the same two steps: log the event, then launch the URL.
     */
    public void onFacebook(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Facebook");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("facebook")));

    }

    public void onTwitter(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Twitter");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("twitter")));
    }

    public void onYouTube(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "YouTube");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("youtube")));
    }
    public void onPinterest(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Pinterest");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("pinterest")));
    }
    public void onInstagram(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Instagram");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("instagram")));

    }

    public void onNewsletter(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Newsletter");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);


        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("newsletter")));

    }

}
