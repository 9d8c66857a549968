/*
 * Runs auth components from one Spring context, built from five XML files, against MariaDB,
 * memcached and local HTTP services. The areas covered are app credential lookup and caching, a
 * memcached dump tool, password login with failure counting, API rate limits, a black IP feed,
 * daily TAuth tokens and fans-service authorization. Tests share only the context. Most take fresh
 * ids and client IPs from unique(), so counters and rows left by earlier runs don't affect them.
 */
package com.weibo.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.auth.limit.RateLimitService;
import com.weibo.api.auth.provider.BlackIpProvider;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.provider.SsoAuthProvider;
import com.weibo.api.auth.spi.oauth2.message.MessageAuthService;
import com.weibo.api.auth.spi.tauth.TAuthService;
import com.weibo.api.auth.util.MblogAuthCacheDumper;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.SSOAuth;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The auth jobs from the program's Spring XML (auth.xml beside the files it uses), against MariaDB, memcached
 * and the stand-ins of scripts/servers.sh (app info 18120, SSO 18110, black IPs 18111).
 */
public class AuthJobsTest {

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml",
				"auth.xml", "userServices.xml", "dataServiceUsers.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Adds the low 8 digits of nanoTime to a fixed base, for example 123456789012 % 100000000 =
	 * 56789012, giving 1811056789012. Repeated runs therefore rarely reuse an id. A negative
	 * nanoTime gives a negative remainder and an id below the base.
	 */
	private static long unique() {
		return 1811000000000L + System.nanoTime() % 100000000L;
	}

	@Test
	public void appCredentialsFromFileRemoteAndCache() {
		MblogAuthProvider provider = ctx.getBean("mblogAuthProvider", MblogAuthProvider.class);
		CacheDataSource cache = ctx.getBean("fullAppInfoCacheDataSource", CacheDataSource.class);
		// the appkey files, then memcached, then the remote app-info service
		MblogAuth fromFile = provider.getMblogAuthFromHttp("1811000010");
		// An app from the appkey files carries its appid, developer uid, published flag and test
		// users.
		assertEquals(181110, fromFile.getApp_id());
		assertEquals(1811000001L, fromFile.getDeveloper());
		assertTrue(fromFile.isPublish());
		assertTrue(fromFile.isTestUser(1811000002L));

		cache.delete("1812000002.NEW.V4.APP");
		MblogAuth remote = provider.getMblogAuthFromHttp("1812000002");
		assertEquals(181202, remote.getApp_id());
		assertEquals("secret-181202", remote.getApp_secret());
		assertEquals("remote", remote.getProperty("come_from"));
		assertEquals(181202, ((MblogAuth) cache.get("1812000002.NEW.V4.APP")).getApp_id());
		// An unknown appkey gives null from the single lookup and an empty result from the multi
		// lookup.
		assertNull(provider.getMblogAuthFromHttp("1811999999"));
		assertTrue(provider.getMultiLightAppMblogAuth(new String[] { "1811999999" }).isEmpty());

		// in intranet mode (global.intrant_mode) with the switch open, the app info service answers
		MblogAuth service = provider.getMblogAuth("1812000001");
		assertEquals(181201, service.getApp_id());
		assertEquals("service", service.getProperty("come_from"));
		// The post source of the app carries its appid as id.
		assertEquals(181201, provider.getPostSource("1812000001").id);
	}

	@Test
	public void cacheDumperConsole() {
		MblogAuth auth = new MblogAuth(181199, "1811000099");
		auth.setProperty("dumper_check", "yes-" + unique());
		// A random property value is written straight into the cache, so the dumper's output can
		// only match if it read this entry.
		ctx.getBean("fullAppInfoCacheDataSource", CacheDataSource.class).set("1811000099.NEW.V4.APP", auth);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			MblogAuthCacheDumper.main(new String[] { "127.0.0.1:11211", "1811000099" });
			MblogAuthCacheDumper.main(new String[] { "127.0.0.1:11211", "1811999999" });
		} finally {
			System.setOut(out);
		}
		// The present key prints its property as "name:value" and the missing key prints "null".
		// Carriage returns are stripped so line endings compare alike on any platform.
		assertEquals("dumper_check:" + auth.getProperty("dumper_check") + "\nnull\n", buf.toString().replace("\r", ""));
	}

	@Test
	public void passwordLoginAndFailureCounting() {
		SsoAuthProvider sso = ctx.getBean("ssoAuthProvider", SsoAuthProvider.class);
		// A fresh IP keeps failure counts from earlier runs out of this test.
		String ip = "10.11." + (unique() % 250) + "." + (System.nanoTime() % 250);
		SSOAuth ok = sso.authUser("auth-user-1@example.com", "pw", ip);
		assertEquals(1811000001L, ok.getUid());

		String user = "nobody" + unique() + "@example.com";
		// Five wrong tries each return uid 0 with a reason and no exception; the sixth from the
		// same IP throws.
		for (int i = 0; i < 5; i++) {
			SSOAuth bad = sso.authUser(user, "pw", ip);
			assertEquals(0, bad.getUid());
			assertEquals("username or password error", bad.getReason());
		}
		try {
			sso.authUser(user, "pw", ip);
			fail("the sixth try of a user from one IP is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_PWD_TRYLIMIT, e.getFactor());
		}
		// The limit binds to the user and IP pair: another user still logs in from the same IP.
		assertEquals(1811000001L, sso.authUser("auth-user-1@example.com", "pw", ip).getUid());
	}

	@Test
	public void apiRateLimitOfAnUnpublishedApp() {
		RateLimitService service = ctx.getBean("rateLimitService", RateLimitService.class);
		MblogAuth app = new MblogAuth(181198, String.valueOf(unique()));
		app.setDatatype(4);
		String ip = "198.18.0." + (unique() % 250);
		// Fifteen updates pass, and the sixteenth from the same app, IP and uid throws an error
		// with a positive code.
		for (int i = 0; i < 15; i++) {
			service.checkApiRateLimit("/statuses/update", app, ip, 1811000003L);
		}
		try {
			service.checkApiRateLimit("/statuses/update", app, ip, 1811000003L);
			fail("an unpublished app has level 0: 15 updates an hour");
		} catch (WeiboApiException e) {
			assertTrue(e.getFactor().getErrorCode() > 0);
		}
		// A different API path on the same app and IP isn't refused by that limit.
		service.checkApiRateLimit("/users/show", app, ip, 1811000003L);
	}

	@Test
	public void rateLimitSkipsIntranetAddressesAndAnonymousUsers() {
		RateLimitService service = ctx.getBean("rateLimitService", RateLimitService.class);
		MblogAuth app = new MblogAuth(181197, String.valueOf(unique()));
		// There is no assertion: the test passes if 200 calls throw nothing, neither for the 10.x
		// address under USER_IP nor for uid 0 under USER.
		for (int i = 0; i < 200; i++) {
			service.checkRateLimit(app, 1811000004L, "10.1.2.3", RateLimitService.RateLimit.USER_IP);
			service.checkRateLimit(app, 0L, "198.18.7.7", RateLimitService.RateLimit.USER);
		}
	}

	@Test
	public void blankCredentialsFailWithoutCounting() {
		SsoAuthProvider sso = ctx.getBean("ssoAuthProvider", SsoAuthProvider.class);
		String ip = "10.12." + (unique() % 250) + ".1";
		// Six blank-password tries never throw, and the right password then succeeds, so blank
		// tries aren't counted against the limit of five.
		for (int i = 0; i < 6; i++) {
			assertEquals(0, sso.authUser("auth-user-2@example.com", "", ip).getUid());
		}
		assertEquals(1811000002L, sso.authUser("auth-user-2@example.com", "pw", ip).getUid());
	}

	@Test
	public void blackIpFeed() throws Exception {
		BlackIpProvider provider = ctx.getBean("blackIpProvider", BlackIpProvider.class);
		// The feed loads in the background, so the test polls for up to about 5 s before
		// asserting.
		for (int i = 0; i < 50 && !provider.isBlackIp("203.0.113.7"); i++) {
			Thread.sleep(100);
		}
		assertTrue(provider.isBlackIp("203.0.113.7"));
		assertTrue(provider.isBlackIp("198.51.100.23"));
		assertFalse(provider.isBlackIp("203.0.113.8"));
		// The IPv6 loopback address isn't listed.
		assertFalse(provider.isBlackIp("::1"));
	}

	@Test
	public void tauthTokenOfTheDay() throws Exception {
		TAuthService service = ctx.getBean("tauthService", TAuthService.class);
		String appkey = String.valueOf(unique());
		assertTrue(service.resetToken(appkey).startsWith("{\"pre_token\":\""));
		String token = service.getTokenStrV4(appkey);
		assertNotNull(token);
		// The token is stable across reads and doesn't change per call.
		assertEquals(token, service.getTokenStrV4(appkey));

		DataSource ds = ctx.getBean("tauthDataSource", DataSource.class);
		Connection con = ds.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement("select token, time from tauth_token where appkey = ?");
			ps.setLong(1, Long.parseLong(appkey));
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(token, rs.getString("token"));
			// The time column holds today's date as yyMMdd, tying the token to the day it was set.
			assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()), rs.getString("time"));
		} finally {
			// Closing in finally returns the connection to the pool even when an assertion fails.
			con.close();
		}
	}

	@Test
	public void fansServiceAuthorization() {
		MessageAuthService service = ctx.getBean("messageAuthService", MessageAuthService.class);
		long uid = unique();
		assertNull(service.getFansToken(uid));
		// A user holds one app's authorization at a time: a second app is refused with
		// MESSAGE_AUTH_ALREADY until the first is deleted.
		assertTrue(service.insertFansToken(uid, "1812000001"));
		assertEquals("1812000001", service.getFansToken(uid));
		try {
			service.insertFansToken(uid, "1812000002");
			fail("a user authorizes one app");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.MESSAGE_AUTH_ALREADY, e.getFactor());
		}
		assertTrue(service.deleteFansToken(uid));
		assertNull(service.getFansToken(uid));
	}
}
