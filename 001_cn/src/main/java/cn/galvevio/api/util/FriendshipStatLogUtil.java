/*
 * Formats relationship statistics log lines as "[module]=>[behaviour]=>[hallMark]" followed by
 * "=>[detail]" for each non-null detail. The overloads cover the cases with varargs details, with
 * no details and from a prebuilt FriendshipStatLogItem.
 */
package cn.galvevio.api.util;

public final class FriendshipStatLogUtil {

    private static final String                    baseFormater     = "[%s]=>[%s]=>[%s]";
    private static final String                    extFormater      = "=>[%s]";

    public static enum FriendshipStatModule {
            CACHE, DAO, SERVICE, BUSINESS, AGGREGATOR, HADES, WEB,
    }

    public static enum FriendshipHallMark {
            ADD, DEL, UPDATE, QUERY, ASSERT,
    }

    public static final String catenateStatRecord(FriendshipStatModule module, Object behaviour, FriendshipHallMark hallMark,
            Object... details) {
        if (null == module) {
            throw new NullPointerException("module must not be null");
        }
        if (null == behaviour) {
            throw new NullPointerException("behaviour must not be null");
        }
        if (null == hallMark) {
            throw new NullPointerException("hallMark must not be null");
        }
        
        final String base = String.format(baseFormater, module, behaviour, hallMark);
        StringBuilder extBuilder = null;
        // A null details array, as from an explicit null argument, is allowed and yields only the
        // base part; null elements are skipped.
        if(null != details) {
            extBuilder = new StringBuilder();
            for (Object detail : details) {
                if(null != detail) {
                    extBuilder.append(String.format(extFormater, detail));
                }
            }
        }
        
        final StringBuilder record = new StringBuilder(base.length() + ((null != extBuilder)?extBuilder.length():0));
        record.append(base);
        return (null != extBuilder)?record.append(extBuilder).toString():record.toString();
    }

    private static final Object[] PLACEHOLDER = new Object[0];
    
    public static final String catenateStatRecord(FriendshipStatModule module, Object behaviour, FriendshipHallMark hallMark) {
        // The empty array gives the same output as a null one: just the three base fields.
        return catenateStatRecord(module, behaviour, hallMark, PLACEHOLDER);
    }
    
    public static final String catenateStatRecord(FriendshipStatLogItem record) {
        // A null record gives the text "null"; otherwise the item's own toString.
        return String.valueOf(record);
    }
}
