/*
 * The three MySQL operation kinds: insert, update and delete.
 */
package com.weibo.weibus.sequence.model;

public enum MysqlAction {
	insert, update, delete;
}
