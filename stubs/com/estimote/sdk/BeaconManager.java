package com.estimote.sdk;

import android.content.Context;

/**
 * Stand-in for the Estimote SDK's BeaconManager, which no registry here serves: a beacon device
 * is not rebuilt, and the app only creates the manager.
 */
public class BeaconManager {

    public BeaconManager(Context context) {
    }
}
