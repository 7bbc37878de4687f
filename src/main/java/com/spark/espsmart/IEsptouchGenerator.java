package com.spark.espsmart;

/**
 * Produces the guide-code and data byte tables, each as a two-dimensional array.
 */
public interface IEsptouchGenerator {
    /**
     * Get Guide-code data.
     * 得到导码
     *
     * @return byte[][]
     */
    byte[][] getGCBytes2();

    /**
     * Get the data.
     * 得到数据
     *
     * @return byte[][]
     */
    byte[][] getDCBytes2();
}
