package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for Shutterbug's FetchableImageView, which no registry here serves: an ImageView
 * that shows a default image, fetches the image at a URL in the background, then shows it and
 * tells its listener, or tells the listener of the failure.
 */
public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private FetchableImageViewListener listener;
    private String url;

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    /** Shows the default image until the one at url arrives; a later call wins over this one. */
    public void setImage(final String url, int defaultImageResource) {
        this.url = url;
        setImageResource(defaultImageResource);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    return null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!url.equals(FetchableImageView.this.url)) {
                    return;
                }
                if (bitmap == null) {
                    if (listener != null) {
                        listener.onImageFailure(url);
                    }
                    return;
                }
                setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onImageFetched(bitmap, url);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
