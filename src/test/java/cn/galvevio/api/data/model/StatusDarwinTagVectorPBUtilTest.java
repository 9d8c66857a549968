/*
 * Round-trips a tag vector through StatusDarwinTagVectorPBUtil.toPB and parseFromPB, then compares
 * each tag's JSON form before and after, so a field that the protobuf path drops or alters shows
 * up as a string mismatch.
 */
package cn.galvevio.api.data.model;

import static org.junit.Assert.assertEquals;

import cn.galvevio.api.data.protobuf.StatusDarwinTagVector;

import java.util.Arrays;

import org.junit.Test;

/**
 * The stored form of a status's tags (the cache value of StatusContentTagServiceImpl) keeps the hot-weibo
 * tags and each darwin tag's bd_object_type.
 */
public class StatusDarwinTagVectorPBUtilTest {

	@Test
	public void keepsHotWeiboTagsAndObjectKind() {
		StatusDarwinTagVector vector = new StatusDarwinTagVector();
		vector.setDarwinTags(Arrays.asList(new StatusDarwinTagVector.DarwinTag("topic", "1022:1", "电影", "movie", 0.5, 3.0)));
		vector.setHotWeiboTags(Arrays.asList(new StatusDarwinTagVector.HotWeiboTag("7", "hot", "热门", 0.8, "sinaweibo://x")));

		StatusDarwinTagVector read = StatusDarwinTagVectorPBUtil.parseFromPB(StatusDarwinTagVectorPBUtil.toPB(vector));

		// Comparing the toJsonObj strings checks, in one assertion, the tag's fields as its JSON
		// form renders them.
		assertEquals(vector.getDarwinTags().get(0).toJsonObj().toString(), read.getDarwinTags().get(0).toJsonObj().toString());
		assertEquals(1, read.getHotWeiboTags().size());
		assertEquals(vector.getHotWeiboTags().get(0).toJsonObj().toString(), read.getHotWeiboTags().get(0).toJsonObj().toString());
	}
}
