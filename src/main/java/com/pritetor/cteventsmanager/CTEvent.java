package com.pritetor.cteventsmanager;

/**
 * One library event. iCalStart and iCalEnd are compact iCalendar local times such as
 * 20240102T143000.
 */
public class CTEvent {

    public String title;
    public String summary;
    public String date;
    public String time;
    public String library;
    public String location;
    public String link;
    /**
     * The pattern is yyyyMMdd'T'HHmmss. With no zone suffix, it is a floating local time.
     */
    public String iCalStart;
    public String iCalEnd;
}
