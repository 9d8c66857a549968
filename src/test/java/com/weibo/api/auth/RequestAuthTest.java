package com.weibo.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;

import com.weibo.api.auth.request.BeanAuthRequest;
import com.weibo.api.auth.service.AuthService;
import com.weibo.api.auth.spi.tauth.TAuthService;
import com.weibo.api.auth.spi.tauth.TAuthUtils;
import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.api.tauth2.codec.TAuth2SignCodec;
import com.weibo.api.tauth2.domain.TAuth2Message;
import com.weibo.api.tauth2.domain.TAuth2TokenParam;
import com.weibo.api.tauth2.domain.TAuth2TokenResult;
import com.weibo.api.tauth2.domain.en.TAuth2ApiLevel;
import com.weibo.api.tauth2.service.Tauth2TokenService;
import com.weibo.api.tauth2.utils.TAuth2Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Request authentication through auth.xml's defaultAuthService (the SPIs, the app check, the client IP and the
 * after-auth filters), with the user services of userServices.xml, against MariaDB, memcached and the stand-ins.
 */
public class RequestAuthTest {

	private static final long UID = 1811000002L;

	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("resource/applicationContext-resource.xml", "applicationContext.xml",
				"auth.xml", "userServices.xml", "dataServiceUsers.xml");
		// the user of the TAuth request: a row of the user database (its type makes it a weibo user)
		JdbcTemplate jdbc = ctx.getBean("userJdbcTemplate", JdbcTemplate.class);
		String table = ctx.getBean("newUserShardingPolicy", ShardingPolicy.class).getTableName(UID);
		jdbc.update("delete from " + table + " where uid=?", UID);
		jdbc.update("insert into " + table + " (uid, level, type, nick, unick, domain, weihao, extra) values (?,?,?,?,?,?,?,?)",
				UID, 1, 2, "I11Auth", "i11auth", "i11auth", "911002", "{}");
		ctx.getBean("userMcTemplate", MemCacheTemplate.class).delete(UID + ".sut");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static BeanAuthRequest request(String source, String authorization) {
		BeanAuthRequest request = new BeanAuthRequest(source, "127.0.0.1");
		request.setUrl("http://127.0.0.1:9025/2/users/show.json");
		request.setMethod("GET");
		request.addHeader("Authorization", authorization);
		return request;
	}

	@Test
	public void tauthHeaderGivesTheUidAndABadOneTheAuthError() {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		TAuthService tauth = ctx.getBean("tauthService", TAuthService.class);
		String appkey = "1812000001";
		tauth.resetToken(appkey);
		String token = tauth.getTokenStrV4(appkey);
		long uid = UID;

		AuthResponse resp = auth.auth(request(appkey, TAuthUtils.generateTAuthHeader(uid, token)));
		assertEquals(uid, resp.getUid());
		assertEquals("TAuth", resp.getAuthedBy());
		assertEquals(181201, resp.getMblogAuth().getApp_id());

		try {
			auth.auth(request(appkey, TAuthUtils.generateTAuthHeader(uid, token + "x")));
			fail("a wrong token is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_AUTHFAIL, e.getFactor());
		}
	}

	@Test
	public void tauth2HeaderGivesTheTokensUidAndABadSignatureTheAuthError() {
		AuthService auth = ctx.getBean("defaultAuthService", AuthService.class);
		TAuth2TokenParam param = new TAuth2TokenParam();
		param.setAppkey("1812000001");
		param.setUid(UID);
		param.setExpiresTime(System.currentTimeMillis() / 1000 + 3600);
		param.setIps(new String[] { "" });
		param.setApiLevel(TAuth2ApiLevel.ALL);
		TAuth2TokenResult token = ctx.getBean("tauth2TokenService", Tauth2TokenService.class).getTauth2Token(param);

		TAuth2Message message = new TAuth2Message();
		message.setTokenString(token.getTauthToken());
		message.setAuthParam("ts=" + System.currentTimeMillis());
		message.setSignature(TAuth2SignCodec.generate(message.getAuthParam(), token.getSecretToken(), null));
		AuthResponse resp = auth.auth(request("1812000001", TAuth2Utils.buildAuthorizationHeader(message)));
		assertEquals(UID, resp.getUid());
		assertEquals("tauth2", resp.getAuthedBy());

		message.setSignature(TAuth2SignCodec.generate(message.getAuthParam(), token.getSecretToken() + "x", null));
		try {
			auth.auth(request("1812000001", TAuth2Utils.buildAuthorizationHeader(message)));
			fail("a wrong signature is refused");
		} catch (AuthException e) {
			assertSame(AuthExcepFactor.E_USER_AUTHFAIL, e.getFactor());
		}
	}
}
