package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.impl2.strategy.TableContainer;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 按表容器访问分库分表的 DAO 基类：tableContainer 按表别名和语句名给出库、表和 sql。
 */
public class BaseDaoImpl {

	protected TableContainer tableContainer;

	public void setTableContainer(TableContainer tableContainer) {
		this.tableContainer = tableContainer;
	}

	/**
	 * 按所在的表给 id 分组，每组可以用一条批量 sql 查询。id 同时用来选库和选表；小于 1 的 id 跳过，
	 * 重复的 id 只保留一个。
	 */
	protected Map<TableChannel, Set<Long>> aggregationIds(long[] ids, String alias, String sqlName) {
		Map<TableChannel, Set<Long>> result = new LinkedHashMap<TableChannel, Set<Long>>();
		if (ids == null) {
			return result;
		}
		for (long id : ids) {
			if (id < 1) {
				continue;
			}
			TableChannel channel = tableContainer.getTableChannel(alias, sqlName, id, id);
			Set<Long> sameTableIds = result.get(channel);
			if (sameTableIds == null) {
				sameTableIds = new HashSet<Long>();
				result.put(channel, sameTableIds);
			}
			sameTableIds.add(id);
		}
		return result;
	}

	/**
	 * 只保留带时间的合法 id（UuidHelper.isValidId），顺序不变；null 返回空数组。
	 */
	protected long[] getValidIds(long[] ids) {
		if (ids == null) {
			return new long[0];
		}
		long[] valid = new long[ids.length];
		int count = 0;
		for (long id : ids) {
			if (UuidHelper.isValidId(id)) {
				valid[count++] = id;
			}
		}
		if (count == ids.length) {
			return ids;
		}
		long[] result = new long[count];
		System.arraycopy(valid, 0, result, 0, count);
		return result;
	}
}
