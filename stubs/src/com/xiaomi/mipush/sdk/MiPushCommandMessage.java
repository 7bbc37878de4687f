/*
 * Stand-in for the Xiaomi push SDK, which is not served: only the members the app calls.
 * The answer to a command sent to the push service, such as "register".
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
	private final String command;
	private final List<String> arguments;
	private final long resultCode;
	private final String reason;

	MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
		this.command = command;
		this.arguments = arguments;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return arguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "command=" + command + ", arguments=" + arguments + ", resultCode=" + resultCode + ", reason=" + reason;
	}
}
