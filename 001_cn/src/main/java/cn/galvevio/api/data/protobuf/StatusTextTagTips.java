package cn.galvevio.api.data.protobuf;

/**
 * 微博正文标签的一条提示（StatusTextTagTipsService 按微博 id 读写的元素）。
 */
public class StatusTextTagTips {
}
