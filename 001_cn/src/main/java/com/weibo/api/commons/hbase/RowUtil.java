/*
 * Converts string row keys to HBase byte arrays and back with the Bytes utility, one key or a
 * whole array at a time, and reverses a string character by character.
 */
package com.weibo.api.commons.hbase;

import org.apache.hadoop.hbase.util.Bytes;

public class RowUtil {

    /**
     * @param rowStrs
     *        key 字符串数组
     * @return key直接生成的 byte[]
     */

    public static byte[][] toRows(String[] rowStrs) {

        // The output array has the same length and order as the input, and each slot is converted
        // separately.
        int len = rowStrs.length;
        byte[][] rows = new byte[len][];
        for (int i = 0; i < len; i++) {
            byte[] row = Bytes.toBytes(rowStrs[i]);
            rows[i] = row;
        }

        return rows;
    }

    public static byte[] toRow(String rowStr) {

        byte[] row = Bytes.toBytes(rowStr);

        return row;
    }

    public static String toRowStr(byte[] row) {

        return Bytes.toString(row);
    }

    /**
     * @param str
     *        key字符串
     * @return 整个字符串反转后的结果
     */

    public static String reverse(String str) {
        return (new StringBuilder(str)).reverse().toString();
    }
}
