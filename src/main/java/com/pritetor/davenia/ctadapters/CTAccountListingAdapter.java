/*
 * Shows one row per patron account with name, expiration, barcode and home library, reusing
 * recycled rows when given. Home library codes are turned into branch names before display, and
 * the row's position is stored on its remove button.
 */
package com.pritetor.davenia.ctadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.davenia.R;

import java.util.List;

public class CTAccountListingAdapter extends ArrayAdapter<CTPatronAccount> {
	
	Context context;
	int resource;
	String response;
	
	public CTAccountListingAdapter(Context context, int textViewResourceId,
			List<CTPatronAccount> objects) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CTPatronAccount mListingItem = getItem(position);
		
		LinearLayout newView;
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(service);
			inflater.inflate(resource, newView, true);
		} else {
			// Recycled rows are cast straight to LinearLayout, which holds only when they were
			// built by this method.
			newView = (LinearLayout)convertView;
		}
		
		TextView patronName = (TextView)newView.findViewById(R.id.patronName);
		TextView patronExp = (TextView)newView.findViewById(R.id.patronExpiration);
		TextView patronBarcode = (TextView)newView.findViewById(R.id.patronBarcode);
		TextView patronHomeLibrary = (TextView)newView.findViewById(R.id.patronHomeLibrary);
		LinearLayout btnRemove = (LinearLayout)newView.findViewById(R.id.btnRemove);
		
		patronName.setText(mListingItem.name);
		patronExp.setText("Expires: " + mListingItem.expirationDate);
		patronBarcode.setText("Barcode: " + mListingItem.barcode);
		
		// Map branch codes to branch names; unknown codes are shown as-is
		String homeLibrary = mListingItem.homeLibrary;
		// Switching on a null homeLibrary throws NullPointerException; as an example, "3" displays
		// as "Home Library: Barrington Library".
		switch (homeLibrary) {
		case "3":
			homeLibrary = "Barrington Library";
			break;
		case "4":
			homeLibrary = "South Barrington Club";
			break;
		case "5":
			homeLibrary = "Barrington Hills Village Hall";
			break;
		case "6":
			homeLibrary = "Barrington Train Station";
			break;
		case "7":
			homeLibrary = "Willow Recreation Center";
			break;
		}
		
		patronHomeLibrary.setText("Home Library: " + homeLibrary);
		
		// Tagging the button with the position lets the row index be read back from the button; it
		// is set on each call because a recycled row may hold an older position.
		btnRemove.setTag(position);
		
		return newView;
	}

}
