/*
 * Lists groups of public figures and interest areas, each constant overriding desc() with a fixed
 * Chinese label. Unlike Category there is no numeric id, so only name() and ordinal() identify a
 * constant.
 */
package com.weibo.api.enumerations;

public enum CategoryEnum {

    ENT() {
        @Override
        public String desc() {
            return "影视名星";
        }
    }, HK_FAMOUS () {
        @Override
        public String desc() {
            return "港台名人";
        }
    }, MODEL () {
        @Override
        public String desc() {
            return "模特";
        }
    }, COOKING () {
        @Override
        public String desc() {
            return "美食&健康";
        }
    }, SPORTS () {
        @Override
        public String desc() {
            return "体育名人";
        }
    }, FINANCE () {
        @Override
        public String desc() {
            return "商界名人";
        }
    }, TECH () {
        @Override
        public String desc() {
            return "IT互联网";
        }
    }, SINGER () {
        @Override
        public String desc() {
            return "歌手";
        }
    }, WRITER () {
        @Override
        public String desc() {
            return "作家";
        }
    }, MODERATOR () {
        @Override
        public String desc() {
            return "主持人";
        }
    }, MEDIUM () {
        @Override
        public String desc() {
            return "媒体总编";
        }
    }, STOCKPLAYER () {
        @Override
        public String desc() {
            return "炒股高手";
        }
    }, DEFAULT () {
        @Override
        public String desc() {
            return "人气关注";
        }
    };

    /**
     * Abstract, so every constant must override it; there is no shared default label.
     */
    public abstract String desc();
}
