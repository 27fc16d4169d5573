package com.ixtera.face;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
