/*
 * Choices for handling a partition failure; getDefault returns writeToOtherPartition.
 */
package com.weibo.weibus.model;

/**
 * 分区切换模式
 * 
 */

public enum PartitionFailoverMode {
	writeToOtherPartition, writeToErrorQueue, onlyLogFile;

	public static PartitionFailoverMode getDefault() {
		return writeToOtherPartition;
	}
}
