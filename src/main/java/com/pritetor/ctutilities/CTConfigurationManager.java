package com.pritetor.ctutilities;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the app's JSON configuration files: a copy downloaded into the app's storage wins over
 * the one bundled in the assets.
 */
public class CTConfigurationManager {

    private final Context context;

    public CTConfigurationManager(Context context) {
        // Keeps the application context, since a download can outlive the activity that started
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * Fetches baseUrl + fileName in the background and stores it under fileName when the server
     * answers 200 with valid JSON. The file is written whole, then renamed, so readers never see
     * half of it.
     */
    public void downloadConfigurationFromUrl(final String fileName, String baseUrl) {
        // The listener is null. The empty onPostExecute below replaces the base one, which would
        // call that listener.
        new CTWebServiceTask(baseUrl + fileName, null, null, null) {
            @Override
            protected Void doInBackground(Void... params) {
                // The base call does the GET and fills in status and response.
                super.doInBackground(params);
                try {
                    // On any status other than 200, including -1, the current copy stays in place.
                    if (status != 200) {
                        throw new Exception("HTTP " + status + " for " + fileName);
                    }
                    // Parsed only so that a body that isn't valid JSON is rejected before anything
                    // is written.
                    new JSONObject(response);
                    // An interrupted write damages only the .part file. The stored copy changes
                    // only when the rename succeeds.
                    File partial = new File(context.getFilesDir(), fileName + ".part");
                    try (FileOutputStream out = new FileOutputStream(partial)) {
                        out.write(response.getBytes(StandardCharsets.UTF_8));
                    }
                    if (!partial.renameTo(new File(context.getFilesDir(), fileName))) {
                        throw new Exception("Unable to store " + fileName);
                    }
                } catch (Exception e) {
                    // Failures are only logged. No caller is told, and readers keep the previous
                    // copy or the asset.
                    Log.e("CTConfigurationManager", String.valueOf(e.getLocalizedMessage()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.start();
    }

    /** The downloaded copy of fileName, else the bundled asset; null when neither parses. */
    public JSONObject JSONConfigurationFileAsObject(String fileName) {
        File downloaded = new File(context.getFilesDir(), fileName);
        if (downloaded.exists()) {
            try (InputStream in = new FileInputStream(downloaded)) {
                return readJSON(in);
            } catch (Exception e) {
                Log.e("CTConfigurationManager", "Unreadable download of " + fileName);
            }
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            return readJSON(in);
        } catch (Exception e) {
            Log.e("CTConfigurationManager", "Unreadable asset " + fileName);
            return null;
        }
    }

    private static JSONObject readJSON(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // Decoded as UTF-8, matching how downloads are written.
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
