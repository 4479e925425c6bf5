package com.zenbenor.cyzj.cyqq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
