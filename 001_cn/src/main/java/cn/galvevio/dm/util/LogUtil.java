/*
 * Routes direct-message audit and statistics lines to separate log4j loggers, one per category
 * name. Each scribe method writes its message at info level to one logger and turns any exception
 * into a warning, so logging failures never reach the caller. The delete helpers format a record
 * first: deleted ids as a tab-separated line, or deleted contents as JSON sent through
 * scribeDeleteActionApi.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.dm.model.DirectMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class LogUtil {
	
	/**
	 * The log4j configuration routes output by these category names, so changing a name here
	 * reroutes its lines.
	 */
	private static Logger delidsLog = Logger.getLogger("scribe_action");
	private static Logger scribeApiLog = Logger.getLogger("scribe_stat");
	private static Logger scribeMcqLog = Logger.getLogger("scribe_mcq");
	private static Logger scribeSearchLog = Logger.getLogger("scribe_search");
	private static Logger scribeContactLog = Logger.getLogger("scribe_contact");
	private static Logger scribeConvApiLog = Logger.getLogger("conv_stat");
	private static Logger scribeBlockApiLog = Logger.getLogger("block_stat");
	private static Logger scribeDeleteActionApiLog = Logger.getLogger("delete_action");

	public static void printDeleteDmIdsLog(long owneruid,final List<Long> ids, String type,long sessionId) {
		try {
			// Null or empty id lists write nothing.
			if (ids == null || ids.size() == 0)
				return;

			// sessionId is written under the key time.
			String info = "[delete dm]" + "\t" + "type=" + type + "\t" + "time=" + sessionId;
			String idsStirng = CommonUtil.listLong2String(ids);
			delidsLog.info(info + "\t" + "owneruid=" + owneruid + "\t" + "dmids=" + idsStirng);
		} catch (Exception e) {
			ApiLogger.error("printDeleteDmIdsLog error, owneruid="+owneruid, e);
		}
	}
	
	/**
	 * Unlike the other methods this has no try block, so failures propagate: owneruid is unboxed
	 * and must be non-null, and dms plus each message's created_at must be non-null.
	 */
	public static void printDeleteDmContentLog(Long owneruid, Long otheruid,
			final List<DirectMessage> dms, String type, long sessionId) {
		JsonBuilder jb = new JsonBuilder();
		jb.append("owneruid", owneruid.longValue());
		// otheruid is included only for the with_content type, and only when present.
		if ("with_content".equals(type) && otheruid != null)
			jb.append("otheruid", otheruid.longValue());
		// date is the time of logging, not of deletion or of message creation.
		jb.append("date", new Date().toString());
		jb.append("sessionId", sessionId);

		List<JsonBuilder> jbs = new ArrayList<JsonBuilder>();
		JsonBuilder dmjb;
		for (final DirectMessage dm : dms) {
			dmjb = new JsonBuilder();
			dmjb.append("id", dm.id);
			dmjb.append("text", dm.text);
			dmjb.append("created_at", dm.created_at.toString()).flip();

			jbs.add(dmjb);
		}

		jb.appendJsonArr("content", jbs).flip();

		scribeDeleteActionApi(jb.toString());
	}


	
	public static void scribeApi(String msg) {
		try {
			scribeApiLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeApi error, ", e);
		}
	}

	public static void scribeConvApi(String msg) {
		try {
			scribeConvApiLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeConvApiLog error, ", e);
		}
	}


	public static void scribeBlockApi(String msg) {
		try {
			scribeBlockApiLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeConvApiLog error, ", e);
		}
	}
	
	public static void scribeDeleteActionApi(String msg) {
		try {
			scribeDeleteActionApiLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeDeleteActionApiLog error, ", e);
		}
	}
	
	public static void scribeMcq(String msg) {
		try {
			scribeMcqLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeMcq error, ", e);
		}
	}
	
	public static void scribeSearch(String msg) {
		try {
			scribeSearchLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeSearch error, ", e);
		}
	}
	
	public static void scribeContact(String msg) {
		try {
			scribeContactLog.info(msg);
		} catch (Exception e) {
			ApiLogger.warn("scribeContact error, ", e);
		}
	}
}
