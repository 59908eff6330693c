package com.brameza.ocsp.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
