/*
 * Shows one catalog item decoded from the "ITEM" JSON extra, fetches its details as HTML through
 * CTCatalogServices and renders them in a WebView once didReceiveItemDetails arrives. A progress
 * dialog opened in onCreate is closed by either callback. Tapping the header toggles a details
 * block and moves the request bar between the bottom of the screen and just below the details. The
 * action button opens a digital item's link in a custom tab. For other items it opens the request
 * screen when at least one account exists, or offers to set one up.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.davenia.R;
import com.google.gson.Gson;

public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {

	//CatalogServices
	CTCatalogServices catalogServices;

	//Item
	CTSearchResult displayItem;

	//GUI elements
	WebView webView;
	TextView lblActionTitle;
	Button btnRequest;
	LinearLayout layoutRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		screenName = "Item Details";

		ViewStub v = (ViewStub)findViewById(R.id.includeLayout);
		v.setLayoutResource(R.layout.layout_itemdetails);
		v.inflate();
		super.onCreate(savedInstanceState);

		webView = (WebView)findViewById(R.id.webView);
		lblActionTitle = (TextView)findViewById(R.id.lblActionTitle);
		layoutRequest = (LinearLayout)findViewById(R.id.layoutRequest);

		Bundle extras = getIntent().getExtras();
		Gson gson = new Gson();
		String itemData = extras.getString("ITEM");
		displayItem = gson.fromJson(itemData, CTSearchResult.class);

		// Only digital items relabel the action; others keep the label from the layout.
		if(displayItem.isDigital) {
			lblActionTitle.setText("VIEW DIGITAL CONTENT");
		}

		catalogServices = new CTCatalogServices(this);
		catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
		catalogServices.catalogServicesItemDetailsListener = this;

		pDialog	= new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();

		// The item's record id keys the details request; the answer comes back on
		// didReceiveItemDetails or didFailWithError, which close the dialog shown just above.
		catalogServices.retrieveItemDetails(displayItem.recordId);

		// The screen opens in the expanded state, matching the expanded branch of
		// onTouchItemDetails.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutCellContent);
		ImageView img = (ImageView)findViewById(R.id.imgArrow);
		img.setImageResource(R.drawable.arrowup);
		layout.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A rule value of 0 removes BELOW, so the bar is pinned only to the parent's bottom.
		params.addRule(RelativeLayout.BELOW, 0);
		layoutRequest.setLayoutParams(params);
	}

	public void onTouchItemDetails(View v) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutCellContent);
		ImageView img = (ImageView)findViewById(R.id.imgArrow);

		// Only GONE counts as collapsed; any other visibility takes the collapse branch.
		if(layout.getVisibility() == View.GONE) {
			img.setImageResource(R.drawable.arrowup);
			layout.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.BELOW, 0);
			layoutRequest.setLayoutParams(params);
		} else {
			img.setImageResource(R.drawable.arrowdown);
			layout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
			// When collapsed, the bar sits under the details block; ALIGN_PARENT_BOTTOM is cleared
			// with 0, since both rules together would conflict.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.BELOW, R.id.layoutDetails);
			layoutRequest.setLayoutParams(params);
		}
	}

	public void onRequestItem(View v) {
		if(displayItem.isDigital) {
			//Firebase Analytics
			Bundle firebaseParams = new Bundle();
			firebaseParams.putString("name", "View Digital Item");
			mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

			//View Digital Item
			customTabsIntent.launchUrl(CTItemDetailsActivity.this, Uri.parse(displayItem.link));
		} else {
			// A request needs a stored account; the item is passed on as JSON under the same
			// "ITEM" key it arrived with.
			if(accountManager.numberOfAccounts() > 0) {
				Intent myIntent = new Intent(CTItemDetailsActivity.this, CTRequestItemActivity.class);
				Gson gson = new Gson();
				myIntent.putExtra("ITEM", gson.toJson(displayItem));
				startActivity(myIntent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("No Accounts Configured")
						.setMessage(
								"You currently have no accounts configured. Would you like to set one up now?")
						.setCancelable(true)
						.setPositiveButton("Configure",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// The dialog is cancelled before account setup opens, so
										// returning here shows this screen without it.
										Intent myIntent = new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class);
										startActivity(myIntent);
									}
								})
						.setNegativeButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	@Override
	public void didFailWithError(String message, int error) {
		pDialog.cancel();
		// A null listener on Close just dismisses the dialog; the WebView keeps whatever it showed
		// before.
		new AlertDialog.Builder(this).setTitle("Error")
				.setMessage("There was an error retrieving the item details. Please try again later.")
				.setCancelable(true).setPositiveButton("Close", null).create().show();
	}

	@Override
	public void didReceiveItemDetails(String html) {
		pDialog.cancel();
		// An empty base URL and history URL are given, and the HTML string is read as UTF-8.
		webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	}
}
