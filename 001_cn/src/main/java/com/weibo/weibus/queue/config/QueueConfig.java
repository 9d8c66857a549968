/*
 * Plain holder for queue connection settings: queue type, spare connection bounds, compression and
 * how primitives are written. Only queueType has an explicit default; the ints start at 0 and the
 * flags at false.
 */
package com.weibo.weibus.queue.config;

import com.weibo.weibus.queue.model.QueueType;

public class QueueConfig {

    //region queue
    private QueueType queueType=QueueType.getDefault(); //队列类型
    /**
     * Nothing here checks that the minimum is at most the maximum.
     */
    private int minSpareConnections; //最小连接数
    private int maxSpareConnections; //最大连接数
    private boolean compressEnable; //压缩开关
    private boolean primitiveAsString; //基础数据类型是否按照字符串写入json,然后原样写入队列
    //endregion

    public QueueType getQueueType() {
        return queueType;
    }

    public void setQueueType(QueueType queueType) {
        this.queueType = queueType;
    }

    public int getMinSpareConnections() {
        return minSpareConnections;
    }

    public void setMinSpareConnections(int minSpareConnections) {
        this.minSpareConnections = minSpareConnections;
    }

    public int getMaxSpareConnections() {
        return maxSpareConnections;
    }

    public void setMaxSpareConnections(int maxSpareConnections) {
        this.maxSpareConnections = maxSpareConnections;
    }

    public boolean isCompressEnable() {
        return compressEnable;
    }

    public void setCompressEnable(boolean compressEnable) {
        this.compressEnable = compressEnable;
    }

    public boolean isPrimitiveAsString() {
        return primitiveAsString;
    }

    public void setPrimitiveAsString(boolean primitiveAsString) {
        // When true, primitive values are written into the JSON as strings.
        this.primitiveAsString = primitiveAsString;
    }
}
