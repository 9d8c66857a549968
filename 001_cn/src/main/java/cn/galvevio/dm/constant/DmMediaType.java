/*
 * Message body media types with int codes read through value(): 0 for text, 1 for picture and 2
 * for article.
 */
package cn.galvevio.dm.constant;

/**
 * 消息正文媒体类型
 */
public enum DmMediaType {
    /**
     * 文本消息
     */
    TEXT(0),
    /**
     * 图片消息
     */
    PICTURE(1),
    /**
     * 文章消息
     */
    ARTICLE(2);

    private int value;

    DmMediaType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
