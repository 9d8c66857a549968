/*
 * Reads and writes rows that link one user (fromuid) to others (touid) with a tie type and a time
 * added, spread over several databases and tables chosen by uid. Each public method checks its
 * arguments, then picks a JdbcTemplate with locateJdbcTemplate and a table with
 * complementTableName. It binds the parameters through a PreparedStatementSetter, logs any
 * DataAccessException and rethrows it. The exceptions are duplicate inserts, which are logged as
 * warnings and swallowed. updateTies groups its fromUids by database and table and runs one UPDATE
 * per group on a shared pool of 8 threads. The shard settings come from the setters, and
 * setDbCount must be called before setJdbcTiesTemplates, because the template list size is checked
 * against dbCount.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.dao.StrongTiesDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.user.UserFriendShipAttributes.FriendShipType;
import cn.galvevio.api.user.UserTies;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class StrongTiesDaoImpl implements StrongTiesDao {

	/**
	 * Routing defaults: by default uids are spread over 4 databases and 64 tables per name, and
	 * table names carry the database prefix.
	 */
	private static final boolean DEFAULT_SPLITED = true;
	private static final boolean DEFAULT_PREFIXED_DBNAME = true;
	private static final int DEFAULT_TABLES = 64;
	private static final int DEFAULT_DBS = 4;
	/**
	 * Unix time in seconds that getTies stores for a row whose addtime is a zero timestamp.
	 */
	private static final long DEFAULT_TIES_CTIME = 1250208000;

	// 占位符
	private static final String DEFAULT_PLACEHOLDER = "{TABLENAME}";
	
	// ties
	private static final String DEFAULT_TABLE_NAME = "ties";
	private static final String DEFAULT_DB_NAME = "ties";

	/**
	 * 获取ties关系.
	 */
	private static final String SELECT_TIES_WITH_TYPE =  
			"SELECT `touid`, `addtime` FROM {TABLENAME} WHERE `fromuid` = ? AND `type` = ?";
	/**
	 * 插入ties关系
	 */
	private static final String INSERT_TIES = "INSERT INTO {TABLENAME} (`fromuid`, `touid`, `type`, `addtime`)" +
			" VALUES (?, ?, ?, ?)";
	/**
	 * 更新ties关系
	 */
	private static final String UPDATE_TIES = "UPDATE {TABLENAME} SET `type` = ?, `addtime` = ?" +
			" WHERE `fromuid` = ? AND `touid` = ?";
	/**
	 * 批量更新ties关系
	 */
	private static final String UPDATE_TIES_MULTI = "UPDATE {TABLENAME} SET `type` = ?, `addtime` = ?" +
	" WHERE `fromuid` IN AND `touid` = ?";
	/**
	 * 删除ties关系
	 */
	private static final String DELETE_TIES = "DELETE FROM {TABLENAME} WHERE `fromuid` = ?" +
			" AND `touid` = ? AND `type` = ?";
	/**
	 * 批量删除ties关系
	 */
	private static final String DELETE_TIES_MULTI = "DELETE FROM {TABLENAME}" +
			" WHERE `fromuid` = ? AND `touid` IN () AND `type` = ?";
	/**
	 * Sharding settings used by complementTableName and locateJdbcTemplate; they are read on every
	 * call, so changing them later sends uids to different tables.
	 */
	private String dbName = DEFAULT_DB_NAME;
	private int dbCount = DEFAULT_DBS;
	private String tableName = DEFAULT_TABLE_NAME;
	private int tableCount = DEFAULT_TABLES;
	private boolean splited = DEFAULT_SPLITED;
	private boolean prefixedDBName = DEFAULT_PREFIXED_DBNAME;
	
	/**
	 * 强关系DB提供jdbc模板
	 */
	private List<JdbcTemplate> jdbcTiesTemplates;
	
	/**
	 * Static, so all instances share these 8 worker threads; only updateTies submits work to it.
	 */
	private static final ThreadPoolExecutor threadpool = (ThreadPoolExecutor) Executors
	.newFixedThreadPool(8);

	
	static {
		// Registers the pool with StatLog under a fixed name when the class loads.
		StatLog.registerExecutor("strongtie_dao_impl", threadpool);
	}


	@Override
	public UserTies getTies(final long fromUid, final FriendShipType type)
			throws IllegalArgumentException, DataAccessException
	{
	    if(fromUid <= 0 || null == type) {
	      throw new IllegalArgumentException("StrongTiesDao.getTies illegal params[fromUid=" + fromUid
	          + ",type=" + String.valueOf(type) + "]");
	    }
	    
	    // Rows are collected into time-ordered uid and time arrays before the UserTies is built.
	    UserTies ut = null;

	    try {
	        JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
	        String selectSql = complementTableName(fromUid, SELECT_TIES_WITH_TYPE);
	        // Runs against the shard and table picked by fromUid; the extractor below turns the
	        // rows into one UserTies.
	        ut = (UserTies) jdbcTemplate.query(selectSql, new PreparedStatementSetter() {
	          @Override
	          public void setValues(PreparedStatement ps) throws SQLException {
	              
	            ps.setLong(1, fromUid);
	            ps.setByte(2, type.getValue());
	          }
	        }, new ResultSetExtractor() {
	          @Override
	          public Object extractData(ResultSet rs) throws SQLException,
	              DataAccessException {
	              
	            // If the result set is null, an empty UserTies is returned; if it is not null but
	            // has no rows, a UserTies of size 0 is built from empty arrays.
	            if(null != rs) {
	              List<Pair<Long, Long>> toUidsWithAddTimes = new LinkedList<Pair<Long,Long>>();
	              while(rs.next()) {
	                long toUid = rs.getLong("touid");
	                long addTime = DEFAULT_TIES_CTIME;
	                // Times are turned from milliseconds into seconds. If DaoUtil reports a
	                // zero-timestamp error, the row keeps DEFAULT_TIES_CTIME and a warning is
	                // logged; any other SQLException stops the read.
	                try {
	                  addTime = (rs.getTimestamp("addtime").getTime() / 1000);
	                } catch(SQLException e) {
	                  if(DaoUtil.isZeroTimeStamp(e) ) {
	                    ApiLogger.warn("Illegal addtime format for fromUid=" + fromUid);
	                  } else {
	                    throw e;
	                  }
	                }

	                toUidsWithAddTimes.add(Pair.of(toUid, addTime));
	              }

	              // reverse=true sorts newest first; for example, times 100, 300 and 200 come out
	              // as 300, 200, 100.
	              orderByAddTime(toUidsWithAddTimes, true);
	              
	              // Copies the sorted pairs into parallel arrays, so uids[i] and addTimes[i]
	              // always refer to the same row.
	              long[] uids = new long[toUidsWithAddTimes.size()];
                  long[] addTimes = new long[toUidsWithAddTimes.size()];
                  Iterator<Pair<Long, Long>> iter = toUidsWithAddTimes.iterator();
                  int i = 0;
                  while(iter.hasNext()) {Pair<Long, Long> pr = iter.next();
                    uids[i] = pr.first;
                    addTimes[i] = pr.second;
                    i++;
                  }

	              return new UserTies(fromUid, uids, addTimes, toUidsWithAddTimes.size(), type);
	            } else {
	            return UserTies.newEmptyUserTies(fromUid, type);
	            }
	          }
	        });
	    } catch(DataAccessException de) {
	      ApiLogger.error(new StringBuilder(64)
                      .append("StrongTiesDao.getTies failed for fromUid=")
                      .append(fromUid)
                      .append(",type=")
                      .append(type.toString()), de);
	      throw de;
	    }
	    
	    
	    return ut;
	}

	@Override
	public final boolean insertTie(final long fromUid, final long toUid,
			final long addTime, final FriendShipType type)
			throws IllegalArgumentException, DataAccessException {
	    // Returns false rather than throwing when the row already exists.
	    if(fromUid <= 0 || toUid <= 0 || null == type) {
	    	  throw new IllegalArgumentException("StrongTiesDao.insertTie illegal params[fromUid=" + 
	    			  fromUid + ",toUid=" + toUid + ",type=" + String.valueOf(type) + "]");
	      }
	    	  
	    	  boolean result = false;
	      try {
	        JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
	        String insertSql = complementTableName(fromUid, INSERT_TIES);
	        int affected = jdbcTemplate.update(insertSql, new PreparedStatementSetter() {
	          @Override
	          public void setValues(PreparedStatement ps) throws SQLException {
	            ps.setLong(1, fromUid);
	            ps.setLong(2, toUid);
	            ps.setByte(3, type.getValue());
	            // An addTime of 0 means "now"; any other value is seconds since the epoch,
	            // multiplied by 1000 for Timestamp.
	            if(0 == addTime) {
	              ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
	            } else {
	              ps.setTimestamp(4, new Timestamp(addTime * 1000));
	            }
	          }
	        });
	        
	        // Only exactly one affected row counts as success.
	        result = (affected == 1);
	      } catch(DataAccessException de) {
	        // A duplicate key is logged as a warning and leaves result false; every other database
	        // error is logged and rethrown.
	        if(!DaoUtil.isDuplicateInsert(de)) {
	          ApiLogger.error(new StringBuilder(64)
	                          .append("StrongTiesDao.insertTie failed for fromUid=")
	                          .append(fromUid)
	                          .append(",toUid=")
	                          .append(toUid)
	                          .append(",addTime=")
	                          .append(addTime)
	                          .append(",type=")
	                          .append(type.toString()), de);
	          throw de;
	        } else {
	          ApiLogger.warn(new StringBuilder(64)
                  .append("StrongTiesDao.insertTie duplicate entry for fromUid=")
                  .append(fromUid)
                  .append(",toUid=")
                  .append(toUid)
                  .append(",addTime=")
                  .append(addTime)
                  .append(",type=")
                  .append(type.toString()), de);
	        }
	      }
	      
	      return result;
	}

	@Override
	public final int insertTies(final long fromUid, final long[] toUids,
			final long addTime, final FriendShipType type)
			throws IllegalArgumentException, DataAccessException {
		// An empty array is rejected here, while updateTies returns 0 for an empty array.
		if(fromUid <= 0 ||  null == toUids || null == type || toUids.length == 0) {
	    	throw new IllegalArgumentException("StrongTiesDao.insertTies illegal params[fromUid=" + 
	    			fromUid + ",toUids=" + Arrays.toString(toUids) + ",type=" + String.valueOf(type) + "]");
      	}

		int result = 0;
		try {
	        // All rows share fromUid, so one shard and one table receive the whole batch.
	        JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
	        // INSERT_TIES already holds one VALUES group, so only length-1 more groups are
	        // appended; for example, 3 toUids give 3 groups and 12 parameters.
	        int mark = toUids.length - 1;
	        String placeholdedSql = createValuesPlaceHolders(INSERT_TIES, mark, 4, true);
	        String complementedSql = complementTableName(fromUid, placeholdedSql);
	        
	        // result is the database's count of affected rows for the whole multi-row insert.
	        result = jdbcTemplate.update(complementedSql, new PreparedStatementSetter() {
	          @Override
	          public void setValues(PreparedStatement ps) throws SQLException {
	            int valuesLen = toUids.length;
	            int start = 1;
	            int round = 0;
	            int max = 4 * valuesLen;
	            // Fills each group of 4 parameters in turn: for toUids [7, 8] it binds 1-4 for uid
	            // 7 and 5-8 for uid 8. The time is read again for each row when addTime is 0.
	            while(start <= max) {
	              ps.setLong(start, fromUid);
	              ps.setLong(start + 1, toUids[round]);
	              ps.setByte(start + 2, type.getValue());
	              if(0 == addTime) {
	                ps.setTimestamp(start + 3, new Timestamp(System.currentTimeMillis()));
	              } else {
	                ps.setTimestamp(start + 3, new Timestamp(addTime * 1000));
	              }
	              start += 4;
	              round++;
	            }
	          }
	        });

	        ApiLogger.debug("insertTies for " + type + " with toUids " + Arrays.toString(toUids) + " , result = " + result);
	    } catch(DataAccessException de) {
	    	// A duplicate anywhere in the batch fails the whole statement; that case is only
	    	// warned about, and the method returns 0.
	    	if(!DaoUtil.isDuplicateInsert(de)) {
	    		ApiLogger.error(new StringBuilder(64)
	    		                	.append("StrongTiesDao.insertTies failed for fromUid=")
	    		                	.append(fromUid)
	    		                	.append(",toUids=")
	    		                	.append(Arrays.toString(toUids))
	    		                	.append(",addTime=")
	    		                	.append(addTime)
	    		                	.append(",type=")
	    		                	.append(type.toString()), de);
	    		throw de;
	    	} else {
	    		ApiLogger.warn(new StringBuilder(64)
	    		               	.append("StrongTiesDao.insertTies duplicate entry for fromUid=")
	    		               	.append(fromUid)
	    		               	.append(",toUids=")
	    		               	.append(Arrays.toString(toUids))
	    		               	.append(",addTime=")
	    		               	.append(addTime)
	    		               	.append(",type=")
	    		               	.append(type.toString()), de);
	    	}
	    }
	      		
		return result;
	}

	@Override
	public boolean updateTie(final long fromUid, final long toUid,
			final long addTime, final FriendShipType type) {
		// Here the tie type is overwritten, while deleteTie matches on it; the row is found by
		// fromUid and toUid alone.
		if(fromUid <= 0 || toUid <= 0 || null == type) {
	    		throw new IllegalArgumentException("StrongTiesDao.updateTie illegal params[fromUid=" + 
	    				fromUid + ",toUid=" + toUid + ",type=" + String.valueOf(type) + "]");
	      	}

		boolean result = false;

		try {
			JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
	        String updateSql = complementTableName(fromUid, UPDATE_TIES);
	        int affected = jdbcTemplate.update(updateSql, new PreparedStatementSetter() {
	          @Override
	          public void setValues(PreparedStatement ps) throws SQLException {
	            // Bound in SET-then-WHERE order: type, addtime, fromuid, touid.
	            ps.setByte(1, type.getValue());
	            if(0 == addTime) {
	              ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
	            } else {
	              ps.setTimestamp(2, new Timestamp(addTime * 1000));
	            }
	            ps.setLong(3, fromUid);
	            ps.setLong(4, toUid);
	          }
	        });
	        
	        // true only when exactly one row matched and was changed.
	        result = (affected == 1);
	    } catch(DataAccessException de) {
	      ApiLogger.error(new StringBuilder(64)
	                      .append("StrongTiesDao.updateTie failed for fromUid=")
	                      .append(fromUid)
	                      .append(",toUid=")
	                      .append(toUid)
	                      .append(",type=")
	                      .append(type.toString())
	                      .append(",addtime=")
	                      .append(addTime), de);
	    throw de;
	    }
		
		return result;


	}


	@Override
	public int updateTies(final long[] fromUids, final long toUid, final long addTime, final FriendShipType type) {
		// Null arguments throw NullPointerException here, not the IllegalArgumentException the
		// single-row methods use.
		if(null == fromUids || null == type) {
    		throw new NullPointerException("StrongTiesDao.updateTies null param");
      	}
		
		// An empty array does no database work.
		if(fromUids.length == 0) {
			return 0;
		}

		int result = 0;
		try {
			// Groups fromUids by shard and then by table so that each table receives a single
			// multi-row UPDATE, run in parallel on the shared pool.
			Map<JdbcTemplate, List<Long>> categorized = categorizeTargetUidsByJdbcTemplate(fromUids);
			List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
			for(Map.Entry<JdbcTemplate, List<Long>> entry : categorized.entrySet()) {
				JdbcTemplate jdbcTemplate = entry.getKey();
				List<Long> categorizedFromUids = entry.getValue();
				// Skips a list that is empty; categorizeTargetUidsByJdbcTemplate never stores an
				// empty list.
				if(null == categorizedFromUids || categorizedFromUids.size() <= 0)
					continue;
				// The uid list is built only when debug logging is on; setLength drops the
				// trailing comma.
				if(ApiLogger.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("StrongTiesDao.updateTies categorize jdbcTemplate group:[");
					for(long l : categorizedFromUids) {
						sb.append(l).append(",");
					}
					sb.setLength(sb.length() - 1);
					sb.append("]");
					ApiLogger.debug(sb.toString());
				}
				Map<String, List<Long>> byTable = new HashMap<String, List<Long>>();
				for(long uid : categorizedFromUids) {
					// Formatting just the placeholder gives the full table name for this uid,
					// which serves as the grouping key inside this database.
					String table = complementTableName(uid, DEFAULT_PLACEHOLDER);
					List<Long> group = byTable.get(table);
					if(null == group) {
						group = new ArrayList<Long>();
						byTable.put(table, group);
					}
					group.add(uid);
				}
				for(List<Long> group : byTable.values()) {
					// Each group goes to the pool as its own task, so one UPDATE runs per table.
					Future<Integer> future = threadpool.submit(new UserTieDaoUpdateFutureCallable(group, toUid, type, addTime, jdbcTemplate));
					futures.add(future);
				}
			}

			// Futures are collected in the order they were submitted, which is the order of the
			// HashMap iteration.
			for(Future<Integer> fut : futures) {
				try {
				    // Each future is waited on for up to 500 ms, one after another, so the total
				    // wait can reach 500 ms times the number of groups. Groups that time out add
				    // nothing to the returned count; a group's DB error is rethrown to the caller.
				    Integer rut = fut.get(500L, TimeUnit.MILLISECONDS);
					if(null != rut) {
						result += rut;
					}
				} catch(InterruptedException e) {
				} catch(ExecutionException e) {
					ApiLogger.warn("UserTieDaoUpdateFutureCallable has aborted", e);
					// Only a DataAccessException cause is rethrown, and that stops the loop over
					// the remaining futures; other causes are only logged.
					if(e.getCause() instanceof DataAccessException) {
						throw (DataAccessException) e.getCause();
					}
				} catch(TimeoutException e) {
					ApiLogger.warn("UserTieDaoUpdateFutureCallable has timed out", e);
				}
				
				
			}
		} catch(DataAccessException de) {
		      ApiLogger.error(new StringBuilder(64)
		                      .append("StrongTiesDao.updateTies failed for fromUids=")
		                      .append(Arrays.toString(fromUids))
		                      .append(",toUid=")
		                      .append(toUid)
		                      .append(",type=")
		                      .append(type.toString())
		                      .append(",addtime=")
		                      .append(addTime), de);
		    throw de;
		    }
		
		return result;

	}

	@Override
	public final boolean deleteTie(final long fromUid, final long toUid, final FriendShipType type)
		throws IllegalArgumentException, DataAccessException {
		      // The type is part of the match, so a tie stored under another type is not deleted,
		      // and the method returns false.
		      if(fromUid <= 0 || toUid <= 0 || null == type) {
	    		  throw new IllegalArgumentException("StrongTiesDao.deleteTie illegal params[fromUid=" + 
	    				  fromUid + ",toUid=" + toUid + ",type=" + String.valueOf(type) + "]");
	      	}

	    boolean result = false;
	    try {
	      JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
	      String deleteSql = complementTableName(fromUid, DELETE_TIES);
	      int affected = jdbcTemplate.update(deleteSql, new PreparedStatementSetter() {
	        @Override
	        public void setValues(PreparedStatement ps) throws SQLException {
	          ps.setLong(1, fromUid);
	          ps.setLong(2, toUid);
	          ps.setByte(3, type.getValue());
	        }
	      });

	      // Returns true only when exactly one row was removed.
	      result = (affected == 1);
	    } catch(DataAccessException de) {
	      ApiLogger.error(new StringBuilder(64)
	                      .append("StrongTiesDao.deleteTie failed for fromUid=")
	                      .append(fromUid)
	                      .append(",toUid=")
	                      .append(toUid)
	                      .append(",type=")
	                      .append(type.toString()), de);
	      throw de;
	    }
	    
	    return result;
	}

	@Override
	public final int deleteTies(final long fromUid, final long[] toUids, final FriendShipType type)
			throws IllegalArgumentException, DataAccessException {
		// Every toUid is deleted for one fromUid in a single statement on that uid's shard.
		if(fromUid <= 0 || null == toUids || null == type || toUids.length == 0) {
    		throw new IllegalArgumentException("StrongTiesDao.deleteTies illegal params[fromUid=" + 
    				fromUid + ",toUids=" + Arrays.toString(toUids) + ",type=" + String.valueOf(type) + "]");
      	}

		int result = 0;

		try {
	        final int cToUids = toUids.length;
	        // Builds one marker per toUid; for 3 toUids this gives "IN (?, ?, ?)", and setLength
	        // removes the trailing ", ".
	        StringBuilder sToUids = new StringBuilder("IN (");
	        for(int i = 0; i != cToUids; i++) {
	          sToUids.append("?, ");
	        }
	        sToUids.setLength(sToUids.length() - 2);
	        sToUids.append(")");

	        // Only the literal "IN ()" is replaced, so the marker count always matches
	        // toUids.length.
	        String commitSql = DELETE_TIES_MULTI.replace("IN ()", sToUids.toString());
	        JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
	        String complementedSql = complementTableName(fromUid, commitSql);
	        result = jdbcTemplate.update(complementedSql, new PreparedStatementSetter() {
	          @Override
	          public void setValues(PreparedStatement ps) throws SQLException {
	              // Parameter order: 1 is fromUid, 2 to cToUids+1 are the toUids, and cToUids+2 is
	              // the type; with 3 toUids the type goes to index 5.
	              int index = 0;
	            ps.setLong(1, fromUid);
	            ps.setByte(2 + cToUids, type.getValue());
	            int start = 2;
	            int max = cToUids + 1;
	            while(start <= max) {
	              ps.setLong(start, toUids[index]);
	              start++;
	              index++;
	          } 
	          }
	        });
	    } catch(DataAccessException de) {
	      ApiLogger.error(new StringBuilder(64)
                      .append("StrongTiesDao.deleteTies failed for fromUid=")
                      .append(fromUid)
                      .append(",toUids=")
                      .append(Arrays.toString(toUids))
                      .append(",type=")
                      .append(type.toString()), de);
	      throw de;
	    }
	      
		// The number of rows actually deleted, which may be less than toUids.length.
		return result;
	}


	/**
	 * Sorts the list in place by the second value of each pair; reverse flips the sign, so true
	 * gives descending order.
	 */
	private void orderByAddTime(List<Pair<Long, Long>> uidsWithAddTime, final boolean reverse) {
		Collections.sort(uidsWithAddTime, new Comparator<Pair<Long, Long>>() {
			@Override
			public int compare(Pair<Long, Long> o1, Pair<Long, Long> o2) {
				int multi = 1;
				if(reverse)
					multi = -1;

				long attTime1 = o1.second;
				long attTime2 = o2.second;
				
				// The long difference is reduced to its sign, so a large gap cannot overflow the
				// int return.
				long result = attTime1 - attTime2;
				
				if(result == 0)
					return 0;
				else if(result > 0) {
					return 1 * multi;
				} else {
					return -1 * multi;
				}

			}
		});
	}
	
	/**
	 * 根据目标UIDs将其归类到各个jdbcTemplate, 返回结果为jdbcTemplate到该jdbcTemplate分区UIDs的一对多的映射 
	 */
	protected Map<JdbcTemplate, List<Long>> categorizeTargetUidsByJdbcTemplate(long[] targetUids) {
		// Lists keep the uids in input order. Templates are HashMap keys, so the order of the
		// groups is not fixed, and a repeated uid appears more than once.
		Map<JdbcTemplate, List<Long>> result = new HashMap<JdbcTemplate, List<Long>>();

		// A null or empty input gives an empty map, not an error.
		if(null == targetUids || targetUids.length == 0) {
			return result;
		}
		
		for(long targetUid : targetUids)
		{
			JdbcTemplate jdbcTemplate = locateJdbcTemplate(targetUid);
			List<Long> values = result.get(jdbcTemplate);
			if(null == values) {
				values = new ArrayList<Long>();
				values.add(targetUid);
				result.put(jdbcTemplate, values);
			} else {
				values.add(targetUid);
			}
		}
		
		return result;
	}
	
	/**
	 * Public so that callers can rewrite their own SQL. With splited and prefixedDBName on, dbName
	 * "ties" and hash results 2 and "17", "{TABLENAME}" becomes "ties_2.ties_17"; with splited off
	 * it becomes just tableName.
	 */
	public String complementTableName(long uid, String sql) {
		String replace = tableName;
		if(splited) {
			if(prefixedDBName) {
				// The database index uses the same hash as locateJdbcTemplate, so the schema
				// prefix matches the template picked for the same uid.
				String dbHash = dbName + "_" + ApiUtil.getHash4split(uid, dbCount);
				replace = dbHash + "." + replace;
			}
			String hash = ApiUtil.getAttentionHash(uid, tableCount);
			replace = replace + "_" + hash;
		} 
		
		// Replaces every occurrence of the placeholder, not only the first.
		return sql.replace(DEFAULT_PLACEHOLDER, replace);
	}

	private String createValuesPlaceHolders(String sql, int valuesLength,
		      int placeHolderCount, boolean appended) {
		// A count of 0 leaves the SQL unchanged; this is how a single-row insertTies uses plain
		// INSERT_TIES.
		if(0 == valuesLength || 0 == placeHolderCount) {
		        return sql;
		}

		StringBuilder value = new StringBuilder(sql);
		// appended is true when the SQL already ends in a VALUES group, so a separator is needed
		// before the new groups.
		if(appended) {
		   value.append(", ");
		}

		// One group such as "(?, ?, ?, ?)" is built once and then repeated valuesLength times,
		// with the last ", " trimmed.
		StringBuilder placeHoder = new StringBuilder("(");
		for(int i = 0; i != placeHolderCount; i++) {
		      placeHoder.append("?, ");
		}
		  placeHoder.setLength(placeHoder.length() - 2);
		  placeHoder.append(")");
		  for(int i = 0; i != valuesLength; i++) {
		      value.append(placeHoder).append(", ");
		}
		value.setLength(value.length() - 2);

		return value.toString();
	}
	
	/**
	 * 根据UID在映射中定位jdbcTemplate
	 * @param fromUid
	 * @throws IllegalArgumentException
	 */
	private final JdbcTemplate locateJdbcTemplate(long fromUid)
		throws IllegalArgumentException
	{
		// Throws if called before setJdbcTiesTemplates has been given a list.
		if(null == jdbcTiesTemplates) {
			throw new NullPointerException("StrongTiesDaoImpl jdbcTiesTemplates == null");
		}

		if(jdbcTiesTemplates.size() == 0) {
			throw new IllegalArgumentException("StrongTiesDaoImpl jdbcTiesTemplates' size must be greater than 0");
		}

		// With splitting off, every uid uses the first template.
		JdbcTemplate jdbcTiesTemplate = jdbcTiesTemplates.get(0);

	    if(splited) {
	      // The index can reach dbCount-1, and setJdbcTiesTemplates makes the list exactly dbCount
	      // long.
	      int splitedNumber = ApiUtil.getHash4split(fromUid, dbCount);
	      jdbcTiesTemplate = jdbcTiesTemplates.get(splitedNumber);
	    }

	    return jdbcTiesTemplate;
	}
	
	/**
	 * Runs one multi-row UPDATE for uids that all share a table; it is an inner class, so it reads
	 * the outer sharding settings through complementTableName.
	 */
	private final class UserTieDaoUpdateFutureCallable implements Callable<Integer> {
		private List<Long> fromUids;
		private long toUid;
		private FriendShipType type;
		private long addTime;
		private JdbcTemplate jdbcTemplate;

		protected UserTieDaoUpdateFutureCallable(List<Long> fromUids, long toUid, FriendShipType type, long addTime, JdbcTemplate jdbcTemplate) {
			this.fromUids = fromUids;
			this.toUid = toUid;
			this.type = type;
			this.addTime = addTime;
			this.jdbcTemplate = jdbcTemplate;
		}

		@Override
		public Integer call() throws Exception {
			// Stays 0 only if the update throws, and in that case the exception is rethrown
			// anyway.
			Integer result = 0;
				try {
					final int total = fromUids.size();
					StringBuilder string = new StringBuilder();
					string.append("(");
					int counter = 0;
					// Builds "(?,?,...)" with one marker per uid; for 2 uids this gives "(?,?)",
					// and setLength removes the last comma.
					while(counter != total) {
						string.append("?,");
						counter++;
					}
					string.setLength(string.length() - 1);
					string.append(")");
					String placeHolders = string.toString();
					// Every uid in the list maps to the same table, so the first uid picks the
					// table for all. The marker group replaces the bare IN in UPDATE_TIES_MULTI.
					result = jdbcTemplate.update(complementTableName(fromUids.get(0),
							UPDATE_TIES_MULTI.replace("IN", new StringBuilder(3 + placeHolders.length()).append("IN ").append(placeHolders).toString())), new PreparedStatementSetter() {
								@Override
								public void setValues(PreparedStatement ps) throws SQLException {
									ps.setByte(1, type.getValue());
									if(0 == addTime) {
							              ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
							            } else {
							              ps.setTimestamp(2, new Timestamp(addTime * 1000));
							            }
		            // Parameter order: 1 is type, 2 is time, 3 to 2+total are the fromUids, and
		            // the last is toUid; for 2 uids the toUid is bound at index 5.
		            int i = 3;
		            int k = 0;
		            while(i != 3 + total) {
		              ps.setLong(i, fromUids.get(k));
		              i++;
		              k++;
		            }
		            ps.setLong(i, toUid);
				}});
				} catch(DataAccessException e) {
					// Logs only the message; updateTies reads the rethrown exception back out of
					// the ExecutionException.
					ApiLogger.error("UserTieDaoUpdateFutureCallable failed due to DB error:" + e.getMessage());
					throw e;
				}
			return result;
		}

	}

	/**
	 * Changes the table hash for every later call, so rows written under the old count are looked
	 * up in other tables.
	 */
	public void setTableCount(int tableCount) {
		this.tableCount = tableCount;
	}


	/**
	 * Must be set before setJdbcTiesTemplates, because that setter checks the list size against
	 * this value.
	 */
	public void setDbCount(int dbCount) {
		this.dbCount = dbCount;
	}


	public void setDbName(String dbName) {
		this.dbName = dbName;
	}


	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public void setSplited(boolean splited) {
		this.splited = splited;
	}


	public void setPrefixedDBName(boolean prefixedDBName) {
		this.prefixedDBName = prefixedDBName;
	}


	/**
	 * Rejects a null list, an empty list, or a list whose size differs from dbCount, so that every
	 * index locateJdbcTemplate can produce exists.
	 */
	public void setJdbcTiesTemplates(List<JdbcTemplate> jdbcTiesTemplates) {
		if(null == jdbcTiesTemplates) {
			throw new NullPointerException("StrongTiesDaoImpl jdbcTiesTemplates == null");
		}

		if(jdbcTiesTemplates.size() == 0) {
			throw new IllegalArgumentException("StrongTiesDaoImpl jdbcTiesTemplates' size must be greater than 0");
		}

		if(dbCount != jdbcTiesTemplates.size()) {
			throw new IllegalArgumentException("StrongTiesDaoImpl jdbcTiesTemplates' size must be equal to dbCount");
		}

		this.jdbcTiesTemplates = jdbcTiesTemplates;
	}
}
