package cn.galvevio.dm.model;

/**
 * 读取私信未读数时的参数。
 */
public class DMUnreadParameter {
}
