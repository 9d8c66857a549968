/*
 * Settings for hashing messages onto queues: the key, the algorithm, the queue failover mode, and
 * optional partitioning with its count and its own failover mode. Every field except hashKey
 * starts from a default, and the class has no logic beyond getters and setters.
 */
package com.weibo.weibus.queue.config;

import com.weibo.weibus.model.HashAlg;
import com.weibo.weibus.model.PartitionFailoverMode;
import com.weibo.weibus.queue.model.QueueFailoverMode;

public class HashConfig {

    /**
     * Has no default and stays null until set.
     */
    private String hashKey; //hash的key
    private HashAlg hashAlg=HashAlg.getDefault();  //hash算法
    private QueueFailoverMode queueFailoverMode= QueueFailoverMode.getDefault(); //队列的容灾模式
    /**
     * Partitioning is off by default, with partitionCount at 1.
     */
    private boolean needPartition=false; //是否需要partition，partition用于人为的对分布式hash进行再次拆分
    private int partitionCount=1; //partition的数量
    private PartitionFailoverMode partitionFailoverMode=PartitionFailoverMode.getDefault();  //partition的容灾模式

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public HashAlg getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(HashAlg hashAlg) {
        this.hashAlg = hashAlg;
    }

    public QueueFailoverMode getQueueFailoverMode() {
        return queueFailoverMode;
    }

    public void setQueueFailoverMode(QueueFailoverMode queueFailoverMode) {
        this.queueFailoverMode = queueFailoverMode;
    }

    public boolean isNeedPartition() {
        return needPartition;
    }

    public void setNeedPartition(boolean needPartition) {
        this.needPartition = needPartition;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public void setPartitionCount(int partitionCount) {
        // No range check; the value is stored as given.
        this.partitionCount = partitionCount;
    }

    public PartitionFailoverMode getPartitionFailoverMode() {
        return partitionFailoverMode;
    }

    public void setPartitionFailoverMode(PartitionFailoverMode partitionFailoverMode) {
        this.partitionFailoverMode = partitionFailoverMode;
    }
}
