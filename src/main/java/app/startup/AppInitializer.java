/*
 * Plants Timber's debug tree so that Timber calls reach the Android log, tagged with the calling
 * class.
 */
package app.startup;

import android.content.Context;

import timber.log.Timber;

/**
 * First step of the app's setup: the app logs through Timber (directly and through
 * logging.DebugLog), which writes nothing until a tree is planted.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Context context) {
        Timber.Forest.plant(new Timber.DebugTree());
    }
}
