/*
 * Stand-in for the Xiaomi push SDK, which is not served: only the members the app calls.
 * A pushed message; this stand-in delivers none.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
