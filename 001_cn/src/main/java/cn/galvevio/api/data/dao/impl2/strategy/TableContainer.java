package cn.galvevio.api.data.dao.impl2.strategy;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.util.ClusterJtUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 表容器：按表别名给出库、表和 sql。表的配置在 classpath 下的 table-container.properties，
 * 每个别名一组：
 * <pre>
 * alias.db=库名，{db} 换成库序号
 * alias.dbCount=分库数，默认 1
 * alias.dbRoute=hash（默认）| mod
 * alias.split=none（默认）| hash | month
 * alias.tableCount=hash 分表的表数
 * alias.jdbc.库序号=JdbcTemplate 名，库序号可写成 "0-3,5"
 * alias.sql.语句名=sql，$db$ 为库名，$tsf$ 为表后缀
 * </pre>
 * JdbcTemplate 名对应 setJdbcTemplates 给出的 map（Spring 配置）。
 */
public class TableContainer {

	private static final String SETTINGS = "table-container.properties";

	private volatile Map<String, TableItem> tableItems = Collections.emptyMap();

	/**
	 * Name -> template, as the table settings name them; reads the table settings.
	 */
	public void setJdbcTemplates(Map<String, JdbcTemplate> jdbcTemplates) {
		this.tableItems = load(jdbcTemplates);
	}

	public TableItem getTableItem(String alias) {
		TableItem item = tableItems.get(alias);
		if (item == null) {
			throw new IllegalArgumentException("TableContainer: no table " + alias + " in " + SETTINGS);
		}
		return item;
	}

	/**
	 * @param dbKey 选库的 id
	 * @param tableKey 选表的 id（按月分表时取 id 中的时间）
	 */
	public TableChannel getTableChannel(String alias, String sqlName, long dbKey, long tableKey) {
		TableItem item = getTableItem(alias);
		return new TableChannel(TableItemHlper.getJdbcTemplate(item, dbKey),
				TableItemHlper.getSql(item, sqlName, dbKey, tableKey));
	}

	/**
	 * @param tableKey 按月分表的月份
	 */
	public TableChannel getTableChannel(String alias, String sqlName, long dbKey, Date tableKey) {
		TableItem item = getTableItem(alias);
		return new TableChannel(TableItemHlper.getJdbcTemplate(item, dbKey),
				TableItemHlper.getSql(item, sqlName, dbKey, tableKey));
	}

	/**
	 * The first database (index 0) of a table that is not split.
	 */
	public TableChannel getDefaultTableChannel(String alias, String sqlName) {
		TableItem item = getTableItem(alias);
		return new TableChannel(item.getJdbcTemplate(0), item.getSql(sqlName, 0, ""));
	}

	private static Map<String, TableItem> load(Map<String, JdbcTemplate> jdbcTemplates) {
		Properties settings = new Properties();
		InputStream in = TableContainer.class.getClassLoader().getResourceAsStream(SETTINGS);
		if (in == null) {
			throw new IllegalStateException("TableContainer: " + SETTINGS + " not found in classpath");
		}
		try {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("TableContainer: cannot read " + SETTINGS, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		Map<String, TableItem> items = new HashMap<String, TableItem>();
		for (String key : settings.stringPropertyNames()) {
			if (!key.endsWith(".db")) {
				continue;
			}
			String alias = key.substring(0, key.length() - ".db".length());
			items.put(alias, createItem(alias, settings, jdbcTemplates));
		}
		ApiLogger.info("TableContainer: loaded " + items.size() + " tables from " + SETTINGS);
		return Collections.unmodifiableMap(items);
	}

	private static TableItem createItem(String alias, Properties settings, Map<String, JdbcTemplate> jdbcTemplates) {
		String prefix = alias + ".";
		String jdbcPrefix = prefix + "jdbc.";
		String sqlPrefix = prefix + "sql.";

		Map<String, JdbcTemplate> namedTemplates = new HashMap<String, JdbcTemplate>();
		Map<String, String> sqls = new HashMap<String, String>();
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key).trim();
			if (key.startsWith(jdbcPrefix)) {
				JdbcTemplate template = jdbcTemplates == null ? null : jdbcTemplates.get(value);
				if (template == null) {
					ApiLogger.error("TableContainer: no JdbcTemplate named " + value + " for " + key);
					continue;
				}
				namedTemplates.put(key.substring(jdbcPrefix.length()), template);
			} else if (key.startsWith(sqlPrefix)) {
				sqls.put(key.substring(sqlPrefix.length()), value);
			}
		}

		return new TableItem(alias, settings.getProperty(prefix + "db").trim(),
				Integer.parseInt(settings.getProperty(prefix + "dbCount", "1").trim()),
				TableItem.DbRoute.valueOf(settings.getProperty(prefix + "dbRoute", "hash").trim()),
				TableItem.Split.valueOf(settings.getProperty(prefix + "split", "none").trim()),
				Integer.parseInt(settings.getProperty(prefix + "tableCount", "0").trim()),
				ClusterJtUtil.parseJts(namedTemplates), sqls);
	}
}
