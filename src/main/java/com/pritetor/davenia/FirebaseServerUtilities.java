/*
 * Sends this device's registration details to the library's web service in the background.
 * sendRegistrationToServer starts a registerTask. Its doInBackground reads the token saved in
 * default shared preferences, gathers the device ID, OS release and model into a map, and hands
 * the map to post. post joins the map into a form body and sends it as one POST, logging HTTP and
 * I/O failures rather than throwing them, so nothing is reported back to the caller.
 */
package com.pritetor.davenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.pritetor.ctutilities.CTWebServiceTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {

    /**
     * Returns at once, since the request runs on the AsyncTask's worker thread; the two token
     * arguments become the task's params[0] and params[1].
     */
    public static void sendRegistrationToServer(final Context context, String firebaseToken, String oldToken) {

        //fire off async task
        new registerTask(context).execute(firebaseToken, oldToken);
    }



    /**
     * Issue a POST request to the server.
     * Request failures are logged, not thrown.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint is the only failure that leaves this method, and registerTask's
            // empty catch absorbs it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are appended as given, so any encoding must already be applied; for
            // example {code=davenia, barcode=} becomes "code=davenia&barcode=" in whatever order
            // the HashMap yields.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("FirebaseServerUtilities", "Posting '" + body + "' to " + url);
        // The length of this array fixes the Content-Length declared below, so the body cannot
        // change after this point.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends the body without buffering it, and writing more or
            // fewer than bytes.length bytes fails the request.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            Log.d("Response from Server:", conn.getResponseMessage());
            // handle the response
            int status = conn.getResponseCode();
            // Any code other than 200, including other 2xx codes, is thrown here only to be caught
            // and logged by the catch below.
            if (status != 200) {
            throw new IOException("Post failed with error code " + status);
            }
        } catch (Exception e) {
            Log.d("Error",e.toString());
        } finally {
            // Runs on success and failure alike, releasing the connection even when the write or
            // status check threw.
            if (conn != null) {
                conn.disconnect();
            }

        }
    }










    //AsyncTask class that sends the firebase token
    private static class registerTask extends AsyncTask<String, Void, Void> {

        /**
         * Used off the main thread for the preferences lookup and the content resolver.
         */
        private Context mContext = null;

        public registerTask(Context context) {
            mContext = context;
        }



        @Override
        protected Void doInBackground(String...params) {

            try {
                // Indexing requires at least two arguments, which sendRegistrationToServer always
                // supplies.
                String token = params[0];
                String oldToken = params[1];

                // Add token and other info to params map
                Map<String, String> post = new HashMap<>();

                // The stored token is always the one sent
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Falls back to "0" when no token has been saved under "Token".
                String storedToken = sharedPreferences.getString("Token","0");


                post.put("token", storedToken);
                post.put("name", android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                post.put("barcode", "");
                post.put("code", "davenia");
                post.put("homelibrary", "davenia");
                post.put("version", android.os.Build.VERSION.RELEASE);
                // Only the model is URL-encoded, so a space in it is sent as '+'.
                post.put("os",  URLEncoder.encode(android.os.Build.MODEL, "utf-8"));

                post(CTWebServiceTask.webServicesUrl() + "v1/register/", post);
            } catch (Exception e){

            }

            // Any failure, including the IllegalArgumentException from post, ends up in the empty
            // catch above, so the task always finishes with null.
            return null;
        }

        protected void onPostExecute() {

        }
    }
}
