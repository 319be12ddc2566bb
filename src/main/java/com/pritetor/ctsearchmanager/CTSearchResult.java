package com.pritetor.ctsearchmanager;

/** One catalog record; a digital one opens at its link, a physical one can be requested. */
public class CTSearchResult {

    /**
     * Sent as recordId when placing a hold or fetching details.
     */
    public String recordId;
    public String title;
    public String material;
    public String author;
    public String publisher;
    public String coverImage;
    public boolean isDigital;
    public String link;
}
