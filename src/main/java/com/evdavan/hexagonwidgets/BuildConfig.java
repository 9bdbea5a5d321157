package com.evdavan.hexagonwidgets;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
