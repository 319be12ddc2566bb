package com.pritetor.cteventsmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.pritetor.ctutilities.CTWebServiceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the library's events. The results replace the contents of one cached list, which a
 * screen's adapter can hold; the listener is told on the main thread.
 */
public class CTEventManager {

    public interface CTEventsListener {
        void didReceiveEvents(List<CTEvent> events);

        void didFailWithError(String message, int error);
    }

    public CTEventsListener eventsListener;

    /**
     * This is always the same list object. Only a 200 replaces its contents, so a failed search
     * leaves the previous results.
     */
    private final List<CTEvent> cachedEvents = new ArrayList<>();
    private String apiVersion;
    private String libraryCode;

    public CTEventManager(Context context) {
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    public List<CTEvent> getCachedEvents() {
        return cachedEvents;
    }

    /** The events whose title or summary holds the query, of the library when one is given. */
    public void executeWithQueryAndLibrary(String query, String library) {
        // Insertion order is kept, so the query reads code, query, library.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", libraryCode);
        params.put("query", query);
        params.put("library", library);
        CTWebServiceTask.get(apiVersion, "events", params, new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (status == 200) {
                    // The list is cleared only once a 200 has arrived.
                    cachedEvents.clear();
                    cachedEvents.addAll(Arrays.asList(new Gson().fromJson(body, CTEvent[].class)));
                    if (eventsListener != null) {
                        // The listener gets the cached list itself, which the next search changes
                        // in place.
                        eventsListener.didReceiveEvents(cachedEvents);
                    }
                } else if (eventsListener != null) {
                    // The raw body is passed, not the reason parsed from it.
                    eventsListener.didFailWithError(body, status);
                }
            }
        });
    }
}
