package com.spark.espsmart;

import java.util.List;

/**
 * Counterpart of IEsptouchTask with the same methods and the same rule that a second execute call
 * throws RuntimeException.
 */
public interface __IEsptouchTask {

    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant seen
     * by every implementer.
     */
    boolean DEBUG = true;

    /**
     * Interrupt the Esptouch Task when User tap back or close ESPTouchTask.
     * 中断请求
     */
    void interrupt();

    /**
     * Check that the Esptouch task has been interrupted.
     * 是否中断请求
     *
     * @return whether the task is cancelled
     */
    boolean isCancelled();

    /**
     * Register an Esptouch listener when its need changed ，
     * you can get the result of one device.
     * 设置连接结果监听
     *
     * @param eConnCompletedListener the Esptouch listener
     */
    void setEsptouchListener(IEsptouchListener eConnCompletedListener);

    /**
     * Execute the Esptouch Task and return the result when the task is finished.
     * 执行连接请求，获取本地广播数据返回返回结果
     *
     * @return the result of Esptouch task
     * @throws RuntimeException if the task is already be executed
     */
    com.spark.espsmart.IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Execute the Esptouch Task and return a list of results when the task is finished.
     * 执行连接请求，返回结果向量集合
     *
     * @return the list of results for Esptouch task
     * @throws RuntimeException if the task is already be executed
     */
    List<com.spark.espsmart.IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;
}
