package com.galtetix.talkingtom4;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
