package com.drataro.zytk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
