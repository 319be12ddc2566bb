package com.pritetor.ctformshelper;

import android.content.Context;

import com.google.gson.Gson;
import com.pritetor.ctutilities.CTWebServiceTask;

import java.util.Map;

/** Posts a form to the library's web services; the listener is told on the main thread. */
public class CTFormHelper {

    public interface CTFormHelperListener {
        /** success is a 200 answer; responseCode is -1 when the server could not be reached. */
        void onFormDidSubmit(boolean success, int responseCode);
    }

    public CTFormHelperListener formsListener;

    public CTFormHelper(Context context) {
    }

    /** Posts the data, nested maps included, as one JSON object. */
    public void submitFormAsJSON(String url, Map<String, ?> data) {
        // Takes a full URL, not a path under the web services. The non-null content type makes the
        // task a POST of UTF-8 JSON.
        new CTWebServiceTask(url, "application/json; charset=utf-8", new Gson().toJson(data),
                new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (formsListener != null) {
                    // Any status other than 200, including 201 and -1, reports failure.
                    formsListener.onFormDidSubmit(status == 200, status);
                }
            }
        }).start();
    }
}
