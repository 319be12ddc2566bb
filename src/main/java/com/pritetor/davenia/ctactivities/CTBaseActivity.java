/*
 * Base screen for the app's activities. On creation it loads two JSON configuration files, takes
 * the API version and the first library entry from them, and passes both to the shared account
 * manager; it then styles the banner and bars and binds a custom-tabs service for opening web
 * pages. Its handlers that take a View can serve as click handlers for shared buttons: directions,
 * contact, website, navigation, digital card, ISBN lookup and self checkout. Several handlers use
 * an entry directly when there is exactly one and show a chooser dialog when there are more. ISBN
 * lookups, typed or scanned, share the pDialog field, which the catalog listener callbacks on this
 * class dismiss.
 */
package com.pritetor.davenia.ctactivities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.davenia.AccountMenuActivity;
import com.pritetor.davenia.HomeActivity;
import com.pritetor.davenia.R;
import com.pritetor.davenia.SearchMenuActivity;
import com.pritetor.davenia.ctobjects.CTLibrary;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ISBN lookup listener so that catalog lookups started from this activity report
 * back to it through the three callback methods near the end.
 */
public class CTBaseActivity extends Activity implements CTCatalogServices.CTCatalogServicesISBNLookupListener {

    /**
     * Browser package whose custom-tabs service onCreate binds to.
     */
    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Built once in onCreate and reused by onHomeWebsite for each launch.
     */
    protected CustomTabsIntent customTabsIntent;
    /**
     * These two are filled in by the connection callback once the service connects; mClient is set
     * back to null on disconnect.
     */
    protected CustomTabsSession mCustomTabsSession;
    protected CustomTabsClient mClient;
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;

    /* Firebase Tracker */
    protected ProgressDialog pDialog;
    /**
     * Used for the current-screen report in onResume and for the user_interaction events logged by
     * the handlers.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;
    /* Configuration Manager */
    CTConfigurationManager configurationManager;
    /**
     * Parsed library.json. onCreate reads apiVersion and the libraries array from it.
     */
    protected JSONObject configLibraryInformation;
    /**
     * Parsed androidinterface.json. layoutUI reads images.tablet.bannerImage, barColors and
     * barFont from it.
     */
    protected JSONObject configInterface;
    protected String mApiVersion;
    /**
     * Built from index 0 of the libraries array; no other entry is read in this class.
     */
    protected CTLibrary currentLibrary;
    CTAccountManager accountManager;

    /* User Interface */
    protected LinearLayout bottomToolbar;
    protected LinearLayout topNavBar;
    protected ViewStub stub;
    protected ImageView imgBanner;
    protected TextView lblTopTitle;
    /**
     * Set by a subclass. It is the analytics screen name in onResume and the top title in
     * layoutUI, so it needs its value before this onCreate runs layoutUI if the title is to show.
     */
    protected String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: configuration first, because the account manager, layoutUI
        // and later lookups read the values parsed from it.
        super.onCreate(savedInstanceState);

        // Collection is switched on each time an activity of this type is created.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        /* Begin User Config */
        this.configurationManager = new CTConfigurationManager(this);
        this.configLibraryInformation = this.configurationManager.JSONConfigurationFileAsObject("library.json");
        this.configInterface = this.configurationManager.JSONConfigurationFileAsObject("androidinterface.json");
        /* Try parsing configLibraryInformation */
        try {
            // If either key is missing, the JSONException is only printed, and mApiVersion or
            // currentLibrary stays null for the calls that follow.
            this.mApiVersion = this.configLibraryInformation.getString("apiVersion");
            this.currentLibrary = new CTLibrary(this.configLibraryInformation.getJSONArray("libraries").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.accountManager = CTAccountManager.sharedInstance(this);
        // The shared account manager gets the same API version and library code that catalog
        // lookups are given later.
        this.accountManager.setAPIVersion(this.mApiVersion, this.currentLibrary.code);

        // These lookups only find views if the subclass set its content view before this point;
        // otherwise the fields are null.
        this.imgBanner = (ImageView) findViewById(R.id.imgBanner);
        this.topNavBar = (LinearLayout) findViewById(R.id.topNavBar);
        this.bottomToolbar = (LinearLayout) findViewById(R.id.bottomToolbar);
        this.lblTopTitle = (TextView) findViewById(R.id.lblTopTitle);

        // Pre-warm
        this.mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // warmup and newSession run only after the service connects. The session is
                // created without a callback.
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };

        // Binding is asynchronous, so the connection callback above runs later, not during this
        // call.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME,
                mCustomTabsServiceConnection);

        // The builder reads mCustomTabsSession as it is now; a session created later by the
        // callback is not attached to this already built intent.
        this.customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Runs last, so the configuration and all four view fields are already in place.
        layoutUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports screenName, which a subclass is expected to have set, as both the screen name
        // and the screen class.
        this.mFirebaseAnalytics.setCurrentScreen(this, screenName, screenName);
    }

    @Override
    protected void onStop() {
        // Clears the listener slot on the shared account manager whenever this screen stops, so a
        // screen that needs validation callbacks must set it again after a restart.
        this.accountManager.validationListener = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindCustomTabsService call in onCreate.
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    protected void layoutUI() {
        // Banner, bar colors and title font each sit in their own try block, so a missing section
        // skips only its own styling.
        try {
            JSONObject images = this.configInterface.getJSONObject("images").getJSONObject("tablet");
            // The configured file name becomes a drawable name: "banner.png" looks up drawable
            // "banner". getIdentifier returns 0 when no such drawable exists.
            int bannerInt = this.getResources().getIdentifier(images.getString("bannerImage").replace(".png", ""), "drawable", this.getPackageName());
            this.imgBanner.setImageResource(bannerInt);
            this.imgBanner.setAdjustViewBounds(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            /* Nav Bar Colors */
            JSONObject barColor = this.configInterface.getJSONObject("barColors");
            // Both bars get the same color from three 0 to 255 components, for example red 0,
            // green 122, blue 255.
            this.topNavBar.setBackgroundColor(Color.rgb(barColor.getInt("red"), barColor.getInt("green"), barColor.getInt("blue")));
            this.bottomToolbar.setBackgroundColor(Color.rgb(barColor.getInt("red"), barColor.getInt("green"), barColor.getInt("blue")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            /* Nav Bar Font */
            JSONObject barFont = this.configInterface.getJSONObject("barFont");
            this.lblTopTitle.setText(this.screenName);
            // barFont is read before the title text is set, so if it is missing the exception
            // skips both the title text and its color.
            this.lblTopTitle.setTextColor(Color.rgb(barFont.getInt("red"), barFont.getInt("green"), barFont.getInt("blue")));
        } catch (Exception e) {
        }
    }

    /* Library Information */
    protected String getWebsiteByKey(String key) {
        // Starts with the library's main website, which is returned unchanged when customWebsites
        // has no entry for the key. For example, a missing "website" key gives the main site.
        String website = this.currentLibrary.website;
        try {
            website = this.currentLibrary.customWebsites.getString(key);
        } catch (JSONException e) {
            Log.e("getWebsiteByKey", "Website Not Found: " + key);
        }
        return website;
    }

    /**
     * Collects the keys in the order the object's key iterator yields them. That order is also the
     * index order that the chooser dialogs map back through.
     */
    public ArrayList<String> returnStringKeys(JSONObject jObject) {
        ArrayList<String> JSONKeys = new ArrayList<String>();
        Iterator<?> keys = jObject.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            Log.e("key", key);
            JSONKeys.add(key);
        }

        return JSONKeys;
    }

    /**
     * With several addresses the user picks one by its key name; with exactly one, its key is
     * used, whatever it is. When the object is empty, nothing happens.
     */
    public void displayDirections(View v) {
        // The address keys become the dialog labels, and the values are the addresses that are
        // sent to the map.
        final JSONObject addressObject = this.currentLibrary.addresses;

        if (addressObject.length() > 1) {
            // Position which in the dialog is position which in addressKeys, so the same list both
            // labels the items and resolves the click.
            final ArrayList<String> addressKeys = returnStringKeys(addressObject);
            CharSequence[] addresses = new CharSequence[addressKeys.size()];
            addresses = addressKeys.toArray(addresses);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");
            builder.setItems(addresses, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = null;
                    try {
                        String chosenAddressName = addressKeys.get(which);
                        // The destination is URL-encoded into a maps query; for example "1 Main
                        // St" becomes daddr=1%20Main%20St.
                        intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode((addressObject.getString(chosenAddressName)))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            });
            builder.show();
        } else if (addressObject.length() == 1) {
            Intent intent = null;
            try {
                // With a single entry its only key is taken from the iterator.
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode((addressObject.getString(addressObject.keys().next())))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    /**
     * Builds the menu only from the channels the library has: a phone entry, an email entry, or
     * SMS enabled.
     */
    public void showContactOptions(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Contact Options");
        this.mFirebaseAnalytics.logEvent("user_interaction", bundle);

        final ArrayList<String> contactOptions = new ArrayList<String>();

        if (this.currentLibrary.phones.length() > 0) {
            contactOptions.add("Call Us");
        }

        if (this.currentLibrary.emails.length() > 0) {
            contactOptions.add(("Email Us"));
        }

        if(this.currentLibrary.SMSEnabled()) {
            contactOptions.add("Text Us");
        }

        CharSequence[] contactItems = new CharSequence[contactOptions.size()];
        contactItems = contactOptions.toArray(contactItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contact the Library");
        builder.setItems(contactItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click is resolved by comparing label text, so the strings added above and
                // the ones compared here must stay identical.
                String chosenOption = contactOptions.get(which);

                if(chosenOption.equalsIgnoreCase("Call Us")) {
                    onDial(null);
                }

                if(chosenOption.equalsIgnoreCase("Email Us")) {
                    onEmail(null);
                }

                if(chosenOption.equalsIgnoreCase("Text Us")) {
                    onText(null);
                }

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onHomeWebsite(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Home Website");
        this.mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // Uses customWebsites.website if present, otherwise the library's main website.
        this.customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("website")));
    }

    /**
     * Logs the event first, then dials through the same one-or-many choice over the library's
     * phone entries.
     */
    public void onDial(View v) {
        String phoneNumber = "";

        Bundle bundle = new Bundle();
        bundle.putString("name", "Dial Branch");
        this.mFirebaseAnalytics.logEvent("user_interaction", bundle);

        final JSONObject phoneObject = this.currentLibrary.phones;

        // Follows the same pattern as displayDirections: choose among several keys, or use the
        // only one.
        if (phoneObject.length() > 1) {
            final ArrayList<String> phoneKeys = returnStringKeys(phoneObject);
            CharSequence[] phones = new CharSequence[phoneKeys.size()];
            phones = phoneKeys.toArray(phones);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Phone Number");
            builder.setItems(phones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String formattedPhoneNumber = "";
                    String chosenPhoneKey = phoneKeys.get(which);

                    try {
                        formattedPhoneNumber = "tel://" + phoneObject.getString(chosenPhoneKey).replace("-", "");
                        Log.e("Phone #", formattedPhoneNumber);

                        // ACTION_DIAL opens the dialer with the number filled in and needs no call
                        // permission.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(formattedPhoneNumber));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch(ActivityNotFoundException ex) {
                        Toast.makeText(CTBaseActivity.this, "You have no dialer installed or configured.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.show();
        } else if (phoneObject.length() == 1) {
            try {
                // Same conversion as in the dialog branch, applied to the only phone entry.
                phoneNumber = "tel://" + phoneObject.getString(phoneObject.keys().next()).replace("-", "");
                Log.e("Phone #", phoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch(ActivityNotFoundException ex) {
                Toast.makeText(this, "You have no dialer installed or configured.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onEmail(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Email Branch");
        this.mFirebaseAnalytics.logEvent("user_interaction", bundle);

        String emailAddress = "";
        try {
            // Only the "main" email key is used, whatever other keys are present.
            emailAddress = this.currentLibrary.emails.getString("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the main key was missing, the address is still the empty string and the chooser opens
        // anyway.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        // The chooser lets the user pick among all apps that handle ACTION_SENDTO with a mailto
        // URI.
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    public void onText(View v) {
        try {
            // The recipient and message go in the address and sms_body extras instead of in the
            // smsto URI.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:"));
            smsIntent.putExtra("address", this.currentLibrary.smsNumber);
            smsIntent.putExtra("sms_body", this.currentLibrary.smsTextCode);

            // resolveActivity returns null when no installed app handles the intent, which shows
            // the alert instead of starting it.
            if (smsIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(smsIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("You have no text clients installed or configured.");
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } catch(Exception e) {
            // Any exception thrown while building or starting the intent ends up as this toast.
            Toast.makeText(this, "You have no text clients installed or configured.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public static int densityPixelsToPixels(int densityPixels) {
        // Converts using the system display density: 10 dp at density 2.75 is 27.5, and the int
        // cast truncates it to 27.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(densityPixels * density);
    }

    public void onHome(View v) {
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
        // finished and it comes to the front.
        Intent intent = new Intent (this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onSearchCatalog(View v) {
        startActivity(new Intent(this, SearchMenuActivity.class));
    }

    /* Startup Method */
    public void skipFirstSetup() {
        // commit writes synchronously, so didSkipFirstSetup sees the value at once; both methods
        // must use the same key.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("Skipped First Setup", true).commit();
    }

    public boolean didSkipFirstSetup() {
        // Returns false until skipFirstSetup has been called.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Skipped First Setup", false);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A flags value of 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /* Account Information */
    public void onAccount(View v) {
        startActivity(new Intent(CTBaseActivity.this, AccountMenuActivity.class));
    }

    public void onDigitalLibraryCard(View v) {
        // The account count is read again before each of the three checks; for a fixed count only
        // one branch runs.
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1) {
            Log.e("viewrecord", "More accounts");
            // The account is passed as a Gson JSON string under CHOSENACCOUNT, the key the card
            // screen reads.
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);

            Intent intent = new Intent(CTBaseActivity.this, CTDigitalLibraryCardActivity.class);
            Gson gson = new Gson();
            String json = gson.toJson(account);
            intent.putExtra("CHOSENACCOUNT", json);
            startActivity(intent);
        }

        if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
            CharSequence[] accountsArray = new CharSequence[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                // Dialog item i shows the name of account i, so a click index maps back to the
                // same list position.
                accountsArray[i] = accounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountsArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    Log.e("viewrecord", "More accounts");
                    // The list is fetched again at click time and indexed by which, relying on the
                    // stored order being unchanged since the dialog opened.
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);

                    Intent intent = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                    Gson gson = new Gson();
                    String json = gson.toJson(account);
                    intent.putExtra("CHOSENACCOUNT", json);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    protected void showAccountConfigurationMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /* CTCatalogServices */
    public void onScanISBN(View v) {
        // Without a camera feature, the choice is skipped and manual entry opens directly.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Scan ISBN");
            builder.setMessage("Would you like to scan an ISBN using your device camera, or enter it manually?");
            builder.setPositiveButton("Use Camera", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                    // Starts the scanner activity; its result comes back through onActivityResult
                    // below.
                    integrator.initiateScan();
                }
            });

            builder.setNegativeButton("Manually", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    enterManualISBN();
                }
            });

            builder.show();
        } else {
            enterManualISBN();
        }
    }

    public void enterManualISBN() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter ISBN");
        builder.setMessage("Enter the ISBN you want to search for below.");
        final EditText ISBN;

        // A vertical, centered layout holds a single number-only field as the dialog's custom
        // view.
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        ISBN = new EditText(this);
        ISBN.setHint("Enter ISBN Here");
        ISBN.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(ISBN);

        builder.setView(layout);

        // Cancel sits in the positive button slot and Search in the negative one, so the slots do
        // not match their roles.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Search", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same setup as in onActivityResult: API version, library code and this activity
                // as the listener, before the dialog is shown and the lookup starts.
                CTCatalogServices catalogServices = new CTCatalogServices(CTBaseActivity.this);
                catalogServices.setAPIVersion(CTBaseActivity.this.mApiVersion, CTBaseActivity.this.currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = CTBaseActivity.this;

                // The progress dialog is kept in the field so whichever listener callback answers
                // can dismiss it.
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();

                catalogServices.lookupISBN(ISBN.getText().toString());
            }
        });

        final AlertDialog alert = builder.show();
        // The message view exists only once the dialog is shown, so it is found and centered after
        // show.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        alert.show();
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        // Failure only dismisses the progress dialog and shows the user nothing.
        pDialog.dismiss();
    }

    @Override
    public void didReceiveISBNResult(CTSearchResult searchResult) {
        pDialog.dismiss();
        // The result is passed as a Gson JSON string under ITEM to the item details screen.
        Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(searchResult);
        intent.putExtra("ITEM", json);
        startActivity(intent);
    }

    @Override
    public void lookupError(String error) {
        // Unlike didFailWithError, this callback shows the error text in an alert after dismissing
        // the progress dialog.
        pDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unable to Find ISBN");
        builder.setMessage(error);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not belong to the scanner, which
        // then go to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // A scanner result with no contents, such as a cancelled scan, does nothing.
            if (scanResult.getContents() != null) {
                CTCatalogServices catalogServices = new CTCatalogServices(CTBaseActivity.this);
                catalogServices.setAPIVersion(CTBaseActivity.this.mApiVersion, CTBaseActivity.this.currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = CTBaseActivity.this;

                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();

                catalogServices.lookupISBN(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /* Self Checkout */
    private final static int CAMERA_PERMISSION = 100;

    /**
     * Same account selection as onDigitalLibraryCard, but it opens self checkout. The no-account
     * alert repeats showAccountConfigurationMessage inline.
     */
    public void onSelfCheck() {
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);

            Intent intent = new Intent(this, CTSelfCheckoutActivity.class);
            Gson gson = new Gson();
            String json = gson.toJson(account);
            // The chosen account travels as Gson JSON under the same CHOSENACCOUNT key as the
            // digital card.
            intent.putExtra("CHOSENACCOUNT", json);
            startActivity(intent);
        }

        if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
            CharSequence[] accountsArray = new CharSequence[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                accountsArray[i] = accounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountsArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    Log.e("viewrecord", "More accounts");
                    // As in onDigitalLibraryCard, the stored accounts are fetched again and
                    // indexed by the clicked position.
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);

                    Intent intent = new Intent(getApplicationContext(), CTSelfCheckoutActivity.class);
                    Gson gson = new Gson();
                    String json = gson.toJson(account);
                    intent.putExtra("CHOSENACCOUNT", json);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    public void onSelfCheckout(View v) {
        // Without camera permission, the request goes out and the flow continues in
        // onRequestPermissionsResult; with it, self checkout starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION);
        } else {
            onSelfCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the CAMERA_PERMISSION request continues to onSelfCheck, and only when its first
        // result is granted; a denial or any other request code returns without action.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onSelfCheck();

                }
            return;
            default:
                return;
        }
    }
}
