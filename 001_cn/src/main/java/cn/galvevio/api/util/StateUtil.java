/*
 * Defines the State enum, pairing each constant with a fixed byte code. getValue reads a
 * constant's code and parseByValue turns a code back into its constant. The two directions are
 * written separately, so the constructor arguments and the switch cases must list the same codes;
 * a new state needs both.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * 功能： 维护了一个 状态state列表。
 * 1.提供转换函数，返回状态对应的数值。
 * 2.提供转换函数，数值对应的状态。
 * 
 * 
 */
public class StateUtil {
    /**
     * StateUtil 状态
     */
    public enum State {
        /**
         * Codes are unique; -1 and 98 sit outside the 0 to 14 run used by the rest.
         */
        state_kill((byte) -1), 
        state_open((byte) 98),
        state_unchecked((byte) 0),  
        state_checked((byte) 1),
        state_no_search((byte) 2),
        state_self((byte) 3), 
        state_first_check((byte) 4), 
        state_del((byte) 5),
        state_del_re((byte) 6),
        state_self_del((byte) 7),
        state_black_del((byte) 8),
        state_root_del((byte) 9),
        state_del_single((byte) 10),
        state_auto_self((byte) 11),
        state_auto_no_search((byte) 12),
        state_no_feed((byte) 13),
        state_auto_no_feed((byte) 14);
        
        private byte value;

        private State(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Example: (byte) 98 gives state_open, while (byte) 15 logs an error and returns null, so
         * callers must handle null.
         */
        public static State parseByValue(byte value) {
            switch (value) {
                case -1 :
                    return State.state_kill;
                case 98:
                    return State.state_open;
                case 0:
                    return State.state_unchecked;
                case 1:
                    return State.state_checked;
                case 2:
                    return State.state_no_search;
                case 3:
                    return State.state_self;
                case 4:
                    return State.state_first_check;
                case 5:
                    return State.state_del;
                case 6:                
                    return State.state_del_re;
                case 7:
                    return State.state_self_del;
                case 8:
                    return State.state_black_del; 
                case 9:
                    return State.state_root_del;
                case 10:
                    return State.state_del_single;
                case 11:
                    return State.state_auto_self;
                case 12:
                    return State.state_auto_no_search;                
                case 13:
                    return State.state_no_feed;
                case 14:
                    return State.state_auto_no_feed;
                default:
                    ApiLogger.error(new StringBuilder(16).append("Error: unknown state:").append(value));
            }
            return null;
        }
    }
}
