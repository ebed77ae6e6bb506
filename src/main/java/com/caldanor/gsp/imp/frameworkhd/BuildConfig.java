package com.caldanor.gsp.imp.frameworkhd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
