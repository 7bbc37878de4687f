package com.spark.smart;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
