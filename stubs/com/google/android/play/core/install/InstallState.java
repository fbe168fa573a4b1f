// Stand-in for com.google.android.play.core.install.InstallState: one step of an update's install.
package com.google.android.play.core.install;

public abstract class InstallState {
    /** One of {@link com.google.android.play.core.install.model.InstallStatus}. */
    public abstract int installStatus();
}
