package com.spark.espsmart;

import java.net.InetAddress;

/**
 * Outcome of one task run. Cancellation and success are reported by separate flags, so check each
 * on its own rather than inferring one from the other.
 */
public interface IEsptouchResult {

    /**
     * Check that the Esptouch task has been stopped.
     * 判断是否停止
     *
     * @return whether the task is cancelled
     */
    boolean isCancelled();

    /**
     * Check that the Esptouch task is suc
     * 判断是否成功
     *
     * @return whether the Esptouch task is suc
     */
    boolean isSuc();

    /**
     * Get the device's Bssid.
     * 获取设备连接的WiFi的BSSId
     *
     * @return the device's Bssid
     */
    String getBssid();

    /**
     * Get the device's InetAddress.
     * 获得设备总分地址
     *
     * @return the device's InetAddress
     */
    InetAddress getInetAddress();
}
