/*
 * Builds one Spring application context from a fixed list of classpath XML files and copies named
 * service, counter and cluster-database beans from it into public static fields. Callers run init
 * once at startup. It calls initCTX and then fetches each bean in turn, so after a true result
 * every field is set. The maintenance classes reach those fields through a static import, and the
 * context itself stays private and is created at most once per JVM.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.dao.impl.MblogClusterDaoSupporter;
import cn.galvevio.api.data.dao.impl.MblogClusterDatabases;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.MentionService;
import cn.galvevio.api.data.service.StatusService;
import cn.galvevio.api.data.service.UserExtInfoService;
import cn.galvevio.api.data.service.impl.AggregateCounterServiceImpl;
import cn.galvevio.api.data.service.impl.CommentServiceImpl;
import cn.galvevio.api.data.service.impl.CounterServiceImpl;
import cn.galvevio.api.data.utils.ConsoleLogger;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServiceContainer {
	protected static ConsoleLogger logger = new ConsoleLogger();
	public static CounterServiceImpl counterService;
	public static AggregateCounterServiceImpl aggregateCounterService;
	public static CounterServiceImpl counterBackupService;
	public static StatusService statusService;
	public static CommentServiceImpl commentService;
	public static FriendService friendService;
	public static FriendService friendRedisService;
	public static MblogClusterDatabases clusterDatabases;
	public static UserExtInfoService userExtInfoService;
	public static MblogClusterDaoSupporter clusterDaoSupporter;
	public static MentionService mentionService;

	/**
	 * Stays null until a context has been built. A constructor failure leaves it null, so initCTX
	 * can be called again after a false result.
	 */
	private static ApplicationContext ctx = null;

	/**
	 * Once ctx is set, any later call throws instead of returning false, so calling init after a
	 * successful initCTX (or init) throws.
	 */
	public static boolean initCTX() {
		if (ctx != null) {
			logger.error("Error: try to init twice");
			throw new IllegalArgumentException("Error: try to init twice");
		}
		// Any exception while the context loads its XML files is logged and turned into a false
		// result.
		try {
			ctx = new ClassPathXmlApplicationContext(
					"resource/applicationContextUserAttention-resource.xml",
					"resource/applicationContext-resource.xml",
					"resource/applicationContextFront-resource.xml",
					"module/applicationContextUdf-resource.xml",

					"applicationContextUserAttention.xml",
					"applicationContext.xml", "auth.xml", "userServices.xml",
					"applicationContextFront.xml",
					"module/applicationContextMqProc.xml",
					"module/applicationContextUdf.xml"
			);
			logger.info("init success");
			return true;
		} catch (Exception e) {
			logger.error(e);
			logger.error("Error: init udf failed!!!" + e.getMessage());
			return false;
		}
	}

	/**
	 * Beans are looked up by name in a fixed order, and the first null stops the run with false.
	 * Fields fetched before that stay set. A bean of another class makes the cast throw
	 * ClassCastException out of this method instead of returning false.
	 */
	public static boolean init() {
		if (!initCTX()) {
			return false;
		}
		counterService = (CounterServiceImpl) ctx.getBean("counterService");
		if (counterService == null) {
			logger.error("counter service is null");
			return false;
		}

		counterBackupService = (CounterServiceImpl) ctx.getBean("counterBackupService");
		if (counterBackupService == null) {
			logger.error("counter backup service is null");
			return false;
		}

		aggregateCounterService = (AggregateCounterServiceImpl) ctx
				.getBean("aggregateCounterService");
		if (aggregateCounterService == null) {
			logger.error("aggregate counter service is null");
			return false;
		}

		statusService = (StatusService) ctx.getBean("statusService");
		if (statusService == null) {
			logger.error("status service is null");
			return false;
		}

		commentService = (CommentServiceImpl) ctx.getBean("commentService");
		if (commentService == null) {
			logger.error("comment service is null");
			return false;
		}

		friendService = (FriendService) ctx.getBean("friendService");
		if (friendService == null) {
			logger.error("friend service is null");
			return false;
		}
		friendRedisService = (FriendService) ctx.getBean("friendRedisService");
		if (friendRedisService == null) {
			logger.error("friend redis service is null");
			return false;
		}
		clusterDatabases = (MblogClusterDatabases) ctx
				.getBean("clusterDatabases");
		if (clusterDatabases == null) {
			logger.error("cluster databases is null");
			return false;
		}
		clusterDaoSupporter = (MblogClusterDaoSupporter) ctx
				.getBean("clusterDaoSupporter");
		if (clusterDaoSupporter == null) {
			logger.error("mblog cluster is null");
			return false;
		}
		userExtInfoService = (UserExtInfoService) ctx
				.getBean("userExtInfoService");
		if (userExtInfoService == null) {
			logger.error("userExtInfoService is null");
			return false;
		}
		mentionService = (MentionService) ctx.getBean("mentionService");
		if (mentionService == null) {
			logger.error("mentionService is null");
			return false;
		}
		return true;
	}

	/**
	 * Loads the context and fetches only userExtInfoService, which shows whether the XML files and
	 * that one bean resolve. Every other static field stays null.
	 */
	public static void main(String[] args) {
		initCTX();
		userExtInfoService = (UserExtInfoService) ctx
				.getBean("userExtInfoService");
		if (userExtInfoService == null) {
			logger.error("userExtInfoService is null");
		}
	}
}
