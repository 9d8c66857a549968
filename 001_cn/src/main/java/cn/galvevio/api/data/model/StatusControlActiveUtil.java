/*
 * Keeps a set of on/off switches in one 64-bit long, one bit per ActiveType, where the type's
 * position number is the bit index. markActiveFlag sets that bit, unmarkActiveFlag clears it and
 * checkActiveFlag tests it. None of them change the caller's value, so the caller must store the
 * long that mark and unmark return. main marks three types, then clears them one at a time,
 * printing the value and all three checks after each step.
 */
package cn.galvevio.api.data.model;

public class StatusControlActiveUtil {

    /**
     * Each position is used directly as a shift count on a long, and Java uses only the low six
     * bits of that count. Positions must therefore stay within 0..63; a position of 64 would land
     * on the same bit as 0. test63 sits at 62.
     */
    public enum ActiveType {
        FeedUnreadAdvance(0),
        test1(1),
        test2(2),
        FeedUnreadAdvanceDisable(3),
        test63(62);

        private int position;

        ActiveType(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Enum constants are shared across the whole JVM, so changing a position moves that type's
         * bit for every caller. Flags stored before the change would then be read at the wrong
         * bit.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Scans values() in declaration order and returns null when no constant has that position;
         * for example, getType(5) gives null.
         */
        public static ActiveType getType(int activePosition) {
            for (ActiveType type : values()) {
                if (type.position == activePosition) {
                    return type;
                }
            }

            return null;
        }

        /**
         * The result has the same length and order as the input, and any unknown position leaves a
         * null entry at its index.
         */
        public static ActiveType[] getTypes(int[] activePositions) {
            ActiveType[] types = new ActiveType[activePositions.length];
            for (int i=0; i<activePositions.length; i++) {
                types[i] = getType(activePositions[i]);
            }
            return types;
        }
    }

    /**
     * mark active to activeFlag on specified position
     */
    public static long markActiveFlag(long activeFlag, ActiveType activeType) {
        // ORs in a single bit; for example, a flag of 0 with test1 (position 1) gives 0 | 2 = 2.
        // Marking an already set bit leaves the value unchanged.
        return activeFlag | (1L << activeType.getPosition());
    }

    /**
     * clear the bit of activeFlag on specified position
     */
    public static long unmarkActiveFlag(long activeFlag, ActiveType activeType) {
        // Clears one bit by splitting the flag around it. Shifting right then left by position+1
        // keeps only the bits above position. Masking with (1 << position) - 1 keeps only the bits
        // below it, and ORing the two parts drops the bit itself. Example with position 1 and flag
        // 7 (binary 111): left = 7 >>> 2 << 2 = 4, right = 7 & 1 = 1, result 5 (binary 101).
        int position = activeType.getPosition();

        //save left bit
        long left = activeFlag >>> (position + 1) << (position + 1);

        //get all remain bit
        long right = activeFlag & ((1L << position) - 1);

        //concat left & right
        return left | right;
    }

    /**
     * Compares with zero instead of testing for a positive value, so a bit at position 63, the
     * sign bit, would still read as set.
     */
    public static boolean checkActiveFlag(long activeFlag, ActiveType activeType) {
        return (activeFlag & (1L << activeType.getPosition())) != 0;
    }

    public static void main(String[] args) {

        long activeFlag = 0L;
        activeFlag = markActiveFlag(activeFlag, ActiveType.FeedUnreadAdvance);
        activeFlag = markActiveFlag(activeFlag, ActiveType.test1);
        activeFlag = markActiveFlag(activeFlag, ActiveType.test63);

        // After the three marks this prints 1 + 2 + 2^62 = 4611686018427387907. Each unmark below
        // then removes one of those terms.
        System.out.println(activeFlag);
        System.out.println(checkActiveFlag(activeFlag, ActiveType.FeedUnreadAdvance));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test1));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test63));

        activeFlag = unmarkActiveFlag(activeFlag, ActiveType.FeedUnreadAdvance);
        System.out.println(activeFlag);
        System.out.println(checkActiveFlag(activeFlag, ActiveType.FeedUnreadAdvance));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test1));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test63));

        activeFlag = unmarkActiveFlag(activeFlag, ActiveType.test1);
        System.out.println(activeFlag);
        System.out.println(checkActiveFlag(activeFlag, ActiveType.FeedUnreadAdvance));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test1));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test63));

        activeFlag = unmarkActiveFlag(activeFlag, ActiveType.test63);
        System.out.println(activeFlag);
        System.out.println(checkActiveFlag(activeFlag, ActiveType.FeedUnreadAdvance));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test1));
        System.out.println(checkActiveFlag(activeFlag, ActiveType.test63));
    }

}
