// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener: told of the
// progress of an update's install.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
