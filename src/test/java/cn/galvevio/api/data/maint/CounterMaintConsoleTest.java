package cn.galvevio.api.data.maint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.model.Comment;

/**
 * The counter maintenance console's main over the program's Spring XML (ServiceContainer.init), against MariaDB and
 * Redis: a repair of one status's comment counter puts the database's count into Redis.
 */
public class CounterMaintConsoleTest {

	@Test
	public void repairPutsTheCommentCountOfTheDatabaseIntoRedis() throws Exception {
		long statusId = 3342551165000000L + (System.currentTimeMillis() % 100000000L) * 10;
		ClassPathXmlApplicationContext daos = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml",
				"dataDao.xml");
		try {
			CommentShardDao dao = (CommentShardDao) daos.getBean("commentShardDao");
			Comment comment = new Comment();
			comment.id = statusId + 1;
			comment.srcStatus = new Status();
			comment.srcStatus.id = statusId;
			comment.created_at = new Date();
			dao.updateStatusCmtSI(comment, 3);
		} finally {
			daos.close();
		}

		CounterMaintConsole.main(new String[] { "repair", "statusComment", "apidb", "apiredis", "0",
				String.valueOf(statusId), "1" });

		assertTrue("the console's services are set", ServiceContainer.counterBackupService != null
				&& ServiceContainer.friendRedisService != null);
		Integer count = null;
		for (int i = 0; i < 100 && count == null; i++) {
			Thread.sleep(200);
			count = ServiceContainer.counterService.getCommentCountersFromRedis(new long[] { statusId }).get(statusId);
		}
		assertEquals(Integer.valueOf(3), count);
	}
}
