/*
 * Builds an int bitmask of content features of a status, one bit per MBLOG_FILTER_MASK constant.
 * getFilter tests the picture id, short-link prefixes in the text, a retweet, mentions and two
 * flag features. For a retweet it also ORs in the retweeted status's own bits through getRtFilter,
 * so one mask covers both. main assembles a sample retweet and prints its mask.
 */
package cn.galvevio.api.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.FirehoseMessage;
import cn.galvevio.api.data.model.StatusFlagUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MblogFilter {
    /**
     * Links are found by plain substring search for these prefixes anywhere in the text.
     */
    private static final String SHORT_URL_STR = "http://t.cn/";
    private static final String SHORT_URL_STR2 = "http://sinaurl/";

    /**
     * Each constant holds a distinct single bit, so masks combine with | and are tested with &.
     */
    public enum MBLOG_FILTER_MASK {
        /**
         * 图片
         */
        MBLOG_HAS_PIC(0x01),
        /**
         * 网页
         */
        MBLOG_HAS_LINK(0x02),
        /**
         * 含被转发微博
         */
        MBLOG_HAS_RET(0x04),
        /**
         * 有@
         */
        MBLOG_HAS_AT(0x08),
        /**
         * 视频链接
         */
        MBLOG_HAS_VIDEO(0x10),
        /**
         * 音乐链接
         */
        MBLOG_HAS_MUSIC(0x20);

        private int option;

        public int getOption() {
            return option;
        }

        /**
         * Enum constants are shared across the whole JVM, so a change here alters that bit for
         * every caller.
         */
        public void setOption(int option) {
            this.option = option;
        }

        private MBLOG_FILTER_MASK(int option) {
            this.option = option;
        }
    }

    /**
     * 计算微博过滤标志
     * 
     * @param status
     * @return
     */
    public static int getFilter(Status status) {
        int filter = 0;
        // An empty picid counts as no picture.
        if (status.picid != null && !"".equals(status.picid)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_PIC.getOption();
        }

        // status.text is read without a null check, so it must be set before calling.
        if (status.text.contains(SHORT_URL_STR) || status.text.contains(SHORT_URL_STR2)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_LINK.getOption();
        }

        // Only one level is merged: getRtFilter neither looks at the retweet's own rt nor sets
        // MBLOG_HAS_RET.
        if (status.rt != null) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_RET.getOption();
            filter =getRtFilter(filter, status.rt);
        }

        if (status.mentions != null && status.mentions.size() > 0) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_AT.getOption();
        }

        // 16 and 32 are the feature numbers that main marks through StatusFlagUtil.markFeature for
        // video and music.
        if (StatusFlagUtil.checkFeature(status.flag, 16)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_VIDEO.getOption();
        }

        if (StatusFlagUtil.checkFeature(status.flag, 32)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_MUSIC.getOption();
        }

        return filter;
    }
    
    /**
     * 计算被转发微博的过滤标志,合并到filter中
     * 
     * @param filter
     * @param status
     * @return
     */
    public static int getRtFilter(int filter,Status status) {
        if (status.picid != null && !"".equals(status.picid)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_PIC.getOption();
        }

        if (status.text.contains(SHORT_URL_STR) || status.text.contains(SHORT_URL_STR2)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_LINK.getOption();
        }

        if (status.mentions != null && status.mentions.size() > 0) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_AT.getOption();
        }

        if (StatusFlagUtil.checkFeature(status.flag, 16)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_VIDEO.getOption();
        }

        if (StatusFlagUtil.checkFeature(status.flag, 32)) {
            filter |= MBLOG_FILTER_MASK.MBLOG_HAS_MUSIC.getOption();
        }

        return filter;
    }


    public static void main(String[] args) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(format.format(new Date()));
        Status st1 = new Status();
        st1.id = 1;
        st1.mid = "1";
        st1.ip = "1.1.1.1";
        st1.text = "testhttp://t.cn/hnfkh";
        st1.picid = "a";
        st1.flag = 1;
        SinaUser user = new SinaUser();
        user.id = 1;
        user.level = 11;
        user.user_type = 3;
        st1.author = user;
        st1.state = 3;
        List<Long> mentions = new ArrayList<Long>();
        mentions.add((long)111);
        st1.mentions = mentions;
        // 音乐
        st1.flag = StatusFlagUtil.markFeature(0, 32);
        // 视频
        st1.flag = StatusFlagUtil.markFeature(st1.flag, 16);

        FirehoseMessage message = new FirehoseMessage();

        Status st2 = new Status();
        st2.id = 1;
        st2.mid = "1";
        st2.ip = "1.1.1.1";
        st2.text = "test";
        SinaUser user1 = new SinaUser();
        user1.id = 1;
        user1.level = 11;
        user1.user_type = 3;
        st2.author = user1;
        st2.state = 3;
        st2.rt = st1;
        // st2 retweets st1, whose picture, t.cn link, one mention and both marked features give
        // 1|2|8|16|32; with the retweet bit 4 every bit is set, so 63 is printed if checkFeature
        // reports what markFeature set.
        System.out.println(getFilter(st2));
    }

}
