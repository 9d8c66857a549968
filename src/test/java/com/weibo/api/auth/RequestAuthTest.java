/*
 * Sends BeanAuthRequest objects through the defaultAuthService bean and checks which scheme
 * authenticated each one, and which AuthException factor a bad credential raises. The schemes are
 * TAuth, TAuth2, gsid, OAuth 1.0 and OAuth2. start puts user rows for UID and GSID_UID into the
 * sharded user table and drops their cached entries so both uids resolve to users. The request
 * helpers build a GET to a local URL for an app and client IP, optionally with an Authorization
 * header. Tokens are issued through the context's own services or written straight into token
 * tables before each request.
 */
package com.weibo.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;

import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.request.BeanAuthRequest;
import com.weibo.api.auth.service.AuthService;
import com.weibo.api.auth.spi.oauth.AuthRequestMessage;
import com.weibo.api.auth.spi.oauth2.OAuth2TokenStrategy;
import com.weibo.api.auth.spi.oauth2.OAuth2ValidateService;
import com.weibo.api.auth.spi.oauth2.util.OAuth2Utils;
import com.weibo.api.auth.spi.tauth.TAuthService;
import com.weibo.api.auth.spi.tauth.TAuthUtils;
import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.oauth.OAuth;
import com.weibo.api.oauth.OAuthAccessor;
import com.weibo.api.oauth.SimpleOAuthValidator;
import com.weibo.api.tauth2.codec.TAuth2SignCodec;
import com.weibo.api.tauth2.domain.TAuth2Message;
import com.weibo.api.tauth2.domain.TAuth2TokenParam;
import com.weibo.api.tauth2.domain.TAuth2TokenResult;
import com.weibo.api.tauth2.domain.en.TAuth2ApiLevel;
import com.weibo.api.tauth2.service.Tauth2TokenService;
import com.weibo.api.tauth2.utils.TAuth2Utils;

import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Request authentication through auth.xml's defaultAuthService (the SPIs, the app check, the client IP and the
 * after-auth filters), with the user services of userServices.xml, against MariaDB, memcached and the stand-ins.
 */
public class RequestAuthTest {

	/**
	 * The user that the TAuth, TAuth2 and OAuth 1.0 tests authenticate.
	 */
	private static final long UID = 1811000002L;
	/** the uid in GsidDecode's own example gsid, 4uSge7771jcQKBXHkdySR9dg9d8 */
	private static final long GSID_UID = 2195925814L;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml",
				"auth.xml", "userServices.xml", "dataServiceUsers.xml");
		// the user of the TAuth request: a row of the user database (its type makes it a weibo user)
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		for (long uid : new long[] { UID, GSID_UID }) {
			// The sharding policy picks each uid's table, so the delete and insert below hit the
			// table the auth code will read.
			String table = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class).getTableName(uid);
			jdbc.update("delete from " + table + " where uid=?", uid);
			jdbc.update("insert into " + table + " (uid, level, type, nick, unick, domain, weihao, extra) values (?,?,?,?,?,?,?,?)",
					uid, 1, 2, "ReqAuth" + uid, "reqauth" + uid, "reqauth" + uid, String.valueOf(uid % 1000000), "{}");
			// Dropping the cached user makes the next lookup read the row just inserted.
			ctx.getBean("userMcTemplate", MemCacheTemplate.class).delete(uid + ".sut");
		}
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static BeanAuthRequest request(String source) {
		// Requests default to the loopback client IP.
		return requestFrom(source, "127.0.0.1");
	}

	private static BeanAuthRequest requestFrom(String source, String ip) {
		BeanAuthRequest request = new BeanAuthRequest(source, ip);
		request.setUrl("http://127.0.0.1:9025/2/users/show.json");
		request.setMethod("GET");
		return request;
	}

	private static BeanAuthRequest request(String source, String authorization) {
		BeanAuthRequest request = request(source);
		request.addHeader("Authorization", authorization);
		return request;
	}

	/** A TAuth2 token of UID for app 1812000001, bound to ips, valid for an hour. */
	private static TAuth2TokenResult tauth2Token(String ips) {
		TAuth2TokenParam param = new TAuth2TokenParam();
		param.setAppkey("1812000001");
		param.setUid(UID);
		// Expiry is in seconds: the current time in seconds plus 3600.
		param.setExpiresTime(System.currentTimeMillis() / 1000 + 3600);
		param.setIps(new String[] { ips });
		param.setApiLevel(TAuth2ApiLevel.ALL);
		return ctx.getBean("tauth2TokenService", Tauth2TokenService.class).getTauth2Token(param);
	}

	private static TAuth2Message tauth2Message(TAuth2TokenResult token) {
		TAuth2Message message = new TAuth2Message();
		message.setTokenString(token.getTauthToken());
		message.setAuthParam("ts=" + System.currentTimeMillis());
		// The signature covers the auth parameter, which carries a fresh millisecond timestamp,
		// and is keyed with the token's secret.
		message.setSignature(TAuth2SignCodec.generate(message.getAuthParam(), token.getSecretToken(), null));
		return message;
	}

	@Test
	public void tauthHeaderGivesTheUidAndABadOneTheAuthError() {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		TAuthService tauth = ctx.getBean("tauthService", TAuthService.class);
		String appkey = "1812000001";
		// The token is reset and then read back, so the header carries the token the service now
		// holds.
		tauth.resetToken(appkey);
		String token = tauth.getTokenStrV4(appkey);
		long uid = UID;

		AuthResponse resp = auth.auth(request(appkey, TAuthUtils.generateTAuthHeader(uid, token)));
		assertEquals(uid, resp.getUid());
		assertEquals("TAuth", resp.getAuthedBy());
		assertEquals(181201, resp.getMblogAuth().getApp_id());

		try {
			// Appending "x" keeps the header well formed but the token wrong.
			auth.auth(request(appkey, TAuthUtils.generateTAuthHeader(uid, token + "x")));
			fail("a wrong token is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_AUTHFAIL, e.getFactor());
		}
	}

	@Test
	public void tauth2HeaderGivesTheTokensUidAndABadSignatureTheAuthError() {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		TAuth2TokenResult token = tauth2Token("");
		TAuth2Message message = tauth2Message(token);
		AuthResponse resp = auth.auth(request("1812000001", TAuth2Utils.buildAuthorizationHeader(message)));
		assertEquals(UID, resp.getUid());
		assertEquals("tauth2", resp.getAuthedBy());

		// Same token and parameter, but signed with a wrong secret.
		message.setSignature(TAuth2SignCodec.generate(message.getAuthParam(), token.getSecretToken() + "x", null));
		try {
			auth.auth(request("1812000001", TAuth2Utils.buildAuthorizationHeader(message)));
			fail("a wrong signature is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_AUTHFAIL, e.getFactor());
		}
	}

	@Test
	public void tauth2TokenBoundToARangeUpTo255TakesARequestOfThatRange() {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		TAuth2Message message = tauth2Message(tauth2Token("10.75.1.1-255"));
		BeanAuthRequest inRange = requestFrom("1812000001", "10.75.1.20");
		inRange.addHeader("Authorization", TAuth2Utils.buildAuthorizationHeader(message));
		assertEquals(UID, auth.auth(inRange).getUid());

		BeanAuthRequest outOfRange = requestFrom("1812000001", "10.75.2.20");
		outOfRange.addHeader("Authorization", TAuth2Utils.buildAuthorizationHeader(message));
		try {
			auth.auth(outOfRange);
			fail("an address out of the token's range is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_AUTHFAIL, e.getFactor());
		}
	}

	@Test
	public void gsidGivesItsUidAndAnUndecodableSubCookieTheAuthError() {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		BeanAuthRequest request = request("1812000001");
		request.setParameterMap(Collections.singletonMap("gsid", new String[] { "4uSge7771jcQKBXHkdySR9dg9d8" }));
		AuthResponse resp = auth.auth(request);
		assertEquals(GSID_UID, resp.getUid());
		assertEquals("gsid", resp.getAuthedBy());

		BeanAuthRequest cookie = request("1812000001");
		// A SUB cookie that doesn't decode is refused rather than skipped.
		cookie.addCookies("SUB", "_2AkMnot-a-sub-cookie");
		try {
			auth.auth(cookie);
			fail("a SUB cookie that doesn't decode is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_AUTHFAIL, e.getFactor());
		}
	}

	/** an OAuth 1.0 Authorization header of the token, signed (HMAC-SHA1) with the app's and the token's secrets */
	private static BeanAuthRequest oauthRequest(String appkey, String token, String tokenSecret) throws Exception {
		// Quoted header parameters, with the timestamp in seconds and nanoTime as a nonce that
		// differs per call.
		String params = "oauth_consumer_key=\"" + appkey + "\", oauth_token=\"" + token
				+ "\", oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"" + System.currentTimeMillis() / 1000
				+ "\", oauth_nonce=\"" + System.nanoTime() + "\", oauth_version=\"1.0\"";
		// The base string is taken from a request carrying the unsigned header, so the signature
		// covers the same parameters, URL and method that the validator reads.
		String base = SimpleOAuthValidator.getBaseString(new AuthRequestMessage(request(appkey, "OAuth " + params)));
		String appSecret = ctx.getBean("mblogAuthProvider", MblogAuthProvider.class).getMblogAuth(appkey).getApp_secret();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((appSecret + "&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeBase64String(mac.doFinal(base.getBytes("UTF-8")));
		// The Base64 signature may contain "+", "/" or "=", so it is percent-encoded inside the
		// header.
		return request(appkey, "OAuth " + params + ", oauth_signature=\"" + OAuth.percentEncode(signature) + "\"");
	}

	@Test
	public void oauthHeaderGivesTheTokensUidAndAnExpiredOrUnknownTokenTheOAuthErrors() throws Exception {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		org.springframework.jdbc.core.JdbcTemplate jdbc = new org.springframework.jdbc.core.JdbcTemplate(
				ctx.getBean("oauthDataSource", DataSource.class));
		String token = "test-oauth-" + System.nanoTime();
		long expiredUid = UID + 1;
		// Rows from earlier runs for both uids are removed before inserting.
		jdbc.update("delete from oauth_access_token where uid in (?, ?)", UID, expiredUid);
		jdbc.update("insert into oauth_access_token (uid, app_key, token, token_secret, expires_in, intime) values (?,?,?,?,?,now())",
				UID, 1812000001L, token, "test-secret", 3600);
		// An intime 2 hours back with a 3600 s lifetime makes this token expired.
		jdbc.update("insert into oauth_access_token (uid, app_key, token, token_secret, expires_in, intime) "
				+ "values (?,?,?,?,?,now() - interval 2 hour)", expiredUid, 1812000001L, token + "-old", "test-secret", 3600);

		AuthResponse resp = auth.auth(oauthRequest("1812000001", token, "test-secret"));
		assertEquals(UID, resp.getUid());
		assertEquals("OAuth", resp.getAuthedBy());
		assertTrue(auth.isAuthorized("1812000001", UID));

		// Each pair holds a token and the factor it should raise. Only the valid token is signed
		// with a wrong secret, giving OAUTH_SIGNATURE_INVALID; the others use the right secret.
		for (String[] bad : new String[][] { { token + "-old", "OAUTH_TOKEN_EXPIRED" }, { token + "-none", "OAUTH_TOKEN_REJECTED" },
				{ token, "OAUTH_SIGNATURE_INVALID" } }) {
			try {
				auth.auth(oauthRequest("1812000001", bad[0], bad[0].equals(token) ? "wrong" : "test-secret"));
				fail(bad[1]);
			} catch (AuthException e) {
				// The expected factor is read by reflection from its field name, which also serves
				// as the failure message.
				assertSame(bad[1], AuthExcepFactor.class.getField(bad[1]).get(null), e.getFactor());
			}
		}
	}

	@Test
	public void oauth2TokenOfTheHeaderGivesItsUidAndTheAppsAuthorizedUids() throws Exception {
		OAuth2ValidateService oauth2 = ctx.getBean("oauth2ValidateService", OAuth2ValidateService.class);
		// A fresh uid in the same range unique() of AuthJobsTest produces.
		long uid = 1811000000000L + System.nanoTime() % 100000000L;
		String token = OAuth2TokenStrategy.generateToken(uid, 1812000001L);
		// The token table lives in a per-uid shard database, so the table name is qualified with
		// it.
		String db = "oauth2_" + cn.galvevio.api.data.dao.util.DaoUtil.getShardDbHash(uid);
		org.springframework.jdbc.core.JdbcTemplate jdbc = new org.springframework.jdbc.core.JdbcTemplate(
				ctx.getBean("oauth2ShardingDataSource", DataSource.class));
		jdbc.update("insert into " + db + ".oauth2_access_token (uid, app_key, accesstoken, app_secret, expires_in, intime) "
				+ "values (?,?,?,?,?,now())", uid, 1812000001L, token, "secret-181201", 3600);

		BeanAuthRequest request = request("1812000001", "OAuth2 " + token);
		OAuthAccessor accessor = oauth2.getAccessor(OAuth2Utils.setupAccessToken(request));
		assertEquals(uid, accessor.getUid());
		assertEquals("1812000001", accessor.consumer.consumerKey);
		assertFalse(OAuth2Utils.isExpires(accessor));
		assertTrue(oauth2.isAuthorized("1812000001", uid));
		// A token generated for a uid with no row gives no accessor.
		assertNull(oauth2.getAccessor(OAuth2TokenStrategy.generateToken(uid + 1, 1812000001L)));
		// Moving intime 2 hours back puts the token past its 3600 s lifetime; the cache entry is
		// then removed so the next lookup sees the changed row.
		jdbc.update("update " + db + ".oauth2_access_token set intime = now() - interval 2 hour where uid = ?", uid);
		// a versioned token is cached under its app and uid
		ctx.getBean("oauth2CacheDataSource", MemCacheTemplate.class).delete("1812000001&" + uid + ".AC2");
		assertTrue(OAuth2Utils.isExpires(oauth2.getAccessor(token)));

		// the app's authorized uids: a Redis hash named by the appkey
		String appkey = String.valueOf(uid);
		assertTrue(oauth2.setAuthedUid(appkey, "1"));
		assertTrue(oauth2.setAuthedUidList(appkey, Arrays.asList("2", "3")));
		// Only the asked uids present in the hash come back, in the order asked: 4 was never set.
		assertEquals(Arrays.asList("1", "3"), oauth2.getAuthedUidList(appkey, Arrays.asList("1", "4", "3")));
		assertTrue(oauth2.delAuthedUid(appkey, "1"));
		// After "1" is removed, "2" and "3" remain.
		assertEquals(2, oauth2.getAuthedUidList(appkey).size());
		// The remaining uids are removed so the hash ends empty.
		oauth2.delAuthedUid(appkey, "2");
		oauth2.delAuthedUid(appkey, "3");
	}
}
