/*
 * Reads and writes usage statistics in MySQL tables through the JdbcTemplate given to
 * setJdbcTemplate, which must be set before any query or insert. queryStat passes a row callback
 * to the template's query, while the other insert and lookup methods take a raw Connection from
 * the template's DataSource, bind a PreparedStatement and close everything in finally. Per-user
 * origin rows are spread over stat_origin tables picked by getOriginTableName from the source
 * alone, so insertStatOrigin, getDayStat and getTotalStat all reach the same shard for a source.
 * Writers return 0 on success and -1 after logging an exception; readers log and return null or 0.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.KeyStatDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.StatOrigin;
import cn.galvevio.api.data.model.StatSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;

public class KeyStatDaoImpl implements KeyStatDao {

	private static Logger log = Logger.getLogger("mblogapi");

	private JdbcTemplate jdbcTemplate;
	/**
	 * Number of stat_origin shard tables; getOriginTableName takes the source value modulo this,
	 * giving suffixes 0 to 4 for non-negative values.
	 */
	int totalTable = 5;

	@Override
	public List<KeyStat> queryStat(Map<String, String> keys, int dotype,
			int start, int len) {
		StringBuilder sb = new StringBuilder();
		// Truncates addtime to its day so the group by below sums docount per key per calendar
		// day, exposed as atime.
		String groupbyStr = "date_format(addtime,'%Y-%m-%d') as atime";
		sb.append("select sum(docount) dcount,dokey,"
				+ groupbyStr
				+ " from mblog.keystat where 1=1 and dotype=" + dotype);
		List<Object> params = new ArrayList<Object>();
		if (keys.get("app_key") != null) {
			sb.append(" and dokey=?");
			params.add(keys.get("app_key"));
		}
		if (keys.get("starttime") != null) {
			sb.append(" and addtime>=?");
			// Day strings are widened to full-day bounds: the start gets midnight and the end gets
			// 23:59:59, so both endpoint days are included.
			params.add(keys.get("starttime") + " 00:00:00");
		}
		if (keys.get("endtime") != null) {
			sb.append(" and addtime<=?");
			params.add(keys.get("endtime") + " 23:59:59");
		}
		// MySQL limit offset,count: start rows are skipped and at most len day/key groups are
		// returned, newest day first.
		sb.append(" group by dokey,atime order by atime desc limit " + start
				+ "," + len);
		String sql = sb.toString();
		if (log.isDebugEnabled()) {
			log.debug("Get queryStat:" + sql);
		}
		List<KeyStat> list = new ArrayList<KeyStat>();
		// Each result row becomes one KeyStat in the captured list; an empty result leaves the
		// list empty rather than null.
		jdbcTemplate.query(sql, params.toArray(), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				KeyStat stat = new KeyStat();
				stat.setKey(rs.getString("dokey"));
				stat.setCount(rs.getInt("dcount"));
				stat.setStattime(rs.getString("atime"));
				list.add(stat);
			}
		});

		return list;
	}

	@Override
	public int createKeyStat(KeyStat auth) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();

			ps = con.prepareStatement("insert into keystat"
					+ "(dokey,addtime,docount,dotype,uidcount)"
					+ " values(?,now(),?,?,?)");
			ps.setString(1, auth.getKey());
			ps.setInt(2, auth.getCount());
			ps.setInt(3, auth.getType());
			ps.setInt(4, auth.getUidcount());
			ps.executeUpdate();
		} catch (Exception e) {
			log.error("createKeyStat error! getKey:" + auth.getKey(), e);
			return -1;
		} finally {
			// ps or con can still be null if getConnection or prepareStatement threw, so each
			// close sits in its own try with an empty catch, letting the connection close even
			// when the statement close fails.
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public int insertSourceUser(StatOrigin stat) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();

			ps = con.prepareStatement("insert into source_user"
					+ "(uid,source,intime)"
					+ " values(?,?,?)  on duplicate key update isold=1 ");
			ps.setString(1, stat.getUid());
			ps.setString(2, stat.getSource());
			ps.setString(3, stat.getIntime());
			ps.executeUpdate();
		} catch (Exception e) {
			log.error("insertSourceUser error! getKey:" + stat.getUid(), e);
			return -1;
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public int insertStatOrigin(StatOrigin stat) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();
			// intime is passed but the shard depends only on source, so every row for one source
			// lands in the same stat_origin table.
			String tableName = getOriginTableName(stat.getIntime(),
					stat.getSource());
			ps = con.prepareStatement("insert into " + tableName
					+ "(uid,source,intime,dotimes)"
					+ " values(?,?,?,?)  on duplicate key update dotimes=dotimes+? ");
			ps.setString(1, stat.getUid());
			ps.setString(2, stat.getSource());
			ps.setString(3, stat.getIntime());
			ps.setInt(4, stat.getDotimes());
			ps.setInt(5, stat.getDotimes());
			ps.executeUpdate();
		} catch (Exception e) {
			log.error("insertStatOrigin error! getKey:" + stat.getUid(), e);
			return -1;
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	static Map<String, String> originTable = new HashMap<String, String>();

	@SuppressWarnings("unused")
	private String getOriginTableName(String intime, String source) {

		// Example: a source converting to 12 gives 12 % 5 = 2, table stat_origin2. A negative
		// value keeps its sign under Java's %, giving a negative suffix.
		long t = Util.convertLong(source) % totalTable;
		return "stat_origin" + t;
	}

	@Override
	public int insertStatDay(StatSource stat, String intime) {

		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();

			ps = con.prepareStatement("insert into stat_day"
					+ "(source,intime,dotimes,users)"
					+ " values(?,?,?,?)  on duplicate key update dotimes=? ,users=? ");
			ps.setString(1, stat.getSource());
			ps.setString(2, intime);
			ps.setInt(3, stat.getDaytimes());
			ps.setInt(4, stat.getDayuser());
			ps.setInt(5, stat.getDaytimes());
			ps.setInt(6, stat.getDayuser());
			ps.executeUpdate();
		} catch (Exception e) {
			log.error("insertStatDay error! getKey:" + stat.getSource(), e);
			return -1;
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public int insertStatSource(StatSource stat) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();

			String sql = "insert into stat_source"
					+ "(source,updatetime,totaltimes,"
					+ "daytimes,weektimes,monthtimes,totaluser,dayuser,weekuser,monthuser,newuser)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?)  on duplicate key update updatetime=now(),totaltimes=? "
					+ ",daytimes=? ,weektimes=? ,monthtimes=? ,totaluser=?,dayuser=? ,"
					+ "weekuser=? ,monthuser=?,newuser=?";
			log.debug(sql + "," + stat);
			ps = con.prepareStatement(sql);
			ps.setString(1, stat.getSource());
			ps.setString(2, stat.getUpdatetime());
			ps.setInt(3, stat.getTotaltimes());
			ps.setInt(4, stat.getDaytimes());
			ps.setInt(5, stat.getWeektimes());
			ps.setInt(6, stat.getMonthtimes());
			ps.setInt(7, stat.getTotaluser());
			ps.setInt(8, stat.getDayuser());
			ps.setInt(9, stat.getWeekuser());
			ps.setInt(10, stat.getMonthuser());
			ps.setInt(11, stat.getNeweuser());

			// values for the "on duplicate key update" part

			ps.setInt(12, stat.getTotaltimes());
			ps.setInt(13, stat.getDaytimes());
			ps.setInt(14, stat.getWeektimes());
			ps.setInt(15, stat.getMonthtimes());
			ps.setInt(16, stat.getTotaluser());
			ps.setInt(17, stat.getDayuser());
			ps.setInt(18, stat.getWeekuser());
			ps.setInt(19, stat.getMonthuser());
			ps.setInt(20, stat.getNeweuser());

			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			log.error("insertStatSource error! getKey:" + stat.getSource(), e);
			return -1;
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public StatSource getDayStat(String app_key, String startTime,
			String endTime) {

		// Both names are derived from startTime and app_key through getOriginTableName, which uses
		// only the source.
		String sttableName = getOriginTableName(startTime, app_key);
		String endtableName = getOriginTableName(startTime, app_key);
		if (sttableName.equals(endtableName)) {

			return getDayStat1(app_key, sttableName, startTime, endTime);
		} else {
			StatSource sorce1 = getDayStat1(app_key, sttableName, startTime,
					endTime);
			StatSource sorce2 = getDayStat1(app_key, sttableName, startTime,
					endTime);
			// When both shard results exist their daily counts are summed into the first;
			// otherwise whichever is non-null is returned, or null if both failed.
			if (sorce1 != null && sorce2 != null) {
				sorce1.setDaytimes(sorce1.getDaytimes() + sorce2.getDaytimes());
				sorce1.setDayuser(sorce1.getDayuser() + sorce2.getDayuser());
			}
			if (sorce1 == null)
				sorce1 = sorce2;

			return sorce1;
		}
	}

	/**
	 * Counts distinct users and sums dotimes for one source over an inclusive intime range in the
	 * given shard table, storing them as dayuser and daytimes.
	 */
	public StatSource getDayStat1(String app_key, String tableName,
			String startTime, String endTime) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "select count(distinct uid) as cnt,sum(dotimes) dotms from "
					+ tableName + " where source=? and intime>=? and intime <=?";
			con = jdbcTemplate.getDataSource().getConnection();
			log.debug("getDayStat:" + sql + ",query key:" + app_key + ","
					+ startTime + "," + endTime);
			ps = con.prepareStatement(sql);
			ps.setString(1, app_key);
			ps.setString(2, startTime);
			ps.setString(3, endTime);

			rs = ps.executeQuery();
			// An aggregate query without group by returns one row even when nothing matches, so
			// null is returned only after an exception.
			if (rs.next()) {
				StatSource source = new StatSource();
				source.setDayuser(rs.getInt("cnt"));
				try {
					// sum is SQL NULL when no rows match; this fallback keeps daytimes at 0 if
					// reading it throws.
					source.setDaytimes(rs.getInt("dotms"));
				} catch (Exception e) {
					source.setDaytimes(0);
				}

				return source;
			}
		} catch (Exception e) {
			log.error("getDayStat error!", e);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	@Override
	public StatSource getTotalStat(String app_key) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Table choice ignores intime, so null is passed; the query covers the source's whole
		// history in its shard.
		String tableName = getOriginTableName(null, app_key);
		try {
			String sql = "select count(distinct uid) as cnt,sum(dotimes) dotms from "
					+ tableName + " where source=?";
			con = jdbcTemplate.getDataSource().getConnection();
			log.debug("getTotalStat:" + sql + ",query key:" + app_key);
			ps = con.prepareStatement(sql);
			ps.setString(1, app_key);
			rs = ps.executeQuery();
			if (rs.next()) {
				StatSource source = new StatSource();
				// All-time totals reuse the dayuser and daytimes fields of StatSource.
				source.setDayuser(rs.getInt("cnt"));
				try {
					source.setDaytimes(rs.getInt("dotms"));
				} catch (Exception e) {
					source.setDaytimes(0);
				}

				return source;
			}
		} catch (Exception e) {
			log.error("getTotalStat error!", e);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	@Override
	public int getNewUser(String app_key, String startTime, String endTime) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts users from source_user, which keeps one row per unique key with its first
			// intime, within the inclusive range.
			String sql = "select count(distinct uid) as cnt from source_user where source=? and intime>=? and intime <=?";
			con = jdbcTemplate.getDataSource().getConnection();
			log.debug("getDayStat:" + sql + ",query key:" + app_key + ","
					+ startTime + "," + endTime);
			ps = con.prepareStatement(sql);
			ps.setString(1, app_key);
			ps.setString(2, startTime);
			ps.setString(3, endTime);
			rs = ps.executeQuery();
			if (rs.next()) {

				return rs.getInt("cnt");
			}
		} catch (Exception e) {
			log.error("getNewUser error!", e);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}

		// Reached after an exception or when no row came back, so failures read as zero new users.
		return 0;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

}
