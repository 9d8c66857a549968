package cn.galvevio.api.data.model;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.protobuf.FeedWrap;

/**
 * A status with an empty card list goes to protobuf without url objects (it threw before).
 */
public class FeedPBUtilTest {

	@Test
	public void emptyCardListWritesNoUrlObjects() {
		Status status = new Status();
		status.id = 3400000000000001L;
		status.mid = "3400000000000001";
		status.created_at = new Date();
		status.text = "text";
		// Empty rather than null: this is the case under test.
		status.cardInfos = new HashSet<CardInfo>();
		FeedWrap.Feed.Status pb = FeedPBUtil.toPBObject(status, false, true, true, false, false, false, false, 0);
		// An empty card set gives a count of 0 instead of an exception.
		assertEquals(0, pb.getUrlObjectsCount());
		assertEquals(3400000000000001L, pb.getId());
	}
}
