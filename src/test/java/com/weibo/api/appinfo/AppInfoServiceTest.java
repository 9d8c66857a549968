/*
 * Drives the app info beans of a Spring context against MariaDB, memcached and a remote app-info
 * endpoint, using appkeys 1812000001 to 1812000012. Those appkeys pair with appids 181201 to
 * 181212. start wipes the rows and cache entries of all those appkeys once, so each test that adds
 * an app gets a first-time insert. Tests write through AppInfoOptService and read back through
 * AppInfoService, and the permission and file-refresh tests also go through the remote endpoint.
 */
package com.weibo.api.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.model.PostSource;
import com.weibo.api.appinfo.service.AppInfoOptService;
import com.weibo.api.appinfo.service.AppInfoOptServiceImpl;
import com.weibo.api.appinfo.service.AppInfoService;
import com.weibo.api.commons.memcache.CacheAble;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The app info job (005) as the program starts it: the beans of appinfo.xml over MariaDB, memcached and the
 * app-info stand-in of scripts/servers.sh. Apps of this test use appkeys 18120000xx.
 */
public class AppInfoServiceTest {

	private static ClassPathXmlApplicationContext ctx;
	private static AppInfoService service;
	private static AppInfoOptService opt;
	private static JdbcTemplate db;
	private static CacheAble<String> mc;

	@SuppressWarnings("unchecked")
	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "appinfo.xml");
		service = ctx.getBean("appInfoService", AppInfoService.class);
		opt = ctx.getBean(AppInfoOptService.class);
		db = ctx.getBean("appInfoTemplate", JdbcTemplate.class);
		mc = ctx.getBean("appinfoMemCache", CacheAble.class);
		// The appid-keyed cache entry is derived from the appkey, for example 1812000010 -
		// 1812000000 + 181200 = 181210. That is the appid the tests give that appkey, so all three
		// cache entries of an app are dropped.
		for (long appkey = 1812000001L; appkey <= 1812000012L; appkey++) {
			db.update("delete from appinfo where app_key=?", appkey);
			db.update("delete from permission where app_key=?", appkey);
			mc.delete("app.k." + appkey);
			mc.delete("app.ps." + appkey);
			mc.delete("app.i." + (appkey - 1812000000L + 181200));
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Only appid, appkey, name and text status vary. textStatus 1 is given to the app expected to
	 * post under its own name, and 0 to the others.
	 */
	private static AppInfo app(int appid, long appkey, String name, int textStatus) {
		return new AppInfo(appid, appkey, 0L, name, "http://127.0.0.1/" + appid, "s" + appid, 0, "", textStatus, 0, new Date());
	}

	@Test
	public void addedAppIsFoundByKeyAndItsPostSourceById() {
		// addAppInfo reports the outcome as a JSON string, so the exact text is compared.
		assertEquals("{\"result\":true}", opt.addAppInfo(app(181210, 1812000010L, "Added App", 1)));
		AppInfo found = service.getAppInfoByAppKey("1812000010");
		assertNotNull(found);
		assertEquals(181210, found.getAppId());
		assertEquals("Added App", found.getAppName());
		// The post source is found by appid with a null fallback and carries the added app's name.
		PostSource ps = service.getPostSource(181210, null);
		assertEquals("Added App", ps.getName());
	}

	@Test
	public void appids1And174PostUnderTheDefaultSource() {
		// assertSame requires both appids to map to the one shared default instance, not to an
		// equal copy.
		assertSame(PostSource.defaultPostSource, service.getPostSource(1, null));
		assertSame(PostSource.defaultPostSource, service.getPostSource(174, null));
	}

	@Test
	public void unapprovedAppPostsUnderTheStandInName() {
		opt.addAppInfo(app(181209, 1812000009L, "Unapproved", 0));
		// With text status 0 the app's own name is replaced by the fixed name compared here.
		assertEquals("未通过审核应用", service.getPostSourceByAppkey("1812000009", null).getName());
	}

	@Test
	public void addingAnExistingAppFails() {
		opt.addAppInfo(app(181211, 1812000011L, "Twice", 0));
		// The second add of the same appkey fails with an "is exist" error instead of overwriting
		// the row.
		assertEquals("{\"result\":false,\"error\":\"is exist\"}", opt.addAppInfo(app(181211, 1812000011L, "Twice", 0)));
	}

	@Test
	public void deletedAppGivesTheDefault() {
		opt.addAppInfo(app(181212, 1812000012L, "Gone", 0));
		assertNotNull(service.getPostSourceByAppkey("1812000012", null));
		opt.deleteAppInfo(1812000012L);
		// Once deleted, the lookup yields its fallback, here null.
		assertNull(service.getPostSourceByAppkey("1812000012", null));
		// An appkey of "0" returns whatever fallback is passed in, here the default source itself.
		assertSame(PostSource.defaultPostSource, service.getPostSourceByAppkey("0", PostSource.defaultPostSource));
	}

	@Test
	public void refreshMainPostsEachAppkeyOfTheFile() throws Exception {
		File file = File.createTempFile("appkeys", ".txt");
		file.deleteOnExit();
		// Two "app:" lines and one malformed line; the expected "len:2," prefix shows the
		// malformed line isn't counted.
		Files.write(file.toPath(), "app:1812000001\nbad line\napp:1812000002\n".getBytes("UTF-8"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints its result, so System.out is swapped for a buffer and restored in finally,
		// so that a failing main can't leave later output captured.
		System.setOut(new PrintStream(printed, true));
		try {
			AppInfoOptServiceImpl.main(new String[] { file.getPath() });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("len:2,"));
	}

	@Test
	public void remoteAppIsStoredWithItsPermissions() {
		// The call fetches the app from the remote service and stores it. The stored appid 181201
		// and its name come from that answer, as does the intra API list in the permission table.
		assertTrue(service.getPermissionByHttp(1812000001L));
		AppInfo stored = opt.getAppInfo(1812000001L);
		assertEquals(181201, stored.getAppId());
		assertEquals("Local Client", stored.getAppName());
		assertEquals("[\"/2/statuses/update.json\",\"/2/users/show.json\"]",
				db.queryForObject("select intra_apilist from permission where app_key=?", String.class, 1812000001L));

		// a partner's app applied for after 2013-05-28 keeps no intra API permissions
		db.update("insert into permission(app_key, intra_apilist) values(?, '[\"/2/x.json\"]')", 1812000002L);
		assertTrue(service.getPermissionByHttp(1812000002L));
		assertEquals("Local Partner", opt.getAppInfo(1812000002L).getAppName());
		// The permission row inserted beforehand has been removed, leaving zero rows.
		assertEquals(0, db.queryForInt("select count(*) from permission where app_key=?", 1812000002L));
		// an app the remote service doesn't know is not stored
		service.getPermissionByHttp(1812000003L);
		// Nothing is stored for the unknown appkey, so the lookup returns null.
		assertNull(opt.getAppInfo(1812000003L));
	}
}
