package com.spark.espsmart;

/**
 * Data that can be read both as a byte array and as u8s.
 */
public interface ICodeData {
    /**
     * Get the byte content of an object through string
     * 通过字符串获取字节内容
     *
     * @return byte[]
     */
    byte[] getBytes();

    /**
     * Get u8s.
     * 获取U8s
     *
     * @return char[]
     */
    char[] getU8s();
}
