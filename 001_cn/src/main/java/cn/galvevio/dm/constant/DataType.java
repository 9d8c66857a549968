package cn.galvevio.dm.constant;

/**
 * 数据类型：收件箱、发件箱、与我相关、联系人
 */
public enum DataType {
    /**
     * Used as names only; no code is stored with the constants, so the ordinal is the only order.
     */
    IN,             //收件箱
    OUT,            //发件箱
    WITH,           //与我相关
    CONTACT,        //联系人
    PUBLIC        //观点和留言
}
