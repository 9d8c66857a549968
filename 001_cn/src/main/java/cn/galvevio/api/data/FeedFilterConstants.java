/*
 * Result codes and a short-valued feed/apps type shared by the feed filter code.
 */
package cn.galvevio.api.data;

public class FeedFilterConstants {

    public final static int CODE_SUCCESS = 1;
    public final static int CODE_ERROR = 0;
    /**
     * CODE_ERROR_TOP_LIMITED and CODE_ERROR_APP_HAS_NOT_FILTERED both equal -1, so only the
     * calling context tells them apart.
     */
    public final static int CODE_ERROR_TOP_LIMITED = -1;
    public final static int CODE_ERROR_HAS_FILTERED = -2;

    public final static int CODE_ERROR_APP_HAS_NOT_FILTERED = -1;

    public enum Type {
        FEED((short) 0), APPS((short) 1);
        private short value;

        Type(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }

        public void setValue(short value) {
            this.value = value;
        }
    }

}
