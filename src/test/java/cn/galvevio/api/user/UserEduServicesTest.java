/*
 * Builds the resource, platform and user-service contexts once, deletes the test uid's school,
 * company and test-school rows, and drops its cache keys so each run starts empty. One test adds a
 * school, finds it by type, name, province and city, and reads its id back from the table. It then
 * attaches that school to the user and removes it again. The other test adds a career, reads it
 * back per user, and deletes it.
 */
package cn.galvevio.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.model.Career;
import cn.galvevio.api.user.model.School;
import cn.galvevio.api.user.model.UserSchool;
import cn.galvevio.api.user.service.CareerService;
import cn.galvevio.api.user.service.UserEduService;
import cn.galvevio.api.user.util.UserDaoUtil;

import com.weibo.api.commons.memcache.MemCacheTemplate;

/**
 * The schools and careers jobs through the program's Spring XML (platform.xml and userServices.xml),
 * against MariaDB, memcached, the message bus's queue stand-in and the stand-in main site. Rows and
 * keys use uid 9170000041.
 */
public class UserEduServicesTest {

	private static final long UID = 9170000041L;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "platform.xml", "userServices.xml");
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		jdbc.update("delete from user_edu.school_userinfo where uid=?", UID);
		// The school row is matched by name because its id is assigned on insert.
		jdbc.update("delete from user_edu.schools where name='test school'");
		jdbc.update("delete from user_career.company where uid=?", UID);
		MemCacheTemplate<?> mc = ctx.getBean("userMcTemplate", MemCacheTemplate.class);
		// The per-user cache keys go with the rows, so a cached entry cannot bring back removed
		// data.
		for (String suffix : new String[] { ".us", ".usch", ".uc", ".ucar", ".car" }) {
			mc.delete(UID + suffix);
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void schoolsAndTheUsersSchoolsAreStored() {
		UserEduService edu = ctx.getBean("userEduService", UserEduService.class);
		School school = new School();
		school.setName("test school");
		school.setHashNum(UserDaoUtil.createHashNum4School("test school"));
		school.setType(1);
		school.setProvince(11);
		school.setCity(1);
		school.setCreateTime(new Date());
		assertTrue(edu.addSchool(school));
		// The arguments mirror the type, name, province and city set above.
		assertTrue(edu.isExistSchool(1, "test school", 11, 1, 0));
		// The school id is read straight from the table because addSchool returns only a boolean.
		int schoolId = ctx.getBean("userJdbcTemplate", JdbcTemplate.class)
				.queryForInt("select id from user_edu.schools where name='test school'");
		assertEquals("test school", edu.getSchoolById(schoolId).getName());

		UserSchool us = new UserSchool();
		us.setUid(UID);
		us.setSchoolId(schoolId);
		us.setBeginYear(2008);
		us.setDepartment("test department");
		assertTrue(edu.addUserSchool(us));
		Map<Long, UserSchool> mine = edu.getUserSchool(UID);
		assertEquals(1, mine.size());
		// With exactly one entry, the map's single value is the stored row, and it carries the
		// generated id the delete needs.
		UserSchool stored = mine.values().iterator().next();
		assertEquals(2008, stored.getBeginYear());
		// Deleting by id and uid leaves the user with an empty map.
		assertTrue(edu.delUserSchool(stored.getId(), UID));
		assertTrue(edu.getUserSchool(UID).isEmpty());
	}

	@Test
	public void careersAreStoredPerUser() {
		CareerService careers = ctx.getBean("careerService", CareerService.class);
		Career career = new Career();
		career.setUid(UID);
		career.setCompany("test company");
		career.setDepartment("test department");
		career.setBeginYear(2010);
		career.setEndYear(2012);
		assertTrue(careers.addCareer(career));
		Map<Long, Career> mine = careers.getCareer(UID);
		assertEquals(1, mine.size());
		// The stored career carries the generated id that the exist and delete calls take.
		Career stored = mine.values().iterator().next();
		assertEquals("test company", stored.getCompany());
		// the implementation takes the career's id first, then the uid
		assertTrue(careers.isExistCareer(stored.getId(), UID));
		assertTrue(careers.delCareer(stored.getId(), UID));
		// After the delete, the same id and uid no longer exist.
		assertFalse(careers.isExistCareer(stored.getId(), UID));
	}
}
