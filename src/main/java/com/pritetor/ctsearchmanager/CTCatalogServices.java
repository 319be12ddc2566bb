/*
 * Catalog GETs built by the private get helper from the library code plus one key, each answer
 * routed by status to one of three listener fields. setAPIVersion must run first, since URL and
 * code come from the fields it sets. A successful search refills cachedResults in place, so the
 * list from getCachedResults, the one given to the search listener, sees every later search.
 * Listeners are read when the answer arrives; a null one drops the answer, though a search still
 * refreshes the cache.
 */
package com.pritetor.ctsearchmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.pritetor.ctutilities.CTWebServiceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog calls to the library's web services: searching by words, looking up an ISBN and
 * fetching an item's details. Each listener is told on the main thread.
 */
public class CTCatalogServices {

    public interface CTCatalogServicesISBNLookupListener {
        void didFailWithError(String errorMessage, int errorCode);

        void didReceiveISBNResult(CTSearchResult searchResult);

        /** The catalog holds no item with that ISBN. */
        void lookupError(String error);
    }

    public interface CTCatalogServicesItemDetailsListener {
        void didFailWithError(String message, int error);

        void didReceiveItemDetails(String html);
    }

    public interface CTCatalogServicesSearchListener {
        void didReceiveSearchResults(List<CTSearchResult> results);

        void didFailWithError(String message, int error);
    }

    /**
     * Public slots: assigning one replaces the previous listener for every answer not yet
     * delivered.
     */
    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;
    public CTCatalogServicesSearchListener catalogServicesSearchListener;

    /**
     * Only a 200 search changes this list, so a failed search leaves the previous results in
     * place.
     */
    private final List<CTSearchResult> cachedResults = new ArrayList<>();
    private final Gson gson = new Gson();
    private String apiVersion;
    private String libraryCode;

    public CTCatalogServices(Context context) {
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    /** The results of the last search, refreshed in place by each one. */
    public List<CTSearchResult> getCachedResults() {
        return cachedResults;
    }

    /**
     * Parameters go out as code first, then the single key, e.g. code=…&terms=….
     */
    private void get(String path, String key, String value, CTWebServiceTask.CTWebServiceListener listener) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", libraryCode);
        params.put(key, value);
        CTWebServiceTask.get(apiVersion, path, params, listener);
    }

    public void searchWithTerms(String terms) {
        get("catalog/search", "terms", terms, new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                // The cache is cleared and refilled before the listener is told, so the listener
                // sees exactly the new results.
                if (status == 200) {
                    cachedResults.clear();
                    cachedResults.addAll(Arrays.asList(gson.fromJson(body, CTSearchResult[].class)));
                    if (catalogServicesSearchListener != null) {
                        catalogServicesSearchListener.didReceiveSearchResults(cachedResults);
                    }
                } else if (catalogServicesSearchListener != null) {
                    // Any other status, including -1 with no answer, passes the body on as the
                    // message.
                    catalogServicesSearchListener.didFailWithError(body, status);
                }
            }
        });
    }

    /** A 404 is an ISBN the catalog lacks, told to lookupError with the services' reason. */
    public void lookupISBN(String isbn) {
        get("catalog/isbn", "isbn", isbn, new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (catalogServicesISBNLookupListener == null) {
                    return;
                }
                // A 200 body is parsed as one record, not as an array.
                if (status == 200) {
                    catalogServicesISBNLookupListener.didReceiveISBNResult(gson.fromJson(body, CTSearchResult.class));
                } else if (status == 404) {
                    // The reason is null when the 404 body is not JSON or lacks "reason".
                    catalogServicesISBNLookupListener.lookupError(CTWebServiceTask.reason(body));
                } else {
                    // Any other failure, -1 included, goes here with the raw body.
                    catalogServicesISBNLookupListener.didFailWithError(body, status);
                }
            }
        });
    }

    /** The item's details as an HTML page. */
    public void retrieveItemDetails(String recordId) {
        get("catalog/item", "recordId", recordId, new CTWebServiceTask.CTWebServiceListener() {
            @Override
            public void onResponse(int status, String body) {
                if (catalogServicesItemDetailsListener == null) {
                    return;
                }
                if (status == 200) {
                    // The body goes to the listener unparsed.
                    catalogServicesItemDetailsListener.didReceiveItemDetails(body);
                } else {
                    catalogServicesItemDetailsListener.didFailWithError(body, status);
                }
            }
        });
    }
}
