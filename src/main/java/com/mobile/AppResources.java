package com.mobile;

public final class AppResources {
    public static final int NOTIFICATION_ICON = R.drawable.ic_notification;

    private AppResources() {
    }
}
