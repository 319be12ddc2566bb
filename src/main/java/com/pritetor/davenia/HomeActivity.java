/*
 * Builds the welcome screen inside the shared base layout and routes its buttons to other screens,
 * or to web pages opened in a custom tab. On creation it asks for storage and camera permission if
 * either is missing. On creation and on every resume it starts a registration post, so a fresh
 * launch sends two.
 */
package com.pritetor.davenia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;

import com.pritetor.davenia.ctactivities.CTBaseActivity;
import com.pritetor.davenia.ctactivities.CTEventsActivity;

public class HomeActivity extends CTBaseActivity {
    /**
     * Both permissions are checked and requested as one group.
     */
    String[] PERMISSIONS ={ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The welcome layout is inflated and screenName set before super.onCreate runs, so both
        // are already in place when the base class's onCreate runs.
        setContentView(R.layout.activity_main);
        stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_home);
        stub.inflate();

        screenName = "Welcome";

        super.onCreate(savedInstanceState);

        if(!hasPermissions(this, PERMISSIONS)){
            // Uses request code 1; since the check runs on every creation, a denied permission is
            // asked for again the next time the screen is created.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        //Always send firebase token
        FirebaseServerUtilities.sendRegistrationToServer(this,"","");


    }

    @Override
    protected void onResume() {
        super.onResume();

        //Always send firebase token
        FirebaseServerUtilities.sendRegistrationToServer(this,"","");

    }

    @Override
    public void onAccount(View v) {
        Intent intent = new Intent(this, AccountMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSearchCatalog(View v) {
        Intent intent = new Intent(this, SearchMenuActivity.class);
        startActivity(intent);
    }

    public void onEvents(View v) {
        Intent intent = new Intent(this, CTEventsActivity.class);
        startActivity(intent);
    }

    public void onLibraryInformation(View v) {
        Intent intent = new Intent(this, LibraryInformationActivity.class);
        startActivity(intent);
    }

    public void onResearch(View v) {
        Intent intent = new Intent(this, ResearchActivity.class);
        startActivity(intent);
    }

    public void onDownloads(View v) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("downloadable")));
    }

    public void onConnectWithUs(View v) {
        Intent intent = new Intent(this, ConnectWithUsActivity.class);
        startActivity(intent);
    }

    public void onNewItems(View v) {
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("newItems")));
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
