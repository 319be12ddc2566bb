/*
 * Shows the outcome of each self-checkout attempt, one Bundle per row. A successful Bundle shows
 * its title and due date on white; a failed one shows a fixed message with the item's barcode on a
 * light red background.
 */
package com.pritetor.davenia.ctadapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.davenia.R;

import java.util.List;

public class CTSelfCheckoutAdapter extends ArrayAdapter<Bundle> {
	
	Context context;
	int resource;
	String response;
	
	public CTSelfCheckoutAdapter(Context context, int textViewResourceId,
			List<Bundle> objects) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Bundle checkoutItem = getItem(position);
		
		LinearLayout newView;
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(service);
			inflater.inflate(resource, newView, true);
		} else {
			newView = (LinearLayout)convertView;
		}
		
		TextView checkoutTitle = (TextView)newView.findViewById(R.id.checkoutTitle);
		TextView checkoutDueDate = (TextView)newView.findViewById(R.id.checkoutDueDate);

		// Bundle.getBoolean returns false for a missing key, so a Bundle without "success" is
		// shown as a failed checkout.
		boolean success = checkoutItem.getBoolean("success");

		if(success)
		{
			checkoutTitle.setText(checkoutItem.getString("title"));
			checkoutDueDate.setText(checkoutItem.getString("dueDate"));
			// Setting the background in both branches keeps a recycled row from carrying over the
			// previous row's color.
			newView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			newView.setBackgroundColor(Color.parseColor("#FFB2B2"));
			checkoutTitle.setText("Unable to Checkout");
			// The barcode goes in the due-date field so the failed item can still be told apart.
			checkoutDueDate.setText(checkoutItem.getString("barcode"));
		}


		return newView;
	}

}
