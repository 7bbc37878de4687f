/*
 * Stand-in for the Xiaomi push service and its SDK, which can't be had here: only the members the
 * app calls. registerPush answers, a moment later as the service would, each PushMessageReceiver
 * that the app's manifest declares with command "register", result 0 and a new registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";

	public static void registerPush(final Context context, String appId, String appKey) {
		final String regId = UUID.randomUUID().toString().replace("-", "");
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER,
						Collections.singletonList(regId), 0L, null);
				try {
					ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(
							context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
					for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
						Class<?> c = Class.forName(info.name);
						if (PushMessageReceiver.class.isAssignableFrom(c)) {
							((PushMessageReceiver) c.newInstance()).onCommandResult(context, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
}
