/*
 * Handles Xiaomi push callbacks. The three message callbacks only write a log line. A command
 * result is stored only when it is a successful "register": the registration id from the first
 * command argument is saved through xqSave under "SendPushRegIdFalg".
 */
package com.spark;

import android.content.Context;

import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
	private static final String TAG = "MiPushReceiver";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		xqLog.showLogd(TAG, "收到透传消息");
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		xqLog.showLogd(TAG, "点击了推送消息");
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		xqLog.showLogd(TAG, "收到通知信息消息");
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		xqLog.showLogd(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Takes the first argument, or null when the list is null or empty. A successful
		// registration with no arguments would therefore save null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

		if ("register".equals(command)) {
			// Result code 0 means the command succeeded. Any other code is only logged.
			if (message.getResultCode() == 0L) {
				xqLog.showLogd(TAG, "注册成功，mRegId ="+cmdArg1);
				xqSave mSave = new xqSave(context);
				mSave.saveStringData("SendPushRegIdFalg", cmdArg1);
			} else {
				xqLog.showLogd(TAG, "注册失败");
			}
		} else {
			xqLog.showLogd(TAG, "其他:" + message.getReason());
		}
	}

}
