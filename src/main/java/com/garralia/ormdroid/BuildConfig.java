package com.garralia.ormdroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
