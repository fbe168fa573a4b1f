package app.ads;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class DynamiteLoader {
    public static Context getRemoteContext(Context context) throws AdsModuleException {
        return loadModule(context).getModuleContext();
    }

    /**
     * Any failure, including one thrown by the callback itself, is rethrown as AdsModuleException carrying the
     * cause.
     */
    public static Object callWithModule(Context context, String className, RemoteCallback remoteCallback) throws AdsModuleException {
        try {
            return remoteCallback.transform(loadModule(context).instantiate(className));
        } catch (Exception e) {
            throw new AdsModuleException(e);
        }
    }

    private static DynamiteModule loadModule(Context context) throws AdsModuleException {
        try {
            // Load failures also surface as AdsModuleException, so callers handle a single exception type.
            return DynamiteModule.load(context, DynamiteModule.PREFER_REMOTE, "com.google.android.gms.ads.dynamite");
        } catch (Exception e) {
            throw new AdsModuleException(e);
        }
    }
}
