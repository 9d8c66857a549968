/*
 * Plain holder of two public mutable counters, both starting at zero.
 */
package cn.galvevio.dm.model;

/**
 * 私信未读数：总未读数和推送未读数。
 */
public class DMUnread {

	public long total;

	public long push;
}
