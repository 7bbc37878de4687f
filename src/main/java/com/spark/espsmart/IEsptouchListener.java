package com.spark.espsmart;

/**
 * Receives one result per connected device, so it may be called several times in one task.
 */
public interface IEsptouchListener {

    /**
     * Triggered for each device once it is connected.
     * 当配置和设备之间连接后
     *
     */
    void onEsptouchResultAdded(IEsptouchResult result);
}
