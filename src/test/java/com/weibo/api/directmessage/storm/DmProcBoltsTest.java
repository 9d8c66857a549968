/*
 * Prepares rows once for the whole class: the day's backup table, sender and recipient user rows
 * with their cache entries dropped, and one message row keyed by ID. Tuples and the output
 * collector are dynamic proxies. A tuple answers only its data field, and the collector records
 * each emitted values list. The backup bolt must run first, because its emitted id is the input to
 * the delete bolt.
 */
package com.weibo.api.directmessage.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.topology.IRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;

import com.weibo.api.commons.memcache.MemCacheTemplate;

import com.weibo.api.directmessage.storm.proc.bolt.BakePrivateDMBolt;
import com.weibo.api.directmessage.storm.proc.bolt.DeleteDmsBolt;
import com.weibo.api.directmessage.storm.proc.util.DmProcInit;
import com.weibo.api.storm.bolt.BoltFactory;

/**
 * The DM processing bolts as a Storm worker runs them, with this test doing the host's part: the bolts built by
 * BoltFactory, prepared (their Spring context from dmProc.xml), and executed on a tuple of message ids; the backup bolt
 * copies the message to the day's backup table and passes the ids on, the delete bolt removes them.
 */
public class DmProcBoltsTest {

	/**
	 * Varies per run and stays below 2999000100000000, so reruns use a fresh message id.
	 */
	private static final long ID = 2999000000000000L + System.currentTimeMillis() % 100000000L;
	private static final long SENDER = 1918000000L;
	private static JdbcTemplate dm;
	private static JdbcTemplate bake;
	private static String bakeTable;

	@BeforeClass
	public static void rows() {
		// Loads the bolts' Spring context, from which every bean below is read.
		DmProcInit.init();
		dm = (JdbcTemplate) DmProcInit.springContext.getBean("dmJdbcTemplate");
		// A JdbcTemplate is built over the dmBakeDataSource bean for the backup tables.
		bake = new JdbcTemplate();
		bake.setDataSource((DataSource) DmProcInit.springContext.getBean("dmBakeDataSource"));
		// Today's backup table, named by yyMMdd, is created from message_template if absent so the
		// bolt can write to it.
		bakeTable = "message.message_" + new SimpleDateFormat("yyMMdd").format(new Date());
		bake.execute("create table if not exists " + bakeTable + " like message.message_template");
		// the sender and the recipient, as the user service reads them
		JdbcTemplate users = (JdbcTemplate) DmProcInit.springContext.getBean("userJdbcTemplate");
		ShardingPolicy policy = (ShardingPolicy) DmProcInit.springContext.getBean("newUserShardingPolicy");
		MemCacheTemplate<?> mc = (MemCacheTemplate<?>) DmProcInit.springContext.getBean("userMcTemplate");
		for (long uid : new long[] { SENDER, SENDER + 1 }) {
			// Each user row is replaced in the table its sharding policy picks, and the uid's .sut
			// cache entry is dropped so the new row is read.
			users.update("delete from " + policy.getTableName(uid) + " where uid=?", new Object[] { uid });
			users.update("insert into " + policy.getTableName(uid) + " (uid, level, type, nick, unick) values (?,?,?,?,?)",
					new Object[] { uid, 1, 1, "dm" + uid, "dm" + uid });
			mc.delete(uid + ".sut");
		}
		// The message is inserted with the current ctime and empty props; ID is the key the bolts
		// look up.
		dm.update("insert into directmessage.message_0909 (msgid, senderid, recipientid, msg_content, ctime, appid, ip, props)"
				+ " values (?, ?, ?, ?, now(), 0, 0, '')", new Object[] { ID, SENDER, SENDER + 1, "backed up" });
	}

	private static Tuple tuple(final String data) {
		return (Tuple) Proxy.newProxyInstance(Tuple.class.getClassLoader(), new Class<?>[] { Tuple.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// getFields and the two by-field getters are the only calls served. Any
						// other Tuple method throws, which fails the test if a bolt reads more
						// than the data field.
						if (method.getName().equals("getFields")) {
							return new Fields("data");
						}
						if (method.getName().equals("getValueByField") || method.getName().equals("getStringByField")) {
							// Only the data field has a value; other names read as null.
							return "data".equals(args[0]) ? data : null;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static OutputCollector collector(final List<List<Object>> emitted) {
		return new OutputCollector((IOutputCollector) Proxy.newProxyInstance(IOutputCollector.class.getClassLoader(),
				new Class<?>[] { IOutputCollector.class }, new InvocationHandler() {
					@SuppressWarnings("unchecked")
					public Object invoke(Object proxy, Method method, Object[] args) {
						// IOutputCollector.emit receives the stream id, anchors and values. The
						// values list is copied, and an empty list of task ids is returned.
						if (method.getName().equals("emit")) {
							emitted.add(new ArrayList<Object>((List<Object>) args[2]));
							return new ArrayList<Integer>();
						}
						// Acks, fails and other calls are ignored.
						return null;
					}
				}));
	}

	@Test
	public void backupThenDelete() {
		List<List<Object>> emitted = new ArrayList<List<Object>>();
		IRichBolt bakeBolt = BoltFactory.buildBolt(BakePrivateDMBolt.class, "bake");
		// Prepared with an empty config and no topology context; the collector records what the
		// bolt emits.
		bakeBolt.prepare(new HashMap<Object, Object>(), null, collector(emitted));
		bakeBolt.execute(tuple(String.valueOf(ID)));

		assertEquals("backed up", bake.queryForObject("select msg_content from " + bakeTable + " where msgid=?",
				new Object[] { ID }, String.class));
		assertEquals(1, emitted.size());
		// the wrapper puts the request id first, then the ids the delete bolt reads
		assertNotNull(emitted.get(0).get(0));
		// The emitted id is the message id as text.
		assertEquals(String.valueOf(ID), emitted.get(0).get(1));

		IRichBolt deleteBolt = BoltFactory.buildBolt(DeleteDmsBolt.class, "delete");
		deleteBolt.prepare(new HashMap<Object, Object>(), null, collector(new ArrayList<List<Object>>()));
		// The delete bolt takes the id the backup bolt emitted, chaining the two as a topology
		// would.
		deleteBolt.execute(tuple((String) emitted.get(0).get(1)));
		// After the delete bolt runs, no row with ID is left in the source table.
		assertEquals(0, dm.queryForInt("select count(*) from directmessage.message_0909 where msgid=?", new Object[] { ID }));
	}
}
