// Stand-in for com.google.android.play.core.install.model.InstallStatus (Play's value).
package com.google.android.play.core.install.model;

public @interface InstallStatus {
    int DOWNLOADED = 11;
}
