/*
 * Stores and reads per-user privacy settings for activities, keyed by uid, appkey and activity id,
 * in sharded tables whose names come from the READ sharding policy. Queries run on the
 * JdbcTemplate chosen by the READ policy and writes on the one chosen by the WRITE policy, both
 * selected by uid. Activity id "0" is the unified setting for an appkey: on read it overrides
 * every requested activity, and on write the code deletes either the unified row or the specific
 * rows so that both rarely coexist. Batch writes encode each target as "appkey_activityId" and
 * split it on "_".
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.UserActivityPrivacyDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.model.UserActivityPrivacy;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public class UserActivityPrivacyDaoImpl implements UserActivityPrivacyDao
{
  /**
   * Besides choosing the read connection, this policy supplies the database name and table suffix
   * in getTableName, so writes also target the table it names.
   */
  protected ShardingPolicy newUserShardingPolicy_READ;

  protected ShardingPolicy newUserShardingPolicy_WRITE;

  /**
   * $tableName$ is replaced with getTableName(uid) before each use; the query returns every
   * activity of the uid and appkey, and filtering by activity id happens in Java.
   */
  private static String SQL_QUERY_ACTIVITY_PRIVACY =
      "SELECT uid, appkey, activityid, value FROM $tableName$ WHERE uid=? AND appkey=? ";

  private static String SQL_REPLACE_INTO_ACTIVITY_PRIVACY =
      "REPLACE INTO $tableName$(uid, appkey, activityid, value ) VALUES (?,?,?,?)";

  private static String SQL_DELETE_ACTIVITY_PRIVACY_BY_APPKEY =
      "DELETE FROM $tableName$ WHERE uid=? AND appkey=?";

  /**
   * Incomplete on purpose: getPrivacyBatchByUids appends the IN list from DaoUtil.createMutiGetSql
   * and then the appkey and activityid conditions.
   */
  private static String SQL_QUERY_PRIVACY_BATCH_BY_UIDS =
      "SELECT uid, appkey, activityid, value FROM $tableName$ WHERE uid in ";

  @Override
  public UserActivityPrivacy getActivityPrivacy(long uid, long appkey, final String activityId)
  {

    // A blank id returns null without touching the database.
    if (StringUtils.isBlank(activityId))
    {
      return null;
    }
    List<UserActivityPrivacy> uaplst =
        this.getActivityPrivacyBatchByAppkey(uid, appkey, Arrays.asList(activityId));
    // The batch call may return a copy built from the unified "0" row but labelled with the
    // requested id, so matching on action id still finds it.
    for (UserActivityPrivacy uap : uaplst)
    {
      if (uap.getAction_id().equals(activityId))
        return uap;
    }

    return null;
  }

  @Override
  public List<UserActivityPrivacy> getActivityPrivacyBatchByAppkey(long uid, long appkey,
      List<String> actIds)
  {

    if (CollectionUtils.isEmpty(actIds))
    {
      return Collections.emptyList();
    }
    final List<UserActivityPrivacy> uaplst = new ArrayList<UserActivityPrivacy>();
    final Map<String, UserActivityPrivacy> uaprst = new HashMap<String, UserActivityPrivacy>();
    String sql = SQL_QUERY_ACTIVITY_PRIVACY;

    JdbcTemplate jtRead = newUserShardingPolicy_READ.getJdbcTemplateById(uid);
    // The row mapper fills uaprst as a side effect and returns null, so the list that query
    // returns is ignored; all rows of the uid and appkey are loaded whatever actIds holds.
    jtRead.query(sql.replace("$tableName$", getTableName(uid)), new Object[] { uid, appkey },
        new RowMapper()
        {
          @Override
          public Object mapRow(ResultSet rs, int i) throws SQLException
          {
            byte[] value = rs.getBytes("value");
            String actId = rs.getString("activityid");
            String jsonStr = null;
            try
            {
              jsonStr = new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
              jsonStr = new String(value);
            }
            UserActivityPrivacy uap = UserActivityPrivacy.toObject(jsonStr);
            uap.setAction_id(actId);
            uaprst.put(actId, uap);
            return null;
          }
        });

    // If a "0" row exists, each requested id gets a new object with the unified visible and
    // list_id, even ids with no row. Example: actIds [a,b] and rows {0,a} give a and b both with
    // unified values, and a's own row is ignored. Without "0", only ids that have rows are
    // returned, in actIds order.
    UserActivityPrivacy unified_uap = uaprst.get("0");
    for (String action_id : actIds)
    {
      if (unified_uap != null)
      {
        uaplst.add(new UserActivityPrivacy(action_id, unified_uap.getVisible(), unified_uap
            .getList_id()));
      }
      else
      {
        UserActivityPrivacy uap = uaprst.get(action_id);
        if (uap != null)
          uaplst.add(uap);
      }
    }

    return uaplst;
  }

  @Override
  public boolean setActivityPrivacy(long uid, long appkey, String activityId,
      UserActivityPrivacy userActivityPrivacy)
  {

    // appkey 0 is accepted, but uid must be positive.
    if (uid <= 0 || appkey < 0 || StringUtils.isBlank(activityId))
      return false;
    boolean rst = false;
    // Writing "0" first deletes every row of the appkey, then writes the unified row. A specific
    // id deletes only the "0" row. The result reflects the REPLACE alone, and the two statements
    // are issued separately.
    if ("0".equals(activityId))
    {
      // 更新统一，先删除某action，在更新统一activity.
      this.deleteActivityPrivacy(uid, appkey, null, false);
      rst = this.replaceIntoActivityPrivacy(uid, appkey, "0", userActivityPrivacy);
    }
    else
    {
      // 更新某action，先删除统一，在更新该action.
      this.deleteActivityPrivacy(uid, appkey, "0", false);
      rst = this.replaceIntoActivityPrivacy(uid, appkey, activityId, userActivityPrivacy);
    }

    return rst;
  }

  @Override
  public boolean setActivityPrivacyBatch(long uid, final String[] app_action_ids,
      List<UserActivityPrivacy> userActivityPrivacies)
  {

    boolean dbUpdated = false;
    // Ids and settings are paired by index, so a length mismatch returns false without writing.
    if (app_action_ids.length != userActivityPrivacies.size())
    {
      return dbUpdated;
    }

    // Any Throwable is logged and swallowed; the result stays false if the batch had not yet run,
    // but remains true if a later delete fails.
    try
    {
      Map<String, UserActivityPrivacy> normalUpdateMap =
          new HashMap<String, UserActivityPrivacy>();
      Map<String, UserActivityPrivacy> zeroUpdateMap =
          new HashMap<String, UserActivityPrivacy>();

      // 对非统一的activity先删除该appkey的统一设置；并且将统一(0)的更新单独区分出来
      for (int i = app_action_ids.length - 1; i >= 0; i--)
      {
        // Each entry is "appkey_activityId", e.g. "12_0" is appkey 12, unified; an entry without
        // "_" throws inside the try.
        String[] paramKeyArr = app_action_ids[i].split("_");
        if ("0".equals(paramKeyArr[1]))
        {
          // 如果是统一(0)，更新目标到数据库前，先将其缓存起来
          zeroUpdateMap.put(app_action_ids[i], userActivityPrivacies.get(i));
        }
        else
        {
          // 如果要更新的activity不是统一(0)；删除统一，为更新某一个action做准备
          this.deleteActivityPrivacy(uid, NumberUtils.toLong(paramKeyArr[0]), "0", false);
        }
        // Unified entries also go here so every id is written in one batch; iterating backwards
        // means the earliest index wins for duplicate keys.
        normalUpdateMap.put(app_action_ids[i], userActivityPrivacies.get(i));
      }
      // Trace ["12_0","12_5"]: 12_5 deletes appkey 12's "0" row, the batch writes both rows, then
      // the loop below deletes 12_5, so the unified setting wins.
      dbUpdated = this.replaceIntoActivityPrivacyBatch(uid, normalUpdateMap, app_action_ids);

      // 已更新统一(0)的appkey，删除除统一之外的所有Action
      for (String app_act : zeroUpdateMap.keySet())
      {
        // After the batch, every row of the appkey except the freshly written "0" is removed.
        String[] paramKeyArr = app_act.split("_");
        if ("0".equals(paramKeyArr[1]))
        {
          // 更新统一后，删除该appkey下除统一外的所有activity.
          this.deleteActivityPrivacy(uid, NumberUtils.toLong(paramKeyArr[0]), null, true);
        }
      }
    } catch (Throwable e)
    {
      ApiLogger.error("setActivityPrivacyBatch error: ", e);
    }
    return dbUpdated;
  }

  private boolean replaceIntoActivityPrivacyBatch(long uid,
      final Map<String, UserActivityPrivacy> updateMap, final String[] app_action_ids)
  {
    String sql = SQL_REPLACE_INTO_ACTIVITY_PRIVACY;
    JdbcTemplate jtWrite = newUserShardingPolicy_WRITE.getJdbcTemplateById(uid);
    int[] num =
        jtWrite.batchUpdate(sql.replace("$tableName$", getTableName(uid)),
            new BatchPreparedStatementSetter()
            {
              public void setValues(PreparedStatement ps, int i) throws SQLException
              {
                // The statement index i maps back to the same position in app_action_ids, so rows
                // are written in array order.
                String app_actId = app_action_ids[i];
                String[] paramAppActIds = app_actId.split("_");
                UserActivityPrivacy uap = updateMap.get(app_actId);
                if (uap == null)
                {
                  // An id absent from the map is stored with visible 0 and an empty list id.
                  uap = new UserActivityPrivacy(paramAppActIds[1], 0, "");
                }
                ps.setLong(1, uid);
                // NumberUtils.toLong yields 0 for non-numeric appkey text instead of throwing.
                ps.setLong(2, NumberUtils.toLong(paramAppActIds[0]));
                ps.setString(3, paramAppActIds[1]);
                try
                {
                  ps.setBytes(4, uap.toStorageJsonStr().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e)
                {
                  ps.setBytes(4, uap.toStorageJsonStr().getBytes());
                }
              }

              public int getBatchSize()
              {
                return app_action_ids == null ? 0 : app_action_ids.length;
              }
            });

    // Only the number of batched statements is checked, not affected rows, so any non-empty batch
    // returns true.
    return num.length > 0 ? true : false;
  }

  private boolean replaceIntoActivityPrivacy(final long uid, final long appkey,
      final String activityId, final UserActivityPrivacy userActivityPrivacy)
  {
    String sql = SQL_REPLACE_INTO_ACTIVITY_PRIVACY;
    JdbcTemplate jtWrite = newUserShardingPolicy_WRITE.getJdbcTemplateById(uid);
    int num =
        jtWrite.update(sql.replace("$tableName$", getTableName(uid)), new PreparedStatementSetter()
        {
          @Override
          public void setValues(PreparedStatement ps) throws SQLException
          {
            ps.setLong(1, uid);
            ps.setLong(2, appkey);
            ps.setString(3, activityId);
            try
            {
              ps.setBytes(4, userActivityPrivacy.toStorageJsonStr().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e)
            {
              ps.setBytes(4, userActivityPrivacy.toStorageJsonStr().getBytes());
            }
          }
        });
    // REPLACE reports at least one affected row on success, giving true.
    return num > 0 ? true : false;
  }

  // 根据appkey和action_id删除隐私;action_id为null，keepUnified为true，删除除了0_0的所有activity
  // action_id为null，keepUnified为false,删除0_0和所有activity
  // action_id不为null，keepUnified无意义，删除指定的activity.
  private boolean deleteActivityPrivacy(final long uid, final long appkey, final String activityId,
      final boolean keepUnified)
  {
    // The extra placeholder is added only for a non-blank activityId, matching the conditional
    // third binding in setValues below.
    String sql =
        SQL_DELETE_ACTIVITY_PRIVACY_BY_APPKEY
            + (StringUtils.isBlank(activityId) ? (keepUnified ? " AND activityid<>'0' " : "")
                : " AND activityid=?");
    JdbcTemplate jtWrite = newUserShardingPolicy_WRITE.getJdbcTemplateById(uid);
    int num =
        jtWrite.update(sql.replace("$tableName$", getTableName(uid)), new PreparedStatementSetter()
        {
          @Override
          public void setValues(PreparedStatement ps) throws SQLException
          {
            ps.setLong(1, uid);
            ps.setLong(2, appkey);
            if (StringUtils.isNotBlank(activityId))
            {
              ps.setString(3, activityId);
            }
          }
        });
    // Callers in this class ignore this result.
    return num > 0 ? true : false;
  }

  @Override
  public Map<Long, String> getPrivacyBatchByUids(long[] uids, long appkey, String key)
  {
    // Empty uids, negative appkey or blank key return an empty map without querying.
    if (ArrayUtils.isEmpty(uids) || appkey < 0 || StringUtils.isBlank(key))
    {
      return Collections.emptyMap();
    }

    final Map<Long, String> rstmap = new HashMap<Long, String>();
    // LinkedHashMap keeps the first-seen table order, so one IN query runs per table in input
    // order; a repeated uid is added and bound twice.
    Map<String, List<Long>> tableById = new LinkedHashMap<String, List<Long>>();

    // 按表名对uid分组
    for (long uid : uids)
    {
      String tbName = getTableName(uid);
      if (tableById.containsKey(tbName))
      {
        tableById.get(tbName).add(uid);
      }
      else
      {
        List<Long> uidList = new ArrayList<Long>();
        uidList.add(uid);
        tableById.put(tbName, uidList);
      }
    }

    for (String tbname : tableById.keySet())
    {
      final List<Long> sameTbUids = tableById.get(tbname);
      if (CollectionUtils.isNotEmpty(sameTbUids))
      {

        // The connection is picked by the group's first uid, assuming uids that share a table name
        // share a data source.
        JdbcTemplate jtRead =
            newUserShardingPolicy_READ.getJdbcTemplateById(sameTbUids.get(0));
        String sql =
            DaoUtil.createMutiGetSql(SQL_QUERY_PRIVACY_BATCH_BY_UIDS, sameTbUids.size())
                + " AND appkey=? AND activityid=? ";
        sql = sql.replace("$tableName$", tbname);
        jtRead.query(sql, new PreparedStatementSetter()
        {
          @Override
          public void setValues(PreparedStatement ps) throws SQLException
          {
            // JDBC parameters are 1-based: uids fill 1..n, then appkey at n+1 and key, as
            // activityid, at n+2.
            int i = 1;
            for (long uid : sameTbUids)
            {
              ps.setLong(i++, uid);
            }
            ps.setLong(i++, appkey);
            ps.setString(i++, key);
          }
        }, new RowMapper() {
          @Override
          public Object mapRow(ResultSet rs, int i) throws SQLException
          {
            // Only the row for key itself is read, with no unified "0" fallback; uids without a
            // row or with a null value are absent from the result.
            long rstuid = rs.getLong("uid");
            byte[] v = rs.getBytes("value");
            try
            {
              if (v != null)
              {
                String value = new String(v, "UTF-8");
                rstmap.put(rstuid, value);
              }
            } catch (UnsupportedEncodingException e)
            {
              // ignore and keep going
            }
            return null;
          }
        });
      }
    }

    return rstmap;
  }

  public ShardingPolicy getNewUserShardingPolicy_READ()
  {
    return newUserShardingPolicy_READ;
  }

  /**
   * Both policies must be injected before any DAO method runs, since every query dereferences
   * them.
   */
  public void setNewUserShardingPolicy_READ(ShardingPolicy newUserShardingPolicy_READ)
  {
    this.newUserShardingPolicy_READ = newUserShardingPolicy_READ;
  }

  public ShardingPolicy getNewUserShardingPolicy_WRITE()
  {
    return newUserShardingPolicy_WRITE;
  }

  public void setNewUserShardingPolicy_WRITE(ShardingPolicy newUserShardingPolicy_WRITE)
  {
    this.newUserShardingPolicy_WRITE = newUserShardingPolicy_WRITE;
  }

  /**
   * Yields "db.activity_privacy_suffix" from the READ policy; writes use this same name on the
   * WRITE connection.
   */
  public String getTableName(long uid)
  {

    return newUserShardingPolicy_READ.getDBName(uid) + ".activity_privacy_"
        + newUserShardingPolicy_READ.getTableSuffix(uid);
  }

  /**
   * Sorts and prints sample "appkey_activity" ids to show their lexicographic order; the DAO
   * itself never calls it.
   */
  public static void main(String[] args)
  {
    String[] ids = "0_01,0_0,3bj_03-1,3bj_0,3bj_00-1".split(",");
    Arrays.sort(ids);
    System.out.println(Arrays.toString(ids));
  }
}
