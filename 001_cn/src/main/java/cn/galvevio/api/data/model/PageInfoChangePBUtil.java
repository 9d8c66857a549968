package cn.galvevio.api.data.model;

import cn.galvevio.api.data.protobuf.PageWrap;

/**
 * Converts page relation changes to and from their firehose protobuf form.
 */
public class PageInfoChangePBUtil {

	public static PageWrap.PageChangePb toPbObject(PageInfoChange pageInfoChange) {
		return PageWrap.PageChangePb.newBuilder().setUid(pageInfoChange.getUid()).setPageId(pageInfoChange.getPageId())
				.setMsgTime(pageInfoChange.getMsgTime()).build();
	}

	/**
	 * A message without any field set (the extension was absent) gives null.
	 */
	public static PageInfoChange toObject(PageWrap.PageChangePb pb) {
		// A change whose uid, pageId and msgTime are all 0 equals the default instance, so it also
		// reads as null.
		if (pb == null || pb.equals(PageWrap.PageChangePb.getDefaultInstance())) {
			return null;
		}
		return new PageInfoChange(pb.getUid(), pb.getPageId(), pb.getMsgTime());
	}
}
