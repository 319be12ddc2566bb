/*
 * Shows one row per event with its title, a combined date and time line, and its library,
 * inflating the row layout only when no recycled row is supplied.
 */
package com.pritetor.davenia.ctadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.davenia.R;

import java.util.List;

public class CTEventsAdapter extends ArrayAdapter<CTEvent> {
	
	Context context;
	int resource;
	String response;
	
	public CTEventsAdapter(Context context, int textViewResourceId,
			List<CTEvent> objects) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CTEvent mListingItem = getItem(position);
		
		LinearLayout newView;
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			String service = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater;
			inflater = (LayoutInflater)getContext().getSystemService(service);
			// Inflating with attachToRoot true puts the layout inside the new LinearLayout, which
			// is what getView returns.
			inflater.inflate(resource, newView, true);
		} else {
			// The recycled row already holds the inflated layout, so only its text is rewritten
			// below.
			newView = (LinearLayout)convertView;
		}
		
		TextView eventTitle = (TextView)newView.findViewById(R.id.eventTitle);
		TextView eventDateTime = (TextView)newView.findViewById(R.id.eventDateTime);
		TextView eventLocationType = (TextView)newView.findViewById(R.id.eventLocationType);
		
		eventTitle.setText(mListingItem.title);
		// Joins the two fields with " at ", so date D and time T display as "D at T".
		eventDateTime.setText(mListingItem.date + " at " + mListingItem.time);
		eventLocationType.setText(mListingItem.library);
		
		return newView;
	}

}
