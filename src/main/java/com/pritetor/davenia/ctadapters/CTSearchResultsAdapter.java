/*
 * Shows one search result per row with title, material, author and publisher text, plus a cover
 * image fetched from the result's URL. Every path that cannot give a usable cover falls back to
 * the defaultcover drawable: an invalid URL, a failed fetch, a bitmap narrower than 5 pixels, or
 * an exception while starting the fetch.
 */
package com.pritetor.davenia.ctadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.davenia.R;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {
	
	Context context;
	int resource;
	String response;
	
	public CTSearchResultsAdapter(Context context, int textViewResourceId,
			List<CTSearchResult> objects) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CTSearchResult mListingItem = getItem(position);
		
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
		
		TextView lblTitle = (TextView)newView.findViewById(R.id.lblTitle);
		TextView lblMaterial = (TextView)newView.findViewById(R.id.lblMaterial);
		TextView lblAuthor = (TextView)newView.findViewById(R.id.lblAuthor);
		TextView lblPublisher = (TextView)newView.findViewById(R.id.lblPublisher);
		
		lblTitle.setText(mListingItem.title);
		lblMaterial.setText(mListingItem.material);
		lblAuthor.setText(mListingItem.author);
		lblPublisher.setText(mListingItem.publisher);

		final FetchableImageView image = (FetchableImageView)newView.findViewById(R.id.coverImage);
		
		// Only well-formed URLs start a fetch; an empty or malformed value shows the default cover
		// at once.
		if(URLUtil.isValidUrl(mListingItem.coverImage))
		{
			// Any exception thrown while attaching the listener or starting the fetch is caught
			// and leaves the default cover showing.
			try {
				// The listener is set before setImage so callbacks from this fetch reach it.
				image.setListener(new FetchableImageView.FetchableImageViewListener() {
	
					// A fetched bitmap 5 or more pixels wide stays as fetched; a 1-pixel-wide one
					// is swapped for the default cover.
					@Override
					public void onImageFetched(Bitmap bitmap, String url) {
						// Tiny images are placeholders, show the default cover instead
						if(bitmap.getWidth() < 5)
							image.setImageResource(R.drawable.defaultcover);
					}
					
					@Override
					public void onImageFailure(String url) {
						image.setImageResource(R.drawable.defaultcover);
					}
					
				});
				
				image.setImage(mListingItem.coverImage, R.drawable.defaultcover);
			} catch(Exception ex) {
				image.setImageResource(R.drawable.defaultcover);
			}
		} else {
			image.setImageResource(R.drawable.defaultcover);
		}

		return newView;
	}

}
