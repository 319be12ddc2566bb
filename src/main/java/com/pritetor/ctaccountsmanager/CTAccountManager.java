/*
 * Keeps patron accounts in the app's private shared preferences as one JSON array, and sends
 * patron calls to the web services through CTWebServiceTask. One instance is shared, and
 * setAPIVersion must supply the API version and library code before any web call, because each URL
 * and credential map is built from them. Every web call sends code, barcode and password, and its
 * answer goes to whichever listener field is set when the answer arrives; a null listener drops
 * it. The storage methods read, change and rewrite the whole list each time.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritetor.ctutilities.CTWebServiceTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The patron accounts stored on this device, and the patron calls to the library's web
 * services. Every listener is told of a call on the main thread, after the call has returned.
 */
public class CTAccountManager {

    public interface CTAccountValidationListener {
        void onAccountValidated(CTPatronAccount validatedAccount);

        void validationFailed(String reason);

        void validationFailed();

        void onAccountInvalidated(CTPatronAccount validatedAccount);

        void didFailWithError(String reason, int errorCode);
    }

    public interface CTAccountItemsListener {
        /** CTCheckoutItems, CTHoldItems or CTBillItems, as asked for. */
        void didReceiveItems(List<Object> items);

        void didFailWithError(String reason, int errorCode);
    }

    public interface CTCheckoutListener {
        void didCheckoutItem(String itemBarcode, String title, String dueDate);

        void checkoutFailed(String itemBarcode, String reason);
    }

    public interface CTHoldListener {
        void didPlaceHold(String message);

        void holdFailed(String reason);
    }

    /**
     * Name of the preferences file; the list itself sits under the "accounts" key inside it.
     */
    private static final String STORED_ACCOUNTS = "CTStoredAccounts";
    private static CTAccountManager instance;

    /**
     * Each listener is one public slot: assigning it replaces the previous listener, and
     * overlapping calls of one kind all answer to whatever is assigned when each answer arrives.
     */
    public CTAccountValidationListener validationListener;
    public CTAccountItemsListener itemsListener;
    public CTCheckoutListener checkoutListener;
    public CTHoldListener holdListener;

    /**
     * Set by sharedInstance to the application context, and needed by every storage method.
     */
    private Context context;
    private String apiVersion;
    private String libraryCode;
    private final Gson gson = new Gson();

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an activity.
     */
    public static synchronized CTAccountManager sharedInstance(Context context) {
        if (instance == null) {
            instance = new CTAccountManager();
        }
        // Replaced on every call, not only when the instance is created.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Read when each call builds its URL and parameters, so a change only affects calls made
     * afterwards.
     */
    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    /* Stored accounts */

    private SharedPreferences preferences() {
        return context.getSharedPreferences(STORED_ACCOUNTS, Context.MODE_PRIVATE);
    }

    /**
     * Each call parses a fresh list, with the "[]" default giving an empty one, so changes to the
     * returned list are not saved unless passed to store.
     */
    public List<CTPatronAccount> getAllStoredAccounts() {
        return gson.fromJson(preferences().getString("accounts", "[]"),
                new TypeToken<List<CTPatronAccount>>() {}.getType());
    }

    /**
     * Parses the whole stored list just to count it.
     */
    public int numberOfAccounts() {
        return getAllStoredAccounts().size();
    }

    /** Stores the account, in place of a stored one with the same barcode. */
    public void addAccount(CTPatronAccount account) {
        List<CTPatronAccount> accounts = getAllStoredAccounts();
        // With stored barcodes [A, B], adding B sets index 1 and the list stays at two; adding C
        // gets -1 and is appended at index 2.
        int index = indexOfBarcode(accounts, account.barcode);
        if (index < 0) {
            accounts.add(account);
        } else {
            accounts.set(index, account);
        }
        store(accounts);
    }

    public void removeAccountWithBarcode(String barcode) {
        List<CTPatronAccount> accounts = getAllStoredAccounts();
        int index = indexOfBarcode(accounts, barcode);
        // An unknown barcode leaves storage untouched.
        if (index >= 0) {
            accounts.remove(index);
            store(accounts);
        }
    }

    private static int indexOfBarcode(List<CTPatronAccount> accounts, String barcode) {
        for (int i = 0; i < accounts.size(); i++) {
            // Linear search returning the first match; a stored account whose barcode is null
            // throws NullPointerException here.
            if (accounts.get(i).barcode.equals(barcode)) {
                return i;
            }
        }
        return -1;
    }

    private void store(List<CTPatronAccount> accounts) {
        // commit writes before returning, so a following getAllStoredAccounts already sees the new
        // list.
        preferences().edit().putString("accounts", gson.toJson(accounts)).commit();
    }

    /* Web services */

    private Map<String, String> credentials(String barcode, String password) {
        // Insertion order is kept, so parameters go out as code, barcode, password, with any key a
        // caller adds after them.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", libraryCode);
        params.put("barcode", barcode);
        params.put("password", password);
        return params;
    }

    /**
     * Asks the web services whether the barcode and password belong to a patron. The validated
     * account carries the password; a refusal with a reason goes to validationFailed(reason), one
     * without to validationFailed(), and no answer to didFailWithError.
     */
    public void validateCredentials(String barcode, final String password) {
        CTWebServiceTask.get(apiVersion, "patron", credentials(barcode, password), new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (validationListener == null) {
                    return;
                }
                // A 200 is a patron; a 4xx is a refusal; anything else, including -1 when no
                // answer came, is an error whose message is the body.
                if (status == 200) {
                    CTPatronAccount account = gson.fromJson(body, CTPatronAccount.class);
                    // The answer does not supply the password, and the later patron calls send
                    // account.password, so it is copied from the caller.
                    account.password = password;
                    validationListener.onAccountValidated(account);
                } else if (status >= 400 && status < 500) {
                    // Null when the body is not JSON or has no "reason", which picks the overload
                    // without an argument.
                    String reason = CTWebServiceTask.reason(body);
                    if (reason == null) {
                        validationListener.validationFailed();
                    } else {
                        validationListener.validationFailed(reason);
                    }
                } else {
                    validationListener.didFailWithError(body, status);
                }
            }
        });
    }

    public void retrieveCheckouts(CTPatronAccount account) {
        retrieveItems(account, "patron/checkouts", CTCheckoutItem[].class);
    }

    public void retrieveHolds(CTPatronAccount account) {
        retrieveItems(account, "patron/holds", CTHoldItem[].class);
    }

    public void retrieveBills(CTPatronAccount account) {
        retrieveItems(account, "patron/bills", CTBillItem[].class);
    }

    /** The patron's past checkouts. */
    public void retrieveReadingHistory(CTPatronAccount account) {
        retrieveItems(account, "patron/history", CTCheckoutItem[].class);
    }

    /**
     * itemsClass is an array type, so the 200 body must be a JSON array; "[{…},{…}]" with
     * CTHoldItem[].class gives two CTHoldItems in the list.
     */
    private void retrieveItems(CTPatronAccount account, String path, final Class<? extends Object[]> itemsClass) {
        CTWebServiceTask.get(apiVersion, path, credentials(account.barcode, account.password), new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (itemsListener == null) {
                    return;
                }
                if (status == 200) {
                    // Copied into an ArrayList so the listener gets a resizable List of Object
                    // from the fixed-size array view.
                    itemsListener.didReceiveItems(new ArrayList<Object>(Arrays.asList(gson.fromJson(body, itemsClass))));
                } else {
                    // Every other status, -1 included, reports the refusal's reason or else the
                    // raw body.
                    itemsListener.didFailWithError(CTWebServiceTask.failure(body), status);
                }
            }
        });
    }

    /** Checks the item with the given barcode out to the account. */
    public void checkoutItem(CTPatronAccount account, final String itemBarcode) {
        // The item barcode is added after the credentials, and itemBarcode is final so the answer
        // can name it.
        Map<String, String> params = credentials(account.barcode, account.password);
        params.put("item", itemBarcode);
        CTWebServiceTask.post(apiVersion, "patron/checkout", params, new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (checkoutListener == null) {
                    return;
                }
                try {
                    // Only a 200 whose JSON has both "title" and "dueDate" counts as a checkout; a
                    // missing key or non-JSON body throws and falls through to checkoutFailed.
                    if (status == 200) {
                        JSONObject answer = new JSONObject(body);
                        checkoutListener.didCheckoutItem(itemBarcode, answer.getString("title"), answer.getString("dueDate"));
                        return;
                    }
                } catch (JSONException e) {
                    // An answer without a title and due date counts as a failure.
                }
                // Reached by every non-200 status and by a 200 that could not be read.
                checkoutListener.checkoutFailed(itemBarcode, CTWebServiceTask.failure(body));
            }
        });
    }

    /** Places a hold on the catalog record for the account. */
    public void placeHold(CTPatronAccount account, String recordId) {
        Map<String, String> params = credentials(account.barcode, account.password);
        // The record id follows the credentials, as the item barcode does in checkoutItem.
        params.put("recordId", recordId);
        CTWebServiceTask.post(apiVersion, "patron/hold", params, new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (holdListener == null) {
                    return;
                }
                try {
                    if (status == 200) {
                        // A 200 succeeds only when its JSON has a "message"; otherwise this falls
                        // through to holdFailed.
                        holdListener.didPlaceHold(new JSONObject(body).getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    // An answer without a message counts as a failure.
                }
                holdListener.holdFailed(CTWebServiceTask.failure(body));
            }
        });
    }
}
