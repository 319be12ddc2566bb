/*
 * Runs a catalog search from the text box and lists the results. onCreate builds a
 * CTCatalogServices, registers this activity as its search listener, and backs the list adapter
 * with that service's cached results. The keyboard's Done action or onSearch starts a search
 * behind a progress dialog. The two listener callbacks close that dialog and then either refresh
 * the list or show an error.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.davenia.R;
import com.pritetor.davenia.ctadapters.CTSearchResultsAdapter;
import com.google.gson.Gson;

import java.util.List;

/**
 * Searches the catalog by words and lists the results; a subclass sets the layout, which holds
 * txtSearchTerms and listView. A tapped result opens its details.
 */
public class CTSearchMenuActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    CTCatalogServices catalogServices;
    CTSearchResultsAdapter searchResultsAdapter;

    ListView listView;
    EditText txtSearchTerms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the views are looked up and before mApiVersion and currentLibrary are read
        // below.
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        // Without this assignment, didReceiveSearchResults and didFailWithError here would not be
        // the callbacks the service uses.
        catalogServices.catalogServicesSearchListener = this;

        // didReceiveSearchResults never hands its results to the adapter; it only calls
        // notifyDataSetChanged. The list therefore shows whatever the list passed here holds at
        // that moment.
        searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_searchresult, catalogServices.getCachedResults());
        listView.setAdapter(searchResultsAdapter);

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches. Returning false in every case leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same cached list the adapter was built on, so row position and item
                // agree.
                CTSearchResult item = catalogServices.getCachedResults().get(position);
                Intent myIntent = new Intent(CTSearchMenuActivity.this, CTItemDetailsActivity.class);
                // The whole result goes across as a Gson JSON string under the key "ITEM".
                myIntent.putExtra("ITEM", new Gson().toJson(item));
                startActivity(myIntent);
            }
        });
    }

    public void onSearch(View v) {
        hideKeyboard(this);

        // pDialog is a field, so each search replaces it. The callbacks below cancel whichever
        // dialog was created last.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching...");
        pDialog.show();

        Bundle params = new Bundle();
        params.putString("search_term", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("catalog_search", params);

        catalogServices.searchWithTerms(txtSearchTerms.getText().toString());
    }

    @Override
    public void didReceiveSearchResults(List<CTSearchResult> results) {
        // Closes the dialog from onSearch before the list is redrawn.
        pDialog.cancel();
        searchResultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void didFailWithError(String message, int error) {
        pDialog.cancel();

        // The message and error code passed in are not shown; the user always sees the same fixed
        // text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error searching the catalog. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
