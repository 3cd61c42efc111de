package com.google.android.gms.cast;

import android.util.Log;
import android.view.Display;

/**
 * Stand-in for play-services-cast's remote display service, with only the two members that
 * RemoteDisplayStopListener calls: a log line and setting the display.
 */
public class CastRemoteDisplayLocalService {
    private Display display;

    void zzdn(String message) {
        Log.d("CastRemoteDisplay", message);
    }

    void zza(Display display) {
        this.display = display;
    }
}
