package com.garretor.notif;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
