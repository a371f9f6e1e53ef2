package com.evberix.ie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
