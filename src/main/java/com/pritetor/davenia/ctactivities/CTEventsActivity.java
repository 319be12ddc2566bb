/*
 * Lists library events and searches them. onCreate wires a CTEventManager to this activity as its
 * listener, builds the adapter over the manager's cached event list and runs a first search with
 * the empty query box. Each search, from the keyboard's Done action or the layout's button, shows
 * a progress dialog, logs the query to analytics and hands the text and library to the manager.
 * The manager answers through didReceiveEvents or didFailWithError, both of which close that
 * dialog. Tapping a row sends that event as JSON to the details screen.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.pritetor.davenia.R;
import com.pritetor.davenia.ctadapters.CTEventsAdapter;
import com.google.gson.Gson;

import java.util.List;

public class CTEventsActivity extends CTBaseActivity implements CTEventManager.CTEventsListener {
	
	//Events Manager
	CTEventManager eventManager;
	/**
	 * Starts empty and is not reassigned in this class, so searches pass an empty library.
	 */
	String chosenLibrary = "";
	CTEventsAdapter eventsAdapter;
	
	//GUI elements
	ListView listView;
	Button btnSearch;
	EditText txtSearchTerms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		
		screenName = "Events";
		
		ViewStub v = (ViewStub)findViewById(R.id.includeLayout);
		v.setLayoutResource(R.layout.layout_events);
		v.inflate();
		super.onCreate(savedInstanceState);
		
		listView = (ListView)findViewById(R.id.listView);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		txtSearchTerms = (EditText)findViewById(R.id.txtSearchTerms);
		
		eventManager = new CTEventManager(this);
		eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
		eventManager.eventsListener = this;

		// The adapter is given the manager's cached list, the same list that row taps index into.
		eventsAdapter = new CTEventsAdapter(this, R.layout.cell_event, eventManager.getCachedEvents());

		txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSearch(v);
				}
				// Returning false leaves the editor's default handling of the action in place
				// after the search starts.
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        	// The row position indexes the cached list the adapter was given, so the event
	        	// sent matches the row tapped.
	        	CTEvent event = eventManager.getCachedEvents().get(position);
	        	Intent myIntent = new Intent(getApplicationContext(), CTEventDetailsActivity.class);
				Gson gson = new Gson();
				myIntent.putExtra("CHOSENEVENT", gson.toJson(event));
				startActivity(myIntent);
	        }
	    });

		// onSearch does not use its view, so null is passed for the first load.
		onSearch(null);
	}

	public void onSearch(View v) {
		hideKeyboard(this);
		
		// A new dialog replaces the shared field on each search, so the callbacks close the one
		// shown by the latest search.
		pDialog	= new ProgressDialog(this);
	    pDialog.setMessage("Loading");
	    pDialog.show();
	    
	    //Firebase Analytics
		Bundle params = new Bundle();
		params.putString("event_query", txtSearchTerms.getText().toString());
		mFirebaseAnalytics.logEvent("event_search", params);
	    
		eventManager.executeWithQueryAndLibrary(txtSearchTerms.getText().toString(), chosenLibrary);
	}

	@Override
	public void didFailWithError(String message, int error) {
        pDialog.cancel();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error")
				.setMessage(
						"There was an error retrieving events. Please try again later.")
				.setCancelable(true)
				.setPositiveButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void didReceiveEvents(List<CTEvent> events) {
		pDialog.cancel();
		eventsAdapter.notifyDataSetChanged();
		// The events argument is not read; the adapter is refreshed over the list it was built
		// with and attached to the list view, which also covers the first result.
		listView.setAdapter(eventsAdapter);
		eventsAdapter.notifyDataSetChanged();
	}
}
