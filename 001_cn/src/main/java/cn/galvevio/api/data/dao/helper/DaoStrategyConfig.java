/*
 * An immutable set of sharding options that can be built only through its nested Builder: whether
 * to split, whether and how to prefix the database name, and the database and table counts. The
 * setters store values without any checks. build runs checkState once on the final combination, so
 * the order of setter calls does not matter, and then copies the fields into the config. The
 * toString text is composed once in the constructor from the final fields.
 */
package cn.galvevio.api.data.dao.helper;

/**
 * 关注关系表数据访问DAO类的构造选项类，从中可以知晓DAO最终是如何构造而来
 * 
 * 
 */
public class DaoStrategyConfig {
    /**
     * 是否需要分库分表
     */
    private final boolean split;
    /**
     * 是否需要在表名前自动添加数据库名称作为前缀
     */
    private final boolean prefixedDBName;
    /**
     * 配置<code>prefixedDBName</code>时是否需要区分不同的split
     */
    private final boolean differentiateSplit;
    /**
     * 有几个逻辑数据库
     * 由于多个逻辑数据库也可能在一个物理库里,所以不能用真实
     * 数据库的数量代替
     */
    private final int dbCount;
    /**
     * 每个库中的表数
     */
    private final int tableCount;
    
    private final String toString;
    
    public static class Builder implements cn.galvevio.api.data.dao.helper.Builder<DaoStrategyConfig> {
        
        private boolean split;
        private boolean prefixedDBName;
        private boolean differentiateSplit;
        private int dbCount;
        private int tableCount;
        
        /**
         * The defaults are an unsplit single database with one table and the database name
         * prefixed, and they pass checkState unchanged.
         */
        public Builder() {
            this.split = false;
            this.prefixedDBName = true;
            this.differentiateSplit = false;
            this.dbCount = 1;
            this.tableCount = 1;
        }
        
        public Builder split(boolean val) {
            this.split = val;
            return this;
        }
        
        public Builder prefixedDBName(boolean val) {
            this.prefixedDBName = val;
            return this;
        }
        
        public Builder differentiateSplit(boolean val) {
            this.differentiateSplit = val;
            return this;
        }
        
        public Builder dbCount(int val) {
            this.dbCount = val;
            return this;
        }
        
        public Builder tableCount(int val) {
            this.tableCount = val;
            return this;
        }
        
        @Override
        public DaoStrategyConfig build() throws IllegalStateException {
            this.checkState();
            return new DaoStrategyConfig(this);
        }
        
        private void checkState() throws IllegalStateException {
            if (this.dbCount < 1) {
                throw new IllegalStateException("dbCount must not be less than 1");
            }
            if (this.tableCount < 1) {
                throw new IllegalStateException("tableCount must not be less than 1");
            }
            // Splitting needs at least 2 tables, e.g. split(true) with the default tableCount of 1
            // fails at build.
            if (this.split && this.tableCount <= 1) {
                throw new IllegalStateException("tableCount must not be less than or equal to 1 when split has been made true");
            }
            // Together the three clauses throw exactly when differentiateSplit is true and either
            // split or prefixedDBName is false, e.g. differentiateSplit(true) alone fails because
            // split defaults to false.
            if ((!this.prefixedDBName && this.differentiateSplit)
                    || (this.prefixedDBName && this.differentiateSplit && !this.split)
                    || (!this.split && this.differentiateSplit)) {
                throw new IllegalStateException("differentiateSplit can be set true if and only if split and prefixedDBName have been both set true");
            }
        }
        
    }
    
    /**
     * Reachable only from Builder.build, so every instance has passed checkState.
     */
    private DaoStrategyConfig(Builder builder) {
        this.split = builder.split;
        this.prefixedDBName = builder.prefixedDBName;
        this.differentiateSplit = builder.differentiateSplit;
        this.dbCount = builder.dbCount;
        this.tableCount = builder.tableCount;
        
        StringBuilder string = new StringBuilder(128);
        
        string.append(this.getClass().getSimpleName());
        string.append("[");
        string.append("@Property(split=").append(this.split).append("),");
        string.append("@Property(prefixedDBName=").append(this.prefixedDBName).append("),");
        string.append("@Property(differentiateSplit=").append(this.differentiateSplit).append("),");
        string.append("@Property(dbCount=").append(this.dbCount).append("),");
        string.append("@Property(tableCount=").append(this.tableCount).append(")");
        string.append("]");
        this.toString = string.toString();
    }
    
    public boolean isSplit() {
        return this.split;
    }
    
    public boolean isPrefixedDBName() {
        return this.prefixedDBName;
    }
    
    public boolean isDifferentiateSplit() {
        return this.differentiateSplit;
    }
    
    public int getDbCount() {
        return this.dbCount;
    }
    
    public int getTableCount() {
        return this.tableCount;
    }
    
    @Override
    public String toString() {
        
        return this.toString;
    }
    
}
