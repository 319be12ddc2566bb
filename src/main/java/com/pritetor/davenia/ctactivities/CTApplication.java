/*
 * Application subclass that, on each process start, downloads the library and interface
 * configuration files and registers the app's notification channel. It also holds one lazily
 * created BeaconManager that callers share through getBeaconManager.
 */
package com.pritetor.davenia.ctactivities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.pritetor.ctutilities.CTConfigurationManager;
import com.estimote.sdk.BeaconManager;

public class CTApplication extends Application {

    private CTConfigurationManager configurationManager;
    private BeaconManager beaconManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.configurationManager = new CTConfigurationManager(this);
        // Both configuration files are requested from the same base URL, the "config.url" system
        // property, and this happens on every process start.
        String configUrl = System.getProperty("config.url", "https://config.example/configurations/app/");
        configurationManager.downloadConfigurationFromUrl("library.json",configUrl);
        configurationManager.downloadConfigurationFromUrl("androidinterface.json",configUrl);

        // A failure while registering the channel is logged and does not stop application startup.
        try {
            registerChannel();
        } catch (Exception e){
            Log.e("RegisterChannel",e.getLocalizedMessage());
        }
    }

    private void registerChannel() {
        // NotificationChannel exists only from API 26 (Android O); on older versions nothing is
        // registered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Notifications must name channel id "1" to use these settings; once a channel exists,
            // its importance, light and vibration settings are kept by the system, so later
            // changes here do not reach existing installs.
            NotificationChannel mNotificationChannel = new NotificationChannel("1", "Standard", NotificationManager.IMPORTANCE_DEFAULT);
// Configure the notification channel.
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.RED);

            mNotificationChannel.enableVibration(true);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
    }

    /**
     * Created on the first call with the application as context and reused afterwards; after
     * setBeaconManager(null), the next call builds a fresh one.
     */
    public BeaconManager getBeaconManager() {
        if (this.beaconManager == null){
            this.beaconManager = new BeaconManager(this);
        }

        return this.beaconManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }
}
