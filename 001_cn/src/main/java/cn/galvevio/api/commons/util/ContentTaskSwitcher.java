/*
 * Packs on/off flags for content-related tasks into one long, each constant owning the bit given
 * by its pos, 0 through 10. The instance methods test, set or clear that bit and return a new mask
 * without keeping any state, so callers pass the mask through successive calls. The static batch
 * methods fold an array of constants or SwitcherMark pairs over a starting mask the same way, and
 * getAllEnableMark and getSwitcherByPos convert between constants, positions and the full mask.
 */
package cn.galvevio.api.commons.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 内容关联所操作的开关
 */
public enum ContentTaskSwitcher {
    // 载入当前的对象
    loadCurrentObject(0),
    // 更新微博来源平台、来源用户、来源toid
    updatePostSource(1),
    // 更新微博的转发、回复等数据
    updateContentCount(2),
    updateContentSource(3),
    updateContentAuthor(4),
    updateUserSession(5),
    // 更新用户对应的备注（仅用户）
    updateUserRemark(6),
    // 更新用户对应的计数器
    updateUserCounter(7),
    // 更新用户在线状态
    updateUserOnlineStatus(8),
    // 获取用户最新的微博
    loadUserLatestStatus(9),
    // 获取用户最新的微博ID
    loadUserLatestStatusId(10);
    
    /**
     * Bit index in the mask; the values stay below 31, so the int shift 1 << pos is a positive bit
     * that widens to long unchanged.
     */
    int pos;
    
    private ContentTaskSwitcher(int pos) {
        this.pos = pos;
    }
    
    /**
     * 是否已经激活
     * @param swValue 当前开关二进制掩码
     * @return 是否已经激活
     */
    public boolean isEnable(long swValue) {
        // Example: mask 1983 has bit 6 clear, so updateUserRemark reports false while
        // updateContentAuthor (bit 4) reports true.
        return ((swValue >> pos) & 1) == 1;
    }
    
    /**
     * 激活该开关
     */
    public long markEnable(long swValue) {
        // Setting a bit that is already set leaves the mask as it was, e.g. 2047 stays 2047.
        return (swValue | (1 << pos));
    }
    
    public long markDisable(long swValue) {
        // Clears only this bit: 2047 with updateUserRemark (pos 6) becomes 2047 - 64 = 1983.
        return (swValue & (~(1 << pos)));
    }
    /**
     * 批量操作
     */
    public static long batchEnable(ContentTaskSwitcher[] swarr, long swValue) {
        // A null array returns the mask unchanged; a null element throws NullPointerException.
        if (swarr != null) {
            for (ContentTaskSwitcher sw : swarr) {
                swValue = sw.markEnable(swValue);
            }
        }
        return swValue;
    }
    
    public static long batchDisable(ContentTaskSwitcher[] swarr, long swValue) {
        if (swarr != null) {
            for (ContentTaskSwitcher sw : swarr) {
                swValue = sw.markDisable(swValue);
            }
        }
        return swValue;
    }
    
    /**
     * Marks apply in array order, so a later mark for the same constant overrides an earlier one.
     */
    public static long batchByBoolean(SwitcherMark[] swmarks, long swValue) {
        if (swmarks != null) {
            for (SwitcherMark swm : swmarks) {
                swValue = swm.getSw().markByBoolean(swValue, swm.isEnable());
            }
        }
        return swValue;
    }
    
    public long markByBoolean(long swValue, boolean bool) {
        if (bool) {
            return markEnable(swValue);
        } else {
            return markDisable(swValue);
        }
    }
    
    /**
     * With the eleven constants at positions 0 to 10 this yields 2047, that is 2^11 - 1.
     */
    public static long getAllEnableMark() {
        long mark = 0;
        for (ContentTaskSwitcher sw : ContentTaskSwitcher.values()) {
            mark = sw.markEnable(mark);
        }
        return mark;
    }
    
    /**
     * Returns matches in declaration order and ignores positions with no constant, e.g. {5, 2, 42}
     * gives updateContentCount then updateUserSession; a null set throws NullPointerException.
     */
    public static ContentTaskSwitcher[] getSwitcherByPos(Set<Integer> args) {
        List<ContentTaskSwitcher> rst = new ArrayList<ContentTaskSwitcher>();
        for(ContentTaskSwitcher sw: ContentTaskSwitcher.values()) {
            if (args.contains(sw.pos)) {
                rst.add(sw);
            }
        }
        return rst.toArray(new ContentTaskSwitcher[rst.size()]);
    }
    
    /**
     * Pairs a constant with the wanted state for batchByBoolean; being a non-static inner class of
     * the enum, it needs an enclosing constant to construct, e.g.
     * ContentTaskSwitcher.loadCurrentObject.new SwitcherMark(updateUserRemark, false).
     */
    public class SwitcherMark {
        private ContentTaskSwitcher sw;
        private boolean enable;
        
        public SwitcherMark(ContentTaskSwitcher sw, boolean enable) {
            this.sw = sw;
            this.enable = enable;
        }

        public ContentTaskSwitcher getSw() {
            return sw;
        }

        public void setSw(ContentTaskSwitcher sw) {
            this.sw = sw;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
    
    /**
     * Demo: prints 1983 after clearing updateUserRemark from the full mask, then enables each
     * constant in turn up to 2047 and disables them back to 0, printing every flag per step with a
     * two-second pause; the asserts run only with assertions enabled.
     */
    public static void main(String[] args) throws InterruptedException {
        long src = ContentTaskSwitcher.getAllEnableMark();
        src = ContentTaskSwitcher.updateContentAuthor.markByBoolean(src, true);
        src = ContentTaskSwitcher.updateUserRemark.markByBoolean(src, false);
        System.out.println("hello" + src);
        System.out.println(ContentTaskSwitcher.updateContentAuthor.isEnable(src));
        long mark = 0;
        int len = ContentTaskSwitcher.values().length;
        for(int idx = 0; idx < len; idx++) {
            ContentTaskSwitcher sw = ContentTaskSwitcher.values()[idx];
            mark = sw.markEnable(mark);
            for (ContentTaskSwitcher sw1 : ContentTaskSwitcher.values()) {
                boolean match = false;
                if (sw1.equals(sw)) {
                    match = true;
                    assert sw1.isEnable(mark);
                }
                System.out.println("idx : " + idx + ", mark : " + mark + " , "
                        + sw1.name() + (match ? "*" : "") + " : "
                        + sw1.isEnable(mark));
            }
            Thread.sleep(2000);
        }
        
        for(int idx = 0; idx < len; idx++) {
            ContentTaskSwitcher sw = ContentTaskSwitcher.values()[idx];
            mark = sw.markDisable(mark);
            for (ContentTaskSwitcher sw1 : ContentTaskSwitcher.values()) {
                boolean match = false;
                if (sw1.equals(sw)) {
                    match = true;
                    assert !sw1.isEnable(mark);
                }
                System.out.println("idx : " + idx + ", mark : " + mark + " , "
                        + sw1.name() + (match ? "*" : "") + " : "
                        + sw1.isEnable(mark));
            }
            Thread.sleep(2000);
        }
    }
}
