/*
 * Builds list rows for a mixed list of hold, checkout and bill items, picking the cell layout and
 * fields by each item's runtime type. getView inflates a new row on every call, fills lblTitle and
 * lblStatus, and for holds and checkouts may tint mainLayout to flag the item's state. Any item
 * that is neither a hold nor a checkout is handled as a bill.
 */
package com.pritetor.davenia.ctadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.davenia.R;

import java.util.List;

public class CTAccountItemsAdapter extends ArrayAdapter<Object> {
	
	private Context context;
	private int resource;
	private String response;
	
	public CTAccountItemsAdapter(Context context, int textViewResourceId,
			List<Object> objects) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object mListingItem = getItem(position);
		
		LinearLayout newView;
		// Both branches inflate a fresh row and ignore convertView, so a recycled row built from
		// another item type's layout is never reused.
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(service);
			if(mListingItem instanceof CTHoldItem)
			inflater.inflate(R.layout.cell_hold, newView, true);
			else if(mListingItem instanceof CTCheckoutItem)
			inflater.inflate(R.layout.cell_checkout, newView, true);
			else
			inflater.inflate(R.layout.cell_bills, newView, true);
		} else {
			
			newView = new LinearLayout(getContext());
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(service);
			
			if(mListingItem instanceof CTHoldItem)
			inflater.inflate(R.layout.cell_hold, newView, true);
			else if(mListingItem instanceof CTCheckoutItem)
			inflater.inflate(R.layout.cell_checkout, newView, true);
			else
			inflater.inflate(R.layout.cell_bills, newView, true);
			
		}
		
		// Every cell layout must define lblTitle and lblStatus; mainLayout is looked up for every
		// type but only tinted for holds and checkouts.
		TextView lblTitle = (TextView)newView.findViewById(R.id.lblTitle);
		TextView lblStatus = (TextView)newView.findViewById(R.id.lblStatus);
		
		LinearLayout mainLayout = (LinearLayout)newView.findViewById(R.id.mainLayout);
		
		if(mListingItem instanceof CTHoldItem) {
			
			final CTHoldItem p = (CTHoldItem)mListingItem;
			// Titles over 150 characters are cut to the first 150 plus "...", so a 200-character
			// title shows as 153 characters.
			lblTitle.setText(p.title.length() > 150 ? p.title.substring(0, 150) + "..." : p.title);
			lblStatus.setText(p.status);
			if(p.isReady)
				mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));
			// Checked after isReady, so an item that is both ready and frozen ends up with the
			// frozen color.
			if(p.isFrozen)
				mainLayout.setBackgroundColor(Color.parseColor("#cfdeff"));
			
		} else if(mListingItem instanceof CTCheckoutItem) {
			
			final CTCheckoutItem p = (CTCheckoutItem)mListingItem;
			lblTitle.setText(p.title.length() > 150 ? p.title.substring(0, 150) + "..." : p.title);
			lblStatus.setText(p.status);
			
			if(p.isOverdue)
				mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));
			
			// A non-empty checkout date replaces the status text set just above.
			if(p.checkoutDate.length() > 0)
				lblStatus.setText("Checked Out: " + p.checkoutDate);
			
		} else {
			
			// Any object that is not a bill also reaches this cast and throws ClassCastException.
			final CTBillItem p = (CTBillItem)mListingItem;
			lblTitle.setText(p.description);
			lblStatus.setText(p.amount);
			
		}
		
		
		
		return newView;
		
	}

}
