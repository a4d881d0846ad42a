package com.selbelor.ticklingmonkey_full;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
