package com.calretor.statussaver;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
