package cn.galvevio.dm.dao;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.util.List;
import java.util.Map;

/**
 * 分库分表策略
 * 
 */
public interface ShareStrategy {
	/**
	 * 根据id计算库名
	 * 
	 * @param id
	 * @return 返回库名
	 */
	public String getDBName(long id);

	/**
	 * 根据id计算表后缀
	 * 
	 * @param id
	 * @return 返回表后缀
	 */
	public String getTableSuffix(long id);

	/**
	 * 根据id获取JT对象, 会自切换到id所在的idx库jt
	 * 
	 * @param id
	 * @return 返回idx JT
	 */
	public JdbcTemplate getIdxJdbcTemplate(long id);

	/**
	 * 根据库名获取JT对象
	 * 
	 * @param dbname
	 * @return 返回idx JT
	 */
	public JdbcTemplate getIdxJdbcTemplate(String dbname);
	/**
	 * 根据id获取JT对象, 表名不加库名前缀
	 * 
	 * @param id
	 * @return 返回idx JT
	 */
	public JdbcTemplate getIdxJdbcTemplateByTable(long id);
	/**
	 * 按照库->表分组好的 ids 来批量获取 JT. 这样避免每个id都要判断所在的库和表. 应用场景是: 根据主键, 批量读取数据.
	 * 
	 * @param ids
	 *            需要分组的 id 数组
	 * @return 返回格式是 Map. Map.Key=库名. Map.Value = 该库内的表对应的 IDs 列表. 表对应的 IDs 列表格式是
	 *         Map. Map.Key=表名. Map.Value = 该表内的表对应的 IDs 列表. IDs 可以直接用于 select * from
	 *         table where id in (IDs);
	 */
	public Map<String, Map<String, List<Long>>> getContentJtsByIds(long[] ids);
}
