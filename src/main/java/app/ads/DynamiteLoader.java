package app.ads;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import app.ads.q_2;

public final class DynamiteLoader {
    public static Context getRemoteContext(Context context) throws q_2 {
        return loadModule(context).getModuleContext();
    }

    /**
     * Any failure, including one thrown by the callback itself, is rethrown as q_2 carrying the
     * cause.
     */
    public static Object callWithModule(Context context, String className, RemoteCallback remoteCallback) throws q_2 {
        try {
            return remoteCallback.transform(loadModule(context).instantiate(className));
        } catch (Exception e) {
            throw new q_2(e);
        }
    }

    private static DynamiteModule loadModule(Context context) throws q_2 {
        try {
            // Load failures also surface as q_2, so callers handle a single exception type.
            return DynamiteModule.load(context, DynamiteModule.PREFER_REMOTE, "com.google.android.gms.ads.dynamite");
        } catch (Exception e) {
            throw new q_2(e);
        }
    }
}
