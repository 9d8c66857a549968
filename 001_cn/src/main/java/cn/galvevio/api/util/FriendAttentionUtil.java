/*
 * Builds string cache keys from numeric ids plus fixed suffixes, and gates users by the last two
 * digits of their uid against a percentage taken from a group of twelve named switches. The
 * switches are created here, gathered into switches and registered by name in
 * GraphSwitchFactory.switches. Turning one on through switchOn first turns every member off.
 * getSwitchRange reads the highest enabled one, and checkUidState compares uid % 100 with it,
 * letting the whitelisted uids pass regardless. setSUFFIX_NUMBER_ENABLE marks trailing digits in a
 * shared ten-slot array.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.switching.GraphSwitch;
import cn.galvevio.api.data.switching.GraphSwitchFactory;
import cn.galvevio.api.data.switching.InternalSwitch;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.ArrayUtils;

public class FriendAttentionUtil {
    public static final int range = 7145;

    /**
     * Uids listed here pass checkUidState whatever the current range is.
     */
    public static Set<Long> uids = new HashSet<Long>();
    /**
     * Every GraphSwitchForGroup declared below, which GraphSwitchForGroup.switchOn walks to turn
     * the others off.
     */
    public static Set<InternalSwitch> switches = new HashSet<InternalSwitch>();
    private static final GraphSwitch userNewRedisCache10 = new GraphSwitchForGroup("userNewRedisCache10", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache20 = new GraphSwitchForGroup("userNewRedisCache20", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache25 = new GraphSwitchForGroup("userNewRedisCache25", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache30 = new GraphSwitchForGroup("userNewRedisCache30", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache35 = new GraphSwitchForGroup("userNewRedisCache35", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache40 = new GraphSwitchForGroup("userNewRedisCache40", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache50 = new GraphSwitchForGroup("userNewRedisCache50", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache60 = new GraphSwitchForGroup("userNewRedisCache60", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache70 = new GraphSwitchForGroup("userNewRedisCache70", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache80 = new GraphSwitchForGroup("userNewRedisCache80", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache90 = new GraphSwitchForGroup("userNewRedisCache90", new AtomicBoolean(false));
    private static final GraphSwitch userNewRedisCache100 = new GraphSwitchForGroup("userNewRedisCache100", new AtomicBoolean(false));
    /**
     * 尾号过滤
     */
    private static final boolean SUFFIX_NUMBER_ENABLE[] = { false, false, false,
    false, false, false, false, false, false, false};
    public static final String FRIEND_ULTIMATE_SUFFIX = ".fdult";
    public static final String FRIEND_ATTENTION_CACHE_SUFFIX = ".faftc";
    public static final String WEEK_FRIEND_ATTENTION_CACHE_SUFFIX = ".wfa";
    public static final String ACCOUNT_TIMELINE_MARK_CACHE_SUFFIX = ".atlm";
    /**
     * Read as milliseconds these are one day, one week (604800000) and five minutes.
     */
    public static final int ACCOUNT_TIMELINE_EXPIRE_TIME_OP_CACHE = 86400000;
    public static final int WEEK_EXPIRE_TIME_OP_CACHE = 7 * 24 * 3600000;
    public static final int TEMP_EXPIRE_TIME_OF_CACHE = 300000;
    
    public static String getCacheKey(long rawKey, String keySuffixStr) {
        // Plain concatenation, e.g. 123 and ".fdult" give "123.fdult".
        return rawKey + keySuffixStr;
    }

    static {
        // Static fields are initialised in textual order, so the switch instances already exist
        // when this block adds them.
        switches.add(userNewRedisCache10);
        switches.add(userNewRedisCache20);
        switches.add(userNewRedisCache25);
        switches.add(userNewRedisCache30);
        switches.add(userNewRedisCache35);
        switches.add(userNewRedisCache40);
        switches.add(userNewRedisCache50);
        switches.add(userNewRedisCache60);
        switches.add(userNewRedisCache70);
        switches.add(userNewRedisCache80);
        switches.add(userNewRedisCache90);
        switches.add(userNewRedisCache100);
        GraphSwitchFactory.switches.put("userNewRedisCache10", userNewRedisCache10);
        GraphSwitchFactory.switches.put("userNewRedisCache20", userNewRedisCache20);
        GraphSwitchFactory.switches.put("userNewRedisCache25", userNewRedisCache25);
        GraphSwitchFactory.switches.put("userNewRedisCache30", userNewRedisCache30);
        GraphSwitchFactory.switches.put("userNewRedisCache35", userNewRedisCache35);
        GraphSwitchFactory.switches.put("userNewRedisCache40", userNewRedisCache40);
        GraphSwitchFactory.switches.put("userNewRedisCache50", userNewRedisCache50);
        GraphSwitchFactory.switches.put("userNewRedisCache60", userNewRedisCache60);
        GraphSwitchFactory.switches.put("userNewRedisCache70", userNewRedisCache70);
        GraphSwitchFactory.switches.put("userNewRedisCache80", userNewRedisCache80);
        GraphSwitchFactory.switches.put("userNewRedisCache90", userNewRedisCache90);
        GraphSwitchFactory.switches.put("userNewRedisCache100", userNewRedisCache100);
        uids.add(1704647391l);
        uids.add(1312995017l);
        uids.add(1243233955l);
    }

    public static String[] getCacheMultiKey(long rawKeys[], String keySuffixStr) {
        String rst[] = null;
        // A null or empty input returns null rather than an empty array; otherwise keys keep the
        // input order.
        if (ArrayUtils.isNotEmpty(rawKeys)) {
            rst = new String[rawKeys.length];
            int i = 0;
            for (long rkey : rawKeys) {
                rst[i++] = getCacheKey(rkey, keySuffixStr);
            }
        }
        return rst;
    }

    public static final int getSwitchRange() {
        int switchRange = 0;
        // Checked from 100 down, so the largest enabled percentage wins; 0 means no switch is on.
        if (userNewRedisCache100.isEnabled())
            switchRange = 100;
        else if (userNewRedisCache90.isEnabled())
            switchRange = 90;
        else if (userNewRedisCache80.isEnabled())
            switchRange = 80;
        else if (userNewRedisCache70.isEnabled())
            switchRange = 70;
        else if (userNewRedisCache60.isEnabled())
            switchRange = 60;
        else if (userNewRedisCache50.isEnabled())
            switchRange = 50;
        else if (userNewRedisCache40.isEnabled())
            switchRange = 40;
        else if (userNewRedisCache35.isEnabled())
            switchRange = 35;
        else if (userNewRedisCache30.isEnabled())
            switchRange = 30;
        else if (userNewRedisCache25.isEnabled())
            switchRange = 25;
        else if (userNewRedisCache20.isEnabled())
            switchRange = 20;
        else if (userNewRedisCache10.isEnabled())
            switchRange = 10;
        return switchRange;
    };

    public static final boolean checkUidState(long uid) {
        boolean result = false;
            int range = getSwitchRange();
            long uidMod = uid % 100;
            // With range 30, uid 1234 gives 34 and fails unless whitelisted, while uid 1218 gives
            // 18 and passes; range 100 lets every non-negative uid through, and range 0 passes
            // only whitelisted ones.
            if (uidMod >= range && (uids == null || !uids.contains(uid))) {
                result = false;
            } else {
                result = true;
            }
        return result;
    }

      static class GraphSwitchForGroup extends GraphSwitch {
      public GraphSwitchForGroup(String name, AtomicBoolean alternation) {
          super(name, alternation);
      }

      @Override
      public void switchOn() {
          // Off first, then on, so after this call at most this one member of the group is enabled
          // through switchOn.
          for (InternalSwitch gs : switches) {
              gs.switchOff();
          }
          super.switchOn();
      }

  }

    public void setSUFFIX_NUMBER_ENABLE(String s) {
        try {
            // Wrapping in commas makes each digit match only as a whole list item, e.g. "1,3" sets
            // slots 1 and 3 while "13" sets none.
            s = "," + s + ",";
            for (int i = 0; i < 10; i++) {
                if (s.indexOf("," + i + ",") >= 0) {
                    // Slots are only ever set to true here, never cleared.
                    SUFFIX_NUMBER_ENABLE[i] = true;
                }
            }
        } catch (Exception e) {
            ApiLogger.error("NewGraph set SUFFIX_NUMBER(尾号)出错：" + s);
        }
        ApiLogger.error("NewGraph set SUFFIX_NUMBER(尾号):" + Arrays.toString(SUFFIX_NUMBER_ENABLE));
    }

    public void setUSE_ATTENTION_DB_READ(boolean b){
    	
    }
    
    public static void main(String[] args) {
      FriendAttentionUtil.checkUidState(18);
    }
}
