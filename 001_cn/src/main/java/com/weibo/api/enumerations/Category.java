/*
 * Enumerates interface categories; each constant overrides id() and desc() to give a numeric id
 * and a display label. Ids 1 through 20 follow declaration order, so for those constants id equals
 * ordinal() plus one. OTHER breaks this rule with ordinal 20 but id 99, so code must use id()
 * rather than ordinal() when it needs the numeric category.
 */
package com.weibo.api.enumerations;

public enum Category {

    /**
     * Ids start at 1, not 0, so TIMELINE's id 1 differs from its ordinal 0.
     */
    TIMELINE() {
        @Override
        public int id() {
            return 1;
        }

        @Override
        public String desc() {
            return "获取下行数据集(timeline)接口";
        }
    },
    STATUS_ACCESS() {
        @Override
        public int id() {
            return 2;
        }

        @Override
        public String desc() {
            return "微博访问接口";
        }
    },
    USER() {
        @Override
        public int id() {
            return 3;
        }

        @Override
        public String desc() {
            return "用户接口";
        }
    },
    DIRECT_MSG() {
        @Override
        public int id() {
            return 4;
        }

        @Override
        public String desc() {
            return "私信接口";
        }
    },
    ATTENTIONS() {
        @Override
        public int id() {
            return 5;
        }

        @Override
        public String desc() {
            return "关注接口";
        }
    },
    SOCIAL_GRAPH() {
        @Override
        public int id() {
            return 6;
        }

        @Override
        public String desc() {
            // The label mixes an English term with Chinese text, as OAUTH's does.
            return "Social Graph接口";
        }
    },
    PRIVACY() {
        @Override
        public int id() {
            return 7;
        }

        @Override
        public String desc() {
            return "隐私接口";
        }
    },
    BLOCKS() {
        @Override
        public int id() {
            return 8;
        }

        @Override
        public String desc() {
            return "黑名单接口";
        }
    },
    TAGS() {
        @Override
        public int id() {
            return 9;
        }

        @Override
        public String desc() {
            return "用户标签接口";
        }
    },
    ACCOUNT() {
        @Override
        public int id() {
            return 10;
        }

        @Override
        public String desc() {
            return "帐号接口";
        }
    },
    FAVORITES() {
        @Override
        public int id() {
            return 11;
        }

        @Override
        public String desc() {
            return "收藏接口";
        }
    },
    OAUTH() {
        @Override
        public int id() {
            return 12;
        }

        @Override
        public String desc() {
            return "OAuth接口";
        }
    },
    SEARCH() {
        @Override
        public int id() {
            return 13;
        }

        @Override
        public String desc() {
            return "搜索接口";
        }
    },
    LIST() {
        @Override
        public int id() {
            return 14;
        }

        @Override
        public String desc() {
            return "关注分组接口";
        }
    },
    FRIENDSHIP() {
        @Override
        public int id() {
            return 15;
        }

        @Override
        public String desc() {
            return "关系接口";
        }
    },
    TRENDS() {
        @Override
        public int id() {
            return 16;
        }

        @Override
        public String desc() {
            return "话题接口";
        }
    },
    SUGGESTIONS() {
        @Override
        public int id() {
            return 17;
        }

        @Override
        public String desc() {
            return "推荐接口";
        }
    },
    COMMONSERVICE() {
        @Override
        public int id() {
            return 18;
        }

        @Override
        public String desc() {
            return "公共服务接口";
        }
    },
    /**
     * The only constant whose label contains no Chinese text, just the lowercase word itself.
     */
    ACTIVITY() {
        @Override
        public int id() {
            return 19;
        }

        @Override
        public String desc() {
            return "activity";
        }
    },
    /**
     * Highest of the consecutive ids; any constant placed before OTHER needs its own distinct id,
     * such as 21.
     */
    COUNTER() {
        @Override
        public int id() {
            return 20;
        }

        @Override
        public String desc() {
            return "计数接口";
        }
    },
    /**
     * Catch-all category with id 99; ids 21 to 98 belong to no constant.
     */
    OTHER() {
        @Override
        public int id() {
            return 99;
        }

        @Override
        public String desc() {
            return "未分类";
        }
    };

    /**
     * Ids are hand-written in each constant, so nothing enforces uniqueness; a duplicate id would
     * go unnoticed here.
     */
    public abstract int id();

    /**
     * Returns a fixed label per constant; the enum has no reverse lookup from id or label to
     * constant, so callers must scan values() for that.
     */
    public abstract String desc();
}
