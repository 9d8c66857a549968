package cn.galvevio.api.data.dao.helper;

public final class DaoStrategyConfigFactory {

	/**
	 * @param split
	 *            具体策略是否分库分表
	 * @param prefixedDBName
	 *            如果为true，那么在SQL拼装的时候会在表名前加上数据库名称
	 * @param differentiateSplit
	 *            如果为true并且prefixedDBName也为true，那么会区分分到了哪个库，否则不进行区分
	 * @param dbCount
	 *            分库的数量
	 * @param tableCount
	 *            分表的数量
	 * @return DaoStrategyConfig实例
	 */
	public static DaoStrategyConfig newDaoStrategyConfig(boolean split,
			boolean prefixedDBName, boolean differentiateSplit, int dbCount,
			int tableCount) {
		// Only passes the values through to the builder; any range or consistency checks on
		// dbCount and tableCount live in DaoStrategyConfig.Builder, not here.
		return new DaoStrategyConfig.Builder().split(split)
				.prefixedDBName(prefixedDBName)
				.differentiateSplit(differentiateSplit).dbCount(dbCount)
				.tableCount(tableCount).build();
	}
}
