package cn.galvevio.api.idsmapping;

import static org.junit.Assert.assertEquals;

import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.DaoUtil.ShardDbTblHash;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The ids mapping filters as idsmapping.xml joins them, over the mapping tables (status_index_N) behind memcached:
 * a request's old api id turns into its uuid, a response's uuids of the old era into their api ids, while uuids
 * issued after the change and ids without a mapping stay as they are. The program's XML (web.xml's list), as
 * idsMappingService takes dataServiceUsers.xml's commentService. Comment ids of this test: 18930002xx.
 */
public class IdsMappingFiltersTest {

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml",
				"userServices.xml", "applicationContextFront.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static void map(String table, long from, long to) {
		ShardDbTblHash hash = DaoUtil.getShardDbTblHash(from);
		String columns = table.startsWith("apiid") ? " (apiid, uuid)" : " (uuid, apiid)";
		context.getBean("jdbcTemplateMblogHot", JdbcTemplate.class).update("replace into status_index_" + hash.getDbHash()
				+ "." + table + String.valueOf(hash.getTblHash()) + columns + " values (?, ?)", from, to);
	}

	@Test
	public void requestIdsOldToNewAndResponseIdsNewToOld() {
		long salt = System.nanoTime() % 1000000;
		long apiId = 1300000000L + salt;
		long uuid = 3300000000000000L + salt * 1000;
		long rtUuid = uuid + 1;
		long afterChange = 4300000000000000L + salt;
		map("apiid_uuid_index_", apiId, uuid);
		map("uuid_apiid_index_", uuid, apiId);

		IdsMappingHelper helper = context.getBean("idsMappingHelper", IdsMappingHelper.class);
		assertEquals(uuid, helper.convertRequestId(RequestInfoHelper.STATUS_ID, apiId));
		// the old ids below FIX_STATUS_ID are kept
		assertEquals(3300000000000000L, helper.convertRequestId(RequestInfoHelper.STATUS_ID, 3300000000000000L));

		ResponseFilter json = context.getBean("idsMappingJsonResponseFilter", ResponseFilter.class);
		String body = "{\"id\":" + uuid + ",\"idstr\":\"" + uuid + "\",\"text\":\"t\",\"retweeted_status\":{\"id\":"
				+ rtUuid + "},\"statuses\":[{\"id\":" + afterChange + "}]}";
		assertEquals("{\"id\":" + apiId + ",\"idstr\":\"" + apiId + "\",\"text\":\"t\",\"retweeted_status\":{\"id\":"
				+ rtUuid + "},\"statuses\":[{\"id\":" + afterChange + "}]}",
				json.doFilter(body, ResponseInfoHelper.getV4ResponseInfo("/2/statuses/show")));
		// JSONP keeps its wrapping
		assertEquals("try{cb({\"id\":" + apiId + "});}catch(e){}", json.doFilter("try{cb({\"id\":" + uuid + "});}catch(e){}",
				ResponseInfoHelper.getV4ResponseInfo("/2/statuses/show")));
	}

	@Test
	public void queryMidResponsesKeepTheirValuesUnderTheConvertedIds() {
		long salt = System.nanoTime() % 1000000;
		long apiId = 1300000000L + salt;
		long uuid = 3300000000000000L + salt * 1000 + 2;
		map("uuid_apiid_index_", uuid, apiId);

		ResponseFilter json = context.getBean("idsMappingJsonResponseFilter", ResponseFilter.class);
		assertEquals("[{\"" + apiId + "\":\"yBLBd3Gx\"},{\"" + apiId + "\":7}]", json.doFilter("[{\"" + uuid
				+ "\":\"yBLBd3Gx\"},{\"" + uuid + "\":7}]", ResponseInfoHelper.V4_QUERY_MID_RESPINFO_STATUS));
	}

	/** a comment of the comment tables (cmt_N.cmt_base_XX) next to id, below or above, in id's table */
	private static long nearbyComment(long id, int step, long mid) {
		long near = id + step;
		while (!DaoUtil.getShardDbTblHash(near).equals(DaoUtil.getShardDbTblHash(id))) {
			near += step;
		}
		ShardDbTblHash hash = DaoUtil.getShardDbTblHash(near);
		context.getBean("jdbcTemplateMblogHot", JdbcTemplate.class).update("replace into cmt_" + hash.getDbHash() + ".cmt_base_"
				+ String.valueOf(hash.getTblHash()) + " (id, mid) values (?, ?)", near, mid);
		return near;
	}

	@Test
	public void commentRangeIdsWithoutAMappingTakeTheNearestStoredComment() {
		long apiId = 1893000250L;
		// their mids are comments of the uuid era, their own ids
		nearbyComment(apiId, -1, 3400000018930251L);
		nearbyComment(apiId, 1, 3400000018930252L);

		IdsDirectMappingService ids = context.getBean("idsDirectMappingService", IdsDirectMappingService.class);
		assertEquals(3400000018930251L, ids.convertCommentMaxId(apiId, true));
		assertEquals(3400000018930252L, ids.convertCommentSinceId(apiId, true));
		// no range (0) stays as it is
		assertEquals(0L, ids.convertCommentMaxId(0L, true));
	}
}
