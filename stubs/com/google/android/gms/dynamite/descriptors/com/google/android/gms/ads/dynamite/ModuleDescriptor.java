// Stand-in for the descriptor of the Google Mobile Ads dynamite module (the module comes with Play services,
// which can't be had here): it marks the module as bundled with the app, so DynamiteModule loads it in the app.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.ads.dynamite;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.ads.dynamite";
    public static final int MODULE_VERSION = 1;
}
