/*
 * Lists the unread-counter kinds, each carrying a string code from "1" to "5" that getType()
 * returns.
 */
package cn.galvevio.dm.constant;

public enum CounterType {
    TOTAL_IN("1"),        //收件箱未读计数
    TOTAL_OUT("2"),        //发件箱未读计数
    TOTAL_CONATCT("3"),    //主页 私信联系人未读计数
    TOTAL_WITH("4"),        //与我相关未读计数
    UNREAD_WITH("5");      //与我相关红点计数
    private String type;

    CounterType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
