/*
 * Holds this package's push-receive permission string.
 */
package com.spark.smart;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.spark.smart.permission.MIPUSH_RECEIVE";
    }
}
