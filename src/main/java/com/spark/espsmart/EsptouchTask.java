/*
 * Public wrapper that passes every call straight to a __EsptouchTask built from the SSID, BSSID
 * and password. It keeps no state of its own, so interrupt and isCancelled reflect the inner task.
 */
package com.spark.espsmart;

import android.content.Context;

import java.util.List;

/**
 * 对外的ESP-Touch任务，工作由__EsptouchTask完成。SSID总是随数据发送，所以隐藏的SSID不需另作处理。
 */
public class EsptouchTask implements IEsptouchTask {

	private final __EsptouchTask _mEsptouchTask;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		// The inner task encodes SSID and password as UTF-8, parses the BSSID text and reads the
		// target address from system properties here.
		_mEsptouchTask = new __EsptouchTask(apSsid, apBssid, apPassword);
	}

	@Override
	public void interrupt() {
		_mEsptouchTask.interrupt();
	}

	@Override
	public boolean isCancelled() {
		return _mEsptouchTask.isCancelled();
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		_mEsptouchTask.setEsptouchListener(listener);
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		// Blocks the calling thread until the run ends; a second execute call on the same task
		// throws.
		return _mEsptouchTask.executeForResult();
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
		return _mEsptouchTask.executeForResults(expectTaskResultCount);
	}
}
