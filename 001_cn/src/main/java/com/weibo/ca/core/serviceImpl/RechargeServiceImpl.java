/*
 * Credits and deducts per-appkey balances kept in Redis, and records each trade in the database
 * under its tradeid so that a repeated tradeid returns true without touching balances. recharge
 * checks for and inserts the record first, then runs a Lua script that raises either the content
 * balance or the resource balance together with the matching period total. penalty runs a Lua
 * script that takes from the content balance first and the resource balance next, then records the
 * negated amount actually taken. Both pick the Redis server by appkey, and on a NOSCRIPT error
 * both load the script source and retry once.
 */
package com.weibo.ca.core.serviceImpl;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.ca.core.bean.RechargeType;
import com.weibo.ca.core.dao.RechargeDao;
import com.weibo.ca.core.exception.CAException;
import com.weibo.ca.core.exception.CAExceptionFactor;
import com.weibo.ca.core.service.RechargeService;
import com.weibo.ca.core.util.KeyUtil;
import com.weibo.ca.core.util.RedisUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.exceptions.JedisDataException;

/**
 * 充值/扣费 操作
 * 
 */
public class RechargeServiceImpl implements RechargeService{
	
	/**
	 * Injected through setRechargeDao and used by both recharge and penalty for the
	 * duplicate-tradeid check, so it must be set before either is called.
	 */
	private RechargeDao rechargeDao;
	/**
	 * Identifiers passed to EVALSHA; the NOSCRIPT fallback loads script4Recharge or script4Penalty
	 * and then calls the same identifier again, so each constant has to stay the SHA1 of its
	 * script text.
	 */
	private final String sha14Recharge = "9455fba635c94e83e5f9a8d77a233ec553d99f58";
	private final String sha14Penalty = "e7727e57db988033a9e14409a4e0eddbdc7547af";
	//联盟他家	
	private final long CONTENT_SOURCE = 2842206202L;
	
	@Override
	public boolean recharge(String tradeid, RechargeType type, double value, long[] concreteWInfo) {
		//tradeid格式 source-period-appkey
		String[] subTradeid = tradeid.split("-");
		// Parts are taken by position from a tradeid of the form source-period-appkey; fewer than
		// three parts or a non-numeric source or appkey throws here, before the try block, so the
		// caller gets the runtime exception itself rather than a CAException.
		long source = Long.valueOf(subTradeid[0]);
		String period = subTradeid[1];
		long appkey = Long.valueOf(subTradeid[2]);
		// Amounts are kept as whole tenths and truncated: 2.5 becomes 25, while 0.05 gives 0.5,
		// which is cast to 0.
		long valueL = (long) (value * 10);
		
		String rechargeKey = null;
		String contentTotalKey = null;
		String resTotalKey = null;
		// Stays 0 unless this call inserted a row, so the catch blocks delete only a row created
		// here.
		long recordId = 0;
		JedisMSServer jedisMSServer = RedisUtil.getJedis(appkey);
		
		try {
			//如果是联盟他家content充值则不需要再存库,已存在则不变动
			if (!type.equals(RechargeType.CONTENT) || source!=CONTENT_SOURCE) {
				boolean exist = rechargeDao.isExistTradeid(tradeid, period);
				if (exist) {
					return true;
				}
				ApiLogger.info("source:" + source + ", period:" + period + ", appkey:" + appkey + ", value:" + value + ", type:" + type.getDesc());
				recordId = rechargeDao.add(tradeid, source, appkey, type.getType(), period, valueL);
			}
			// CONTENT and DAU both credit the period-scoped content balance; every other type
			// credits the resource balance, whose key carries no period.
			if (RechargeType.CONTENT.equals(type) || RechargeType.DAU.equals(type)) {
				rechargeKey = KeyUtil.getContentKey(period, appkey);
				//写入具体WID 
				if (concreteWInfo != null) {
					setWDetialInfo(jedisMSServer, appkey, period, concreteWInfo);
				}
			} else {
				rechargeKey = KeyUtil.getResKey(appkey);
				// The sorted set serves as a plain set of appkeys, with the score fixed at 1 so
				// re-adding changes nothing; SnapshotServiceImpl reads it to find every appkey to
				// snapshot.
				String appkeySetKey = KeyUtil.getResAppkeySetKey();
				//记录所有的应用appkey 为资源W快照作准备,值不做处理,统一设成1
				jedisMSServer.zadd(appkeySetKey, 1, String.valueOf(appkey));
			}
			contentTotalKey = KeyUtil.getContentTotalKey(period, appkey);
			resTotalKey = KeyUtil.getResTotalKey(period, appkey);
			// The script adds valueL to both the balance and one of the two period totals in one
			// atomic step. The Redis write happens after the DB insert, so a Redis failure removes
			// the record again and a retry with the same tradeid credits the balance.
			jedisMSServer.evalshaAtMaster(sha14Recharge, 4, rechargeKey, contentTotalKey, resTotalKey, String.valueOf(valueL));
		} catch (SQLException e) {
			ApiLogger.error("recharge exception: tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e);
			throw new CAException(CAExceptionFactor.CA_FAILURE_DB_OP);
		} catch (Exception e) {
			// NOSCRIPT means the server holds no cached copy of the script; the source is loaded
			// and the call repeated once, and only a failure of that retry deletes the row and
			// reports a Redis error.
			if (e instanceof JedisDataException && e.getMessage().startsWith("NOSCRIPT")) {
				try {
					jedisMSServer.scriptLoad(script4Recharge);
					jedisMSServer.evalshaAtMaster(sha14Recharge, 4, rechargeKey, contentTotalKey, resTotalKey, String.valueOf(valueL));
				} catch (Exception e1) {
					ApiLogger.error("recharge exception: tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e1);
					if (recordId > 0) {
						rechargeDao.delete(recordId, period);
					}
					throw new CAException(CAExceptionFactor.CA_FAILURE_REDIS_OP);
				}
			} else {
				ApiLogger.error("recharge exception: tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e);
				if (recordId > 0) {
					rechargeDao.delete(recordId, period);
				}
				throw new CAException(CAExceptionFactor.CA_FAILURE_REDIS_OP);
			}
		}
		return true;
	}

	/*
	 * 扣费
	 * (non-Javadoc)
	 * @see com.weibo.ca.core.service.RechargeService#penalty(java.lang.String, com.weibo.ca.core.bean.RechargeType, double)
	 */
	@Override
	public boolean penalty(String tradeid, RechargeType type, double value) {
		String[] subTradeid = tradeid.split("-");
		long source = Long.valueOf(subTradeid[0]);
		String period = subTradeid[1];
		long appkey = Long.valueOf(subTradeid[2]);
		long valueL = (long) (value * 10);
		
		String contentKey = KeyUtil.getContentKey(period, appkey);
		String resKey = KeyUtil.getResKey(appkey);
		String contentTotalKey = KeyUtil.getContentTotalKey(period, appkey);
		String resTotalKey = KeyUtil.getResTotalKey(period, appkey);
		JedisMSServer jedisMSServer = RedisUtil.getJedis(appkey);
		
		try {
			// A tradeid that is already recorded returns true with no deduction.
			boolean exist  = rechargeDao.isExistTradeid(tradeid, period);
			if (exist) {
				return true;
			}
			// The script may take less than asked when balances run short, and the row stores the
			// negation of what it reports; for example, asking 100 against content 30 and resource
			// 50 records -80.
			Object result = jedisMSServer.evalshaAtMaster(sha14Penalty, 5, contentKey, resKey, contentTotalKey, resTotalKey, String.valueOf(valueL));
			long actualPenalty = Long.valueOf(result.toString());
			valueL = actualPenalty;
			rechargeDao.add(tradeid, source, appkey, type.getType(), period, -valueL);
		} catch (SQLException e) {
			ApiLogger.error("penalty exception:  tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e);
			throw new CAException(CAExceptionFactor.CA_FAILURE_DB_OP);
		} catch (Exception e) {
			if (e instanceof JedisDataException && e.getMessage().startsWith("NOSCRIPT")) {
				try {
					jedisMSServer.scriptLoad(script4Penalty);
					Object result = jedisMSServer.evalshaAtMaster(sha14Penalty, 5, contentKey, resKey, contentTotalKey, resTotalKey, String.valueOf(valueL));
					long actualPenalty = Long.valueOf(result.toString());
					valueL = actualPenalty;
					rechargeDao.add(tradeid, source, appkey, type.getType(), period, -valueL);
				} catch (SQLException e1) {
					ApiLogger.error("penalty exception: tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e1);
					throw new CAException(CAExceptionFactor.CA_FAILURE_DB_OP);
				} catch (Exception e1) {
					ApiLogger.error("penalty exception: tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e1);
					throw new CAException(CAExceptionFactor.CA_FAILURE_REDIS_OP);
				}
			} else {
				ApiLogger.error("penalty exception: tradeid:" + tradeid + ",type:" + type.getDesc() + ",value:" + value, e);
				throw new CAException(CAExceptionFactor.CA_FAILURE_REDIS_OP);
			}
		}
		return true;
	}
	
	/*
	 * 将具体的WID列表写入redis
	 */
	private void setWDetialInfo(JedisMSServer jedisMSServer, long appkey, String period, long[] concreteWInfo) {
		// Array positions map in order to the follow, status, retweet, comment and attribute count
		// keys for the period; a shorter array sets only the leading keys, and one longer than
		// five makes keys.get throw, which recharge handles as a Redis failure.
		List<String> keys = new ArrayList<String>();
		//将具体WID和信息写入redis
		keys.add(KeyUtil.getFollowTimeskey(period, appkey));
		keys.add(KeyUtil.getStatusTimeskey(period, appkey));
		keys.add(KeyUtil.getRetweetTimesKey(period, appkey));
		keys.add(KeyUtil.getCommentTimesKey(period, appkey));
		keys.add(KeyUtil.getAttributeTimeskey(period, appkey));
		for (int i = 0; i < concreteWInfo.length; i++) {
			jedisMSServer.set(keys.get(i), concreteWInfo[i]);
		}
	}
	
	/**
	 * KEYS[1] is the balance and KEYS[4] the amount, passed as a key rather than in ARGV. A
	 * missing or positive balance is increased, but a zero or negative one is overwritten, so -20
	 * recharged with 50 becomes 50. The amount is then added to KEYS[2], the content total, when
	 * the balance key ends in "t", and otherwise to KEYS[3], the resource total.
	 */
	private String script4Recharge = "local value = redis.call(\"GET\",KEYS[1])\r"
			+ "if value == false or tonumber(value) > 0 then\r"
			+ "redis.call(\"INCRBY\",KEYS[1],KEYS[4])\r"
			+ "else\r"
			+ "redis.call(\"SET\",KEYS[1],KEYS[4])\r"
			+ "end\r"
			+ "if string.sub(KEYS[1],-1,-1) == \"t\" then\r"
			+ "redis.call(\"INCRBY\",KEYS[2],KEYS[4])\r"
			+ "else\r"
			+ "redis.call(\"INCRBY\",KEYS[3],KEYS[4])\r"
			+ "end\r"
			+ "return KEYS[4]\r";
	
	/**
	 * Takes KEYS[5] from the content balance KEYS[1] first, and whatever content could not cover
	 * from the resource balance KEYS[2]. Each period total (KEYS[3], KEYS[4]) drops only by the
	 * part its balance actually covered, and the balances may be left negative. Example: content
	 * 30, resource 50 and amount 100 leave the balances at -70 and -20, lower the totals by 30 and
	 * 50, and return 80; when content covers the whole amount, 100 is returned.
	 */
	private String script4Penalty = "local actualPenaltyValue = 0\r"
			+ "local rest = KEYS[5]\r"
			+ "local contentValue = redis.call(\"decrby\",KEYS[1],KEYS[5])\r"
			+ "if contentValue < 0 then\r"
			+ "if contentValue > -KEYS[5] then\r"
			+ "actualPenaltyValue = KEYS[5] + contentValue\r"
			+ "rest = KEYS[5] - actualPenaltyValue\r"
			+ "redis.call(\"decrby\",KEYS[3],actualPenaltyValue)\r"
			+ "end\r"
			+ "local resValue = redis.call(\"decrby\",KEYS[2],rest)\r"
			+ "if resValue < 0 then\r"
			+ "if resValue > -rest then\r"
			+ "actualPenaltyValue = actualPenaltyValue + rest + resValue\r"
			+ "redis.call(\"decrby\",KEYS[4],rest + resValue)\r"
			+ "end\r"
			+ "return actualPenaltyValue\r"
			+ "end\r"
			+ "redis.call(\"decrby\",KEYS[4], rest)\r"
			+ "return KEYS[5]\r"
			+ "end\r"
			+ "redis.call(\"decrby\",KEYS[3],KEYS[5])\r"
			+ "return KEYS[5]\r";
	
	
	public void setRechargeDao(RechargeDao rechargeDao) {
		this.rechargeDao = rechargeDao;
	}
}
