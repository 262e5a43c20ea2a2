package com.zentavel.defwar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
