/*
 * Lists research resources. Each handler logs a user_interaction analytics event named after the
 * resource, then opens that resource's address, looked up by key through getWebsiteByKey, in a
 * custom tab. Every handler keeps this log-then-launch order, so adding a resource takes a layout
 * button, a handler like these and a key that getWebsiteByKey can resolve.
 */
package com.pritetor.davenia;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.davenia.ctactivities.CTBaseActivity;

public class ResearchActivity extends CTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The research layout and screenName are set before super.onCreate runs, as on the other
        // screens.
        setContentView(R.layout.activity_main);
        stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_research);
        stub.inflate();

        screenName = "Research";

        super.onCreate(savedInstanceState);
    }

    public void onTransparentLanguage(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Transparent Language");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The logged label and the website key differ in form, for example "Transparent Language"
        // against "transparentlanguage".
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("transparentlanguage")));
    }

    public void onNovelist(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "Novelist");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("novelist")));
    }

    public void onMasterFILE(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "MasterFILE Premier");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("masterfile")));
    }

    public void onValueLine(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "ValueLine");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("valueline")));
    }

    public void onReferenceUSA(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "ReferenceUSA");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("referenceusa")));
    }

    public void onMoreTools(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("name", "More Tools");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // More Tools opens the page under the "morelearning" key.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("morelearning")));
    }
}
