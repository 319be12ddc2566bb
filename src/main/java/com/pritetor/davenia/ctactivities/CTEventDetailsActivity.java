/*
 * Displays one event decoded from the "CHOSENEVENT" JSON extra and offers two actions wired from
 * the layout. registerOnline logs an analytics interaction and opens the event's link in the
 * inherited custom tab. onAddToCalendar logs one too, then builds an ACTION_EDIT intent for a
 * calendar event whose times come from the event's iCal-style start and end strings. If that
 * intent cannot be started, a dialog asks whether a calendar is installed.
 */
package com.pritetor.davenia.ctactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.davenia.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CTEventDetailsActivity extends CTBaseActivity {

    CTEvent chosenEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Event Details";

        ViewStub v = (ViewStub)findViewById(R.id.includeLayout);
        v.setLayoutResource(R.layout.layout_eventdetails);
        v.inflate();
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        String eventData = extras.getString("CHOSENEVENT");
        // The event is kept in a field because both button handlers later read its link, times,
        // title, summary and location.
        chosenEvent = gson.fromJson(eventData, CTEvent.class);

        TextView lblEventTitle = (TextView) findViewById(R.id.eventTitle);
        TextView lblEventDetails = (TextView) findViewById(R.id.eventDetails);
        TextView lblEventDate = (TextView) findViewById(R.id.eventDate);
        TextView lblEventTime = (TextView) findViewById(R.id.eventTime);

        lblEventTitle.setText(chosenEvent.title);
        lblEventDetails.setText(chosenEvent.summary);
        lblEventDate.setText(chosenEvent.date);
        lblEventTime.setText(chosenEvent.time);

    }

    public void registerOnline(View v) {
        //Firebase Analytics
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("name", "Register Event Online");
        mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

        //Register Online
        customTabsIntent.launchUrl(CTEventDetailsActivity.this, Uri.parse(chosenEvent.link));
    }

    public void onAddToCalendar(View v) {

        //Firebase Analytics
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("name", "Add to Calendar");
        mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

        //Add To Calendar
        Calendar.getInstance();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");

        // The pattern reads the compact iCal form: four-digit year, two-digit month and day, a
        // literal T, then 24-hour hours, minutes and seconds, taken in the device's default time
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // If the start fails to parse, date keeps this current time and the calendar entry begins
        // now.
        Date date = new Date();
        try {
            date = df.parse(chosenEvent.iCalStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar extras take milliseconds since the epoch.
        intent.putExtra("beginTime", date.getTime());
        intent.putExtra("allDay", false);

        // The outer catch also takes a start that finds no calendar app, in either branch.
        try {
            try {
                // A failed parse leaves date holding the start time, which the fallback branch
                // below adds its default length to.
                date = df.parse(chosenEvent.iCalEnd);

                intent.putExtra("endTime", date.getTime());
                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                // The location joins the event's location and library fields with " - ".
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);
                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
                // No parsable end time: default to 45 minutes after the start
                intent.putExtra("endTime", date.getTime() + 2700000);
                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);
                startActivity(intent);
            }
        } catch (Exception e) {
            // A one-item list dialog; picking Close runs the empty listener and the dialog
            // dismisses itself.
            CharSequence[] options = { "Close" };
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    CTEventDetailsActivity.this);
            builder.setTitle("Unable to Store Event. Do you have a calendar installed?");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

}
