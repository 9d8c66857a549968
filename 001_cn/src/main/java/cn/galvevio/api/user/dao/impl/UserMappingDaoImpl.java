/*
 * Resolves user ids from nickname, domain or weihao through a single index database, and reads
 * per-user columns (type, level, privacy, settings, extra, other) from sharded user tables. The
 * name, domain and weihao lookups bind their values as UTF-8 bytes and read back only the first or
 * all matching rows. The per-uid batch reads go through getAttributeByUids, which groups the uids
 * by the shard template and table that newUserShardingPolicy_READ picks. It then runs one IN query
 * per group and lets each caller's RowMapper fill a result map declared by that caller. Both
 * collaborators are injected through the setters and must be set before any query runs.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserMappingDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserTopStatus;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

/**
 * Every batch method returns a map keyed with keySuffix, and uids or names with no matching row
 * are simply absent from it, so callers must treat missing keys as "not found".
 */
public class UserMappingDaoImpl  implements UserMappingDao {
    
    private static final String GET_UID_BY_NICK = "select uid, unick from user_idx.user_idx where unick=?";
    private static final String GET_UID_LIST_BY_NICKS = "select uid, unick from user_idx.user_idx where unick in";
    private static final String GET_UID_BY_DOMAIN = "select uid, domain from user_idx.user_idx where domain=?";
    private static final String GET_UID_LIST_BY_DOMAINS = "select uid, domain from user_idx.user_idx where domain in";
    private static final String GET_UID_BY_WEINUM = "select uid, weihao from user_idx.user_idx where weihao=?";
    private static final String GET_UID_LIST_BY_WEINUMS = "select uid, weihao from user_idx.user_idx where weihao in";
    private static final String GET_USER_WEIHAO_BY_UID = "select uid, weihao from user_idx.user_idx where uid=?";
    /**
     * The $tableName$ placeholder is replaced with the shard table name chosen per uid before the
     * IN list is appended, so these templates are never executed as written.
     */
    private static final String GET_USER_TYPE_BY_UID =
        "select uid, type from $tableName$ where uid in";
    private static final String GET_USER_LEVEL_BY_UID =
        "select uid, level from $tableName$ where uid in";

    private static final String GET_USER_EXTRA_BY_UID =
        "select uid, extra from $tableName$ where uid in";
    private static final String GET_USER_PRIVACY_BY_UID =
        "select uid, privacy from $tableName$ where uid in";
    private static final String GET_USER_SETTINGS_BY_UID =
        "select uid, settings from $tableName$ where uid in";
    private static final String GET_USER_OTHER_BY_UID = 
        "select uid, other from $tableName$ where uid=?";

    /**
     * Chooses both the JdbcTemplate and the table name for a uid; used by every uid-keyed read
     * except getWeinum.
     */
    private ShardingPolicy newUserShardingPolicy_READ;
    
    /**
     * Template for the unsharded user_idx.user_idx index table used by the nickname, domain and
     * weihao lookups and by getWeinum.
     */
    private JdbcTemplate jdbcTemplateNewUserIdx_READ;

    /**
     * Binds the nickname as UTF-8 bytes, falling back to the platform default encoding. If several
     * rows match, each row overwrites uid[0], so the last row read wins. With no row the result is
     * "0", never null.
     */
    public String getUidByName(final String screenName) {
        // A one-element array lets the anonymous RowMapper write a result that the enclosing
        // method can return.
        final String[] uid = new String[1];
        jdbcTemplateNewUserIdx_READ.query(GET_UID_BY_NICK, new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                try {
                    ps.setBytes(1, screenName.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ps.setBytes(1, screenName.getBytes());
                }
            }
        }, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                uid[0] = String.valueOf(rs.getLong("uid"));
                return null;
            }
        });
        return StringUtils.isNotBlank(uid[0]) ? uid[0] : "0";
    }

    /**
     * Builds one IN query with a placeholder per name and binds the names as bytes in array order.
     * Keys are the nickname read back from the row with keySuffix appended directly, with no
     * cache-key helper. For example, "bob" with suffix ".uid" and uid 42 gives "bob.uid" -> "42".
     */
    public Map<String, String> getUidsByNames(final String[] screenNames, final String keySuffix) {
    	// A null or empty array returns an immutable empty map without touching the database, so
    	// callers must not add to it.
    	if (ArrayUtils.isEmpty(screenNames)) {
            return Collections.emptyMap();
        }

    	final Map<String, String> results = new HashMap<String, String>();
        jdbcTemplateNewUserIdx_READ.query(
                DaoUtil.createMutiGetSql(GET_UID_LIST_BY_NICKS, screenNames.length),
                new PreparedStatementSetter() {
                    public void setValues(PreparedStatement ps) throws SQLException {
                        int i = 1;
                        // Parameter indexes start at 1 and advance once per name, so the count of
                        // placeholders must equal screenNames.length.
                        for (String scnName : screenNames) {
                            try {
                                ps.setBytes(i++, scnName.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                ps.setBytes(i++, scnName.getBytes());
                            }
                        }
                    }
                }, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                String unick = null;
				try {
					// The key uses the stored unick rather than the requested string, so it only
					// matches the caller's input when the two are byte-identical.
					unick = new String(rs.getBytes("unick"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					unick = new String(rs.getBytes("unick"));
				}
                results.put(unick + keySuffix, String.valueOf(rs.getLong("uid")));
                return null;
            }
        });

        return results;
    }
    
    /**
     * The domain is lower-cased before binding, so the lookup matches stored lower-case domains
     * whatever case is passed in. A null domain throws before the query is sent. No row gives "0".
     */
    public String getUidByDomain(final String domain) {
        final String[] uid = new String[1];
        jdbcTemplateNewUserIdx_READ.query(GET_UID_BY_DOMAIN, new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                try {
                    ps.setBytes(1, domain.toLowerCase().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ps.setBytes(1, domain.toLowerCase().getBytes());
                }
            }
        }, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                uid[0] = String.valueOf(rs.getLong("uid"));
                return null;
            }
        });
        return StringUtils.isNotBlank(uid[0]) ? uid[0] : "0";
    }

    /**
     * Unlike getUidByDomain, the domains are bound as given without lower-casing. Keys are the
     * stored domain plus keySuffix.
     */
    public Map<String, String> getUidsByDomains(final String[] domains, final String keySuffix) {
    	if (ArrayUtils.isEmpty(domains)) {
            return Collections.emptyMap();
        }
    	final Map<String, String> results = new HashMap<String, String>();
        jdbcTemplateNewUserIdx_READ.query(
                DaoUtil.createMutiGetSql(GET_UID_LIST_BY_DOMAINS, domains.length),
                new PreparedStatementSetter() {
                    public void setValues(PreparedStatement ps) throws SQLException {
                        int i = 1;
                        for (String domain : domains) {
                            try {
                                ps.setBytes(i++, domain.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                ps.setBytes(i++, domain.getBytes());
                            }
                        }
                    }
                }, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                String domain = null;
				try {
					domain = new String(rs.getBytes("domain"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					domain = new String(rs.getBytes("domain"));
				}
                results.put(domain + keySuffix , String.valueOf(rs.getLong("uid")));
                return null;
            }
        });

        return results;
    }

    /**
     * Same single-row pattern as getUidByName, applied to the weihao column; a missing row yields
     * "0".
     */
    public String getUidByWeinum(final String weiNum) {
        final String[] uid = new String[1];
        jdbcTemplateNewUserIdx_READ.query(GET_UID_BY_WEINUM, new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                try {
                    ps.setBytes(1, weiNum.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ps.setBytes(1, weiNum.getBytes());
                }
            }
        }, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                uid[0] = String.valueOf(rs.getLong("uid"));
                return null;
            }
        });
        return StringUtils.isNotBlank(uid[0]) ? uid[0] : "0";
    }

    /**
     * Batch form of getUidByWeinum; keys are the stored weihao string followed by keySuffix, and
     * values are decimal uids.
     */
    public Map<String, String> getUidsByWeinums(final String[] weinums,final String keySuffix) {
    	if (ArrayUtils.isEmpty(weinums)) {
            return Collections.emptyMap();
        }
    	final Map<String, String> results = new HashMap<String, String>();
        jdbcTemplateNewUserIdx_READ.query(
                DaoUtil.createMutiGetSql(GET_UID_LIST_BY_WEINUMS, weinums.length),
                new PreparedStatementSetter() {
                    public void setValues(PreparedStatement ps) throws SQLException {
                        int i = 1;
                        for (String weihao : weinums) {
                            try {
                                ps.setBytes(i++, weihao.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                ps.setBytes(i++, weihao.getBytes());
                            }
                        }
                    }
                }, new RowMapper() {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
            	String weihao = null;
				try {
					weihao = new String(rs.getBytes("weihao"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					weihao = new String(rs.getBytes("weihao"));
				}
				results.put(weihao + keySuffix, String.valueOf(rs.getLong("uid")));
                return null;
            }
        });

        return results;
    }

	/**
	 * Type values are stored as their decimal string, keyed through UserConstants.getCacheKey(uid,
	 * keySuffix). Uids with no row get no entry.
	 */
	public Map<String, String> getUserTypes(long[] uids, final String keySuffix) {
		final Map<String, String> rstmap = new HashMap<String, String>();
		getAttributeByUids(uids, GET_USER_TYPE_BY_UID, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long uid = rs.getLong("uid");
				int type = rs.getInt("type");
		         rstmap.put(UserConstants.getCacheKey(uid, keySuffix), String.valueOf(type));
		         return null;
			}
			
		});
		return rstmap;
	}

    @Override
    public Map<String, String> getUserLevels(long[] uids, final String keySuffix) {
        final Map<String, String> rstmap = new HashMap<String, String>();
        this.getAttributeByUids(uids, GET_USER_LEVEL_BY_UID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long uid = rs.getLong("uid");
                int level = rs.getInt("level");
                rstmap.put(UserConstants.getCacheKey(uid, keySuffix), String.valueOf(level));
                return null;
            }

        });
        return rstmap;
    }

	/**
	 * Reads the "sign" entry of the JSON extra column. A missing entry or any failure to decode or
	 * parse the JSON stores "0", so every returned row yields an entry.
	 */
	public Map<String, String> getUserFilters(long[] uids, final String keySuffix) {
		final Map<String, String> rstmap = new HashMap<String, String>();
		getAttributeByUids(uids, GET_USER_EXTRA_BY_UID, new RowMapper() {

			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long uid = rs.getLong("uid");
				// A NULL extra makes the String constructor throw, which lands in the catch and is
				// stored as "0".
				byte[] bytes = rs.getBytes("extra");
				String extra = null;
				try {
					extra = new String(bytes, "UTF-8");
					JsonWrapper json_extra = new JsonWrapper(extra);
					String filter = json_extra.get("sign");
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), filter == null ? "0" : filter);
				} catch (Exception e) {
					ApiLogger.warn("UserMappingDaoImpl.getUserFilters : unable to parse extra field for uid : " + uid
							+ ", extra=" + extra);
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), "0");
				}

				// The return value of mapRow is not used by the callers of this mapper; the entry
				// has already been written into rstmap.
				return rstmap;
			}

		});
		return rstmap;
	}

	@Override
	public Map<String, String> getUserSettings(long[] uids, final String keySuffix) {
		final Map<String, String> rstmap = new HashMap<String, String>();
		getAttributeByUids(uids, GET_USER_SETTINGS_BY_UID, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long uid = rs.getLong("uid");
				String settings = rs.getString("settings");
				rstmap.put(UserConstants.getCacheKey(uid, keySuffix), settings);
				return null;
			}

		});
		return rstmap;
	}

    @Override
    public Map<String, String> getUserPrivacys(long[] uids, final String keySuffix) {
        final Map<String, String> rstmap = new HashMap<String, String>();
        this.getAttributeByUids(uids, GET_USER_PRIVACY_BY_UID, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long uid = rs.getLong("uid");
                long privacy = rs.getLong("privacy");
                rstmap.put(UserConstants.getCacheKey(uid, keySuffix), String.valueOf(privacy));
                return null;
            }
        });
        return rstmap;
    }

    /**
     * Reads the weihao for one uid from the index table. It returns null when no row exists, and
     * "" when the column cannot be decoded, including when it is NULL.
     */
    public String getWeinum(long uid) {
        final String[] rst = new String[1];
        jdbcTemplateNewUserIdx_READ.query(GET_USER_WEIHAO_BY_UID, new Object[] { uid}, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                byte[] bytes = rs.getBytes("weihao");
                try {
                    rst[0] = new String(bytes, "UTF-8");
                } catch (Exception e) {
                    rst[0] = "";
                }
                return null;
            }
        });
        return rst[0];
    }

	/**
	 * Reads the "tag" entry of the extra JSON, storing "," when the entry is absent. When parsing
	 * fails the failure is only logged, so that uid has no entry in the result.
	 */
	public Map<String, String> getUserTagIds(long[] uids, final String keySuffix) {
		final Map<String, String> rstmap = new HashMap<String, String>();
		getAttributeByUids(uids, GET_USER_EXTRA_BY_UID, new RowMapper() {

			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long uid = rs.getLong("uid");
				byte[] bytes = rs.getBytes("extra");
				String extra = null;
				try {
					extra = new String(bytes, "UTF-8");
					JsonWrapper json_extra = new JsonWrapper(extra);
					String tagids = json_extra.get("tag");
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), tagids == null ? "," : tagids);
				} catch (Exception e) {
					ApiLogger.warn("UserMappingDaoImpl.getUserTagIds : unable to parse extra field for uid : " + uid
							+ ", extra=" + extra);
				}

				return rstmap;
			}

		});
		return rstmap;
	}


	/**
	 * Reads "ulevel" from the extra JSON; an absent entry and a parse failure both store "0".
	 */
	public Map<String, String> getUsersULevels(long[] uids, final String keySuffix) {
		final Map<String, String> rstmap = new HashMap<String, String>();
		getAttributeByUids(uids, GET_USER_EXTRA_BY_UID, new RowMapper() {

			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long uid = rs.getLong("uid");
				byte[] bytes = rs.getBytes("extra");
				String extra = null;
				try {
					extra = new String(bytes, "UTF-8");
					JsonWrapper json_extra = new JsonWrapper(extra);
					String ulevel = json_extra.get("ulevel");
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), ulevel == null ? "0" : ulevel);
				} catch (Exception e) {
					ApiLogger.warn("UserMappingDaoImpl.getUsersULevels : unable to parse extra field for uid : " + uid
							+ ", extra=" + extra);
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), "0");
				}

				return rstmap;
			}

		});
		return rstmap;
	}

    @Override
    public Map<String, String> getUsersMblockWords(long[] uids, final String keySuffix) {
        final Map<String, String> rstmap = new HashMap<String, String>();
        this.getAttributeByUids(uids, GET_USER_EXTRA_BY_UID, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                long uid = rs.getLong("uid");
                byte[] bytes = rs.getBytes("extra");
                String extra = null;
                try {
                    extra = new String(bytes, "UTF-8");
                    UserExtra userExtra = new UserExtra(extra);
                    String mblockword = userExtra.getMblockwords();
                    rstmap.put(UserConstants.getCacheKey(uid, keySuffix),
                            mblockword == null || "null".equalsIgnoreCase(mblockword) ? "" : mblockword);
                } catch (Exception e) {
                    ApiLogger.warn("UserMappingDaoImpl.getUsersMblockWords : unable to parse extra field for uid : "
                            + uid + ", extra=" + extra);
                    rstmap.put(UserConstants.getCacheKey(uid, keySuffix), "");
                }

                return rstmap;
            }
        });
        return rstmap;
    }

	/**
	 * Stores the member info from UserExtra, or "0|0" when it is absent. A parse failure stores ""
	 * rather than "0|0", so callers see two different empty forms.
	 */
	public Map<String, String> getUserMemberInfo(long[] uids, final String keySuffix) {
		final Map<String, String> rstmap = new HashMap<String, String>();
		getAttributeByUids(uids, GET_USER_EXTRA_BY_UID, new RowMapper() {

			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long uid = rs.getLong("uid");
				byte[] bytes = rs.getBytes("extra");
				String extra = null;
				try {
					extra = new String(bytes, "UTF-8");
					UserExtra userExtra = new UserExtra(extra);
					String mbinfo = userExtra.getMbinfo();
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), mbinfo == null ? "0|0" : mbinfo);
				} catch (Exception e) {
					ApiLogger.warn("UserMappingDaoImpl.getUserMemberInfo : unable to parse extra field for uid : "
							+ uid + ", extra=" + extra);
					rstmap.put(UserConstants.getCacheKey(uid, keySuffix), "");
				}

				return rstmap;
			}

		});
		return rstmap;
	}
	
	/**
	 * 通过uids 获得相应的其他属性字段值
	 * @param uids
	 * @param sql 注意sql中带有分表通配符
	 * @param rowMapper  rstmap在外面已经定义
	 */
	private void getAttributeByUids(long[] uids, String sql, RowMapper rowMapper) {
		Map<JdbcTemplate, Map<String, List<Long>>> uidshard = shardUids(uids);

		Iterator<JdbcTemplate> jti = uidshard.keySet().iterator();
		while (jti.hasNext()) {
			JdbcTemplate jt = jti.next();
			Map<String, List<Long>> tbUids = uidshard.get(jt);

			Iterator<String> tbi = tbUids.keySet().iterator();
			while (tbi.hasNext()) {
				String tbName = tbi.next();
				List<Long> uidlst = tbUids.get(tbName);
				// The array length sets the number of IN placeholders, so the SQL text and the
				// bound values stay in step.
				Long[] uidArr = uidlst.toArray(new Long[uidlst.size()]);
				jt.query(
						DaoUtil.createMutiGetSql(sql.replace("$tableName$", tbName), uidArr.length),
						uidArr, rowMapper);
			}
		}
	}
	
	/**
	 * Groups uids first by the JdbcTemplate and then by the table name the sharding policy
	 * returns, keeping input order within each list. A duplicate uid is added twice and so is
	 * bound twice in the same IN list.
	 */
	private Map<JdbcTemplate, Map<String, List<Long>>> shardUids(long[] uids) {
		Map<JdbcTemplate, Map<String, List<Long>>> uidshard = new HashMap<JdbcTemplate, Map<String, List<Long>>>();

		for (long uid : uids) {
			JdbcTemplate jt = newUserShardingPolicy_READ.getJdbcTemplateById(uid);
			String tbname = newUserShardingPolicy_READ.getTableName(uid);

			Map<String, List<Long>> tbUids = uidshard.get(jt);
			if (tbUids == null) {
				tbUids = new HashMap<String, List<Long>>();
				uidshard.put(jt, tbUids);
			}

			List<Long> uidlst = tbUids.get(tbname);
			if (uidlst == null) {
				uidlst = new ArrayList<Long>();
				tbUids.put(tbname, uidlst);
			}

			uidlst.add(uid);
		}
		return uidshard;
	}

	/**
	 * Reads the JSON "other" column for one uid from its shard. A blank top_mid becomes "-1" and a
	 * blank top_mid_updatetime becomes "0". With no row, or a parse failure before these are set,
	 * the returned object carries only the uid.
	 */
	@Override
	public UserTopStatus getUserTopStatus(long uid) {
		String tableName = newUserShardingPolicy_READ.getTableName(uid);
		final UserTopStatus userTopStatus = new UserTopStatus(String.valueOf(uid));

		newUserShardingPolicy_READ.getJdbcTemplateById(uid).query(
				GET_USER_OTHER_BY_UID.replace("$tableName$", tableName), 
				new Object[] {uid},
				new RowMapper(){
					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						byte[] bytes = rs.getBytes("other");
						String other = null;
						try {
							other = new String(bytes, "UTF-8");
							JsonWrapper json_other = new JsonWrapper(other);
							String top_status_mid = json_other.getString("top_mid");
							
							// Empty and missing values are treated the same, so "-1" marks "no top
							// status" for callers.
							if (top_status_mid != null && !"".equals(top_status_mid)) {
								userTopStatus.setMid(top_status_mid);
							}else
								userTopStatus.setMid("-1");
							
							String top_status_updatetime = json_other.getString("top_mid_updatetime");
							if (top_status_updatetime != null && !"".equals(top_status_updatetime)) {
								userTopStatus.setCreate_at(top_status_updatetime);
							}else
								userTopStatus.setCreate_at("0");
						} catch (Exception e) {
							ApiLogger.warn("UserMappingDaoImpl.getUserTopStatus : unable to parse other field for uid : "
									+ uid + ", other=" + other);
						}
						
						return userTopStatus;
					}
				});
		return userTopStatus;
	}

	/**
	 * Must be set before the name, domain or weihao lookups or getWeinum are called.
	 */
	public void setJdbcTemplateNewUserIdx_READ(JdbcTemplate jdbcTemplateNewUserIdx_READ) {
		this.jdbcTemplateNewUserIdx_READ = jdbcTemplateNewUserIdx_READ;
	}

    /**
     * Must be set before any uid-keyed batch read or getUserTopStatus is called.
     */
    public void setNewUserShardingPolicy_READ(ShardingPolicy newUserShardingPolicy_READ) {
        this.newUserShardingPolicy_READ = newUserShardingPolicy_READ;
    }
}
