package com.spark.espsmart;

import java.util.List;

/**
 * A task may be executed only once: a second call to executeForResult or executeForResults throws
 * RuntimeException. Register the listener before executing to receive each device as it connects;
 * interrupt() stops the run and isCancelled then reports it.
 */
public interface IEsptouchTask {

    /**
     * Interrupt the Esptouch Task when User tap back or close ESPTouchTask.
     * 配置过程被打断
     */
    void interrupt();

    /**
     * Check that the Esptouch task has been interrupted.
     * 是否被打断
     *
     * @return whether the task is cancelled
     */
    boolean isCancelled();

    /**
     * Register an Esptouch listener when its need changed ，
     * you can get the result of one device.
     * 设置ConnectionListener
     *
     * @param listener the Esptouch listener
     */
    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Execute the Esptouch Task and return the result when the task is finished.
     * 执行连接任务并返回结果
     *
     * @return the result of Esptouch task
     * @throws RuntimeException if the task is already be executed
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Execute the Esptouch Task and return a list of results when the task is finished.
     * 执行连接任务并返回一个结果集合
     *
     * @param expectTaskResultCount the expect result count
     * @return the list of results for Esptouch task
     * @throws RuntimeException if the task is already be executed
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;
}
