package com.ixlavan.notablenotes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
