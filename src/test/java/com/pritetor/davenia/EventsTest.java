/*
 * Exercises the events screens: the home Events button leads to a list that loads three events,
 * narrows them with a search and opens the tapped one in the details screen, whose Register Online
 * and Add to Calendar buttons launch a link and a calendar insert. Expected events are read from
 * the stub web services file, and calendar times are compared against iCal-style timestamps. A
 * last test makes the services unreachable and checks the error dialog that replaces the progress
 * dialog.
 */
package com.pritetor.davenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.davenia.ctactivities.CTEventDetailsActivity;
import com.pritetor.davenia.ctactivities.CTEventsActivity;

import org.junit.Test;

import java.io.FileReader;
import java.text.SimpleDateFormat;

public class EventsTest extends AppTestCase {

    @Test
    public void eventsListAllSearchNarrowsAndRowOpensDetails() {
        HomeActivity home = start(HomeActivity.class);
        tap(home, "Events");
        // The intent started from home is reused to start the events screen, so the screen
        // receives any extras home put on it.
        CTEventsActivity events = start(CTEventsActivity.class, started(home));
        ListView list = events.findViewById(R.id.listView);
        // Events load asynchronously and the adapter may still be null at first, so both
        // conditions are polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Film Night: Quiet Harbor", text(row, R.id.eventTitle));
        // Row 2 shows its date and time combined in one formatted string.
        assertEquals("December 20, 2026 at 6:30 PM", text(row, R.id.eventDateTime));
        assertEquals("South Barrington Club", text(row, R.id.eventLocationType));

        ((EditText) events.findViewById(R.id.txtSearchTerms)).setText("knitting");
        tap(events, "Search");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Knitting Circle", ((CTEvent) list.getAdapter().getItem(0)).title);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = started(events);
        assertEquals(CTEventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        View details = start(CTEventDetailsActivity.class, intent).getWindow().getDecorView();
        assertEquals("Knitting Circle", text(details, R.id.eventTitle));
        assertTrue(text(details, R.id.eventDetails).startsWith("Bring your yarn"));
        // The details screen splits the start into separate date and time labels.
        assertEquals("December 19, 2026", text(details, R.id.eventDate));
        assertEquals("2:00 PM", text(details, R.id.eventTime));
    }

    @Test
    public void registerOpensLinkAndCalendarInsertUsesICalTimes() throws Exception {
        // Reads the events array from the same stub file the services serve, so events[0] and
        // events[1] are the events the screens would receive.
        CTEvent[] events = new Gson().fromJson(JsonParser.parseReader(new FileReader("stubs/webservices.json"))
                .getAsJsonObject().get("events"), CTEvent[].class);
        // No time zone is set, so timestamps are parsed in the JVM default zone; the assertions
        // pass only if the app converts event times the same way.
        SimpleDateFormat ical = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        CTEventDetailsActivity story = details(events[0]);
        tap(story, "Register Online");
        Intent link = started(story);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://events.example/story-time", link.getDataString());

        tap(story, "Add to Calendar");
        Intent insert = started(story);
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        // beginTime and endTime are epoch milliseconds; this event runs from 10:00 to 10:30.
        assertEquals(ical.parse("20261218T100000").getTime(), insert.getLongExtra("beginTime", 0));
        assertEquals(ical.parse("20261218T103000").getTime(), insert.getLongExtra("endTime", 0));
        assertEquals("Story Time for Toddlers", insert.getStringExtra("title"));
        assertEquals(events[0].summary, insert.getStringExtra("description"));
        assertEquals("Children's Room - Barrington Library", insert.getStringExtra("eventLocation"));

        // Knitting Circle has no end time: 45 minutes after the start
        CTEventDetailsActivity knitting = details(events[1]);
        tap(knitting, "Add to Calendar");
        insert = started(knitting);
        long begin = ical.parse("20261219T140000").getTime();
        assertEquals(begin, insert.getLongExtra("beginTime", 0));
        // 45 * 60000 ms is 2,700,000 ms added to the begin time.
        assertEquals(begin + 45 * 60000L, insert.getLongExtra("endTime", 0));
        assertEquals("Meeting Room A - Barrington Library", insert.getStringExtra("eventLocation"));

        // A device without a calendar app
        shadowOf(app).checkActivities(true);
        // With activity checks on and no calendar activity registered, the insert cannot be
        // resolved and the screen reports it in a dialog.
        tap(knitting, "Add to Calendar");
        assertEquals("Unable to Store Event. Do you have a calendar installed?", dialogTitle());
    }

    @Test
    public void unreachableServicesShowEventsError() {
        webServicesUnreachable();
        start(CTEventsActivity.class);
        // A progress dialog shows while loading; wait until the latest dialog is something else
        // before reading the error.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        assertEquals("Error", dialogTitle());
        assertEquals("There was an error retrieving events. Please try again later.", dialogMessage());
    }

    /**
     * Starts the details screen with the event serialized by Gson into the CHOSENEVENT extra.
     */
    private CTEventDetailsActivity details(CTEvent event) {
        return start(CTEventDetailsActivity.class, new Intent(app, CTEventDetailsActivity.class)
                .putExtra("CHOSENEVENT", new Gson().toJson(event)));
    }

    /**
     * Reads the text of the TextView with the given id under view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
