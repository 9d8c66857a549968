/*
 * Builds the resource, platform and user-service contexts once, then seeds the user database and
 * drops memcached entries so the checks start from known rows. The seed holds a domain owned by
 * another uid and a protected nick of that uid, with no leftover protect rule or temporary nicks.
 * The domain test checks form, the default domain, a taken domain, the admin bypass, and a prefix
 * protect rule that is added and then removed. The other tests check keyword-based description and
 * tag checks, and that protected and held nicks count against everyone except their owner until
 * the hold lapses.
 */
package cn.galvevio.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.model.TmpNick;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.util.CommonUtil;

import com.weibo.api.commons.memcache.MemCacheTemplate;

/**
 * The rules the user checks rest on: domains (form, protect rules, taken domains), descriptions and
 * tags against the stand-in keyword service, protected and temporary nicks. Uids 9170000021-29.
 */
public class UserCheckRulesTest {

	/**
	 * UID is the user making the checks, and OTHER_UID owns the seeded domain and nicks.
	 */
	private static final long UID = 9170000021L;
	private static final long OTHER_UID = 9170000022L;

	private static ClassPathXmlApplicationContext ctx;
	private static UserCheckService check;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml", "userServices.xml");
		check = ctx.getBean("userCheckService", UserCheckService.class);
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		MemCacheTemplate<?> mc = ctx.getBean("userMcTemplate", MemCacheTemplate.class);
		// Deleting before inserting keeps the seed repeatable; this row makes "usrowned" a taken
		// domain.
		jdbc.update("delete from user_idx.user_idx where uid=?", OTHER_UID);
		jdbc.update("insert into user_idx.user_idx (uid, domain) values (?,?)", OTHER_UID, "usrowned");
		jdbc.update("delete from user_extend.protect_rule where keyword in ('usrpro')");
		jdbc.update("delete from user.protect_nick where nick in ('usrkept')");
		jdbc.update("insert into user.protect_nick (nick, uid) values ('usrkept', ?)", OTHER_UID);
		jdbc.update("delete from tmpnick.api_user_tmpnick where nick in ('usrheld', 'usrold')");
		jdbc.update("delete from tmpnick.user_tmpnick where nick in ('usrheld', 'usrold')");
		// Cached lookups under these keys could hide the rows just written or deleted, so they are
		// dropped before any check.
		for (String key : new String[] { "usrowned.sd2u", "usrfree.sd2u", "usrkept.mn2u", "usrheld.mn2u", "usrold.mn2u" }) {
			mc.delete(key);
		}
		for (String nick : new String[] { "usrheld", "usrold" }) {
			mc.delete(nick + ".utn");
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void domainsFollowTheirFormTheProtectRulesAndTheIndex() {
		assertTrue(check.isDomainAvailable(UID, "usrfree", false));
		// Each refused case isolates one rule, named in its message. The admin flag skips these
		// rules, so the three-letter "usr" passes.
		assertFalse("too short", check.isDomainAvailable(UID, "usr", false));
		assertFalse("digits only", check.isDomainAvailable(UID, "12345678", false));
		assertFalse("default domain", check.isDomainAvailable(UID, "000000", false));
		assertFalse("taken", check.isDomainAvailable(UID, "usrowned", false));
		assertTrue("an admin passes", check.isDomainAvailable(UID, "usr", true));
		// rule 2 is "^k": a domain starting with the keyword
		assertTrue(check.addProtectRule("usrpro", 2, 2));
		assertFalse(check.isDomainAvailable(UID, "usrprox", false));
		assertTrue(check.isDomainAvailable(UID, "xi17pro", false));
		assertTrue(check.delProtectRule("usrpro", 2));
		assertTrue(check.isDomainAvailable(UID, "usrprox", false));
	}

	@Test
	public void descriptionsAndTagsAreCheckedByTheKeywordService() {
		assertTrue(check.isDescriptionAvailable(UID, "hello there", null, "127.0.0.1", 0, false));
		// With the last flag false, text containing BADWORD is refused; with it true, text
		// containing badword passes.
		assertFalse(check.isDescriptionAvailable(UID, "a BADWORD inside", null, "127.0.0.1", 0, false));
		assertTrue(check.isDescriptionAvailable(UID, "a badword inside", null, "127.0.0.1", 0, true));
		assertTrue(check.isInBlackTag("违禁词"));
		assertFalse(check.isInBlackTag("travel"));
		// Batch checks answer per tag in input order: travel is clean and badword is flagged, and
		// isValidKeyWord_Batch gives 0 and 4 for the same two tags.
		assertEquals(Arrays.asList(false, true), check.isBlacktagBatch(new String[] { "travel", "badword" }));
		assertEquals(Arrays.asList(0, 4), check.isValidKeyWord_Batch(new String[] { "travel", "badword" }));
	}

	@Test
	public void protectedAndTemporaryNicksAreKeptForTheirOwners() {
		// The protected nick is reported for a user other than its owner, but not for the owner.
		assertTrue(check.isProtectedNick("usrkept", UID));
		assertFalse(check.isProtectedNick("usrkept", OTHER_UID));

		TmpNick held = new TmpNick();
		held.setNick("usrheld");
		held.setUid(OTHER_UID);
		held.setCreateTime(new Date());
		// A freshly held temporary nick counts against other users but not against its owner.
		assertTrue(check.addTmpNick(held));
		assertTrue(check.isTmpNick("usrheld", UID));
		assertFalse(check.isTmpNick("usrheld", OTHER_UID));

		TmpNick old = new TmpNick();
		old.setNick("usrold");
		old.setUid(OTHER_UID);
		// createTime lies one minute beyond TMP_NICK_TIME before now, so the hold has lapsed and
		// the nick no longer counts.
		old.setCreateTime(new Date(System.currentTimeMillis() - CommonUtil.TMP_NICK_TIME - 60000));
		assertTrue(check.addTmpNick(old));
		assertFalse("held longer than the hold time", check.isTmpNick("usrold", UID));
	}
}
