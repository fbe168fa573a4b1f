// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play in-app update
// can't be had here): gives the stand-in AppUpdateManager.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        // Ignores the context, which Play's factory needs.
        return new AppUpdateManager();
    }
}
