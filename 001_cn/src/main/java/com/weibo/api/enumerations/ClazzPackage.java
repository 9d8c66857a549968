/*
 * Names three API groups: basic REST data, search and location. Each has an id from 1 to 3
 * matching declaration order plus one, and a label mixing Chinese and English.
 */
package com.weibo.api.enumerations;

public enum ClazzPackage {
    BASEAPI(){
        @Override
        public int id() {
            return 1;
        }

        @Override
        public String desc() {
            return "微博基础数据接口 (Rest API)";
        }
    },
    SEARCHAPI(){
        @Override
        public int id() {
            return 2;
        }

        @Override
        public String desc() {
            return "微博搜索 API (Search API)";
        }
    },
    GEOAPI(){
        @Override
        public int id() {
            return 3;
        }

        @Override
        public String desc() {
            return "微博地理位置信息API (Location API)";
        }
    };

    /**
     * Hand-written per constant, so reordering the constants leaves ids unchanged while ordinal()
     * values change.
     */
    public abstract int id();
    public abstract String desc();
}
