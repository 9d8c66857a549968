/*
 * Validates user-editable profile values: nicknames, descriptions, domains, tags and images. It
 * combines local rules, user-mapping lookups, DAO-backed protection rules, temporary and locked
 * nick storage, and HTTP calls to an admin keyword service and a content safety service. Nickname
 * checking runs a fixed chain in the private isNickAvailableWithException, which throws a
 * UserException at the first failing stage; the boolean isNickAvailable overloads wrap that chain.
 * getRecommendNickNames builds candidate nicks from the word lists loaded in the static block and
 * keeps the ones the chain accepts. Temporary nicks are written to the DAO first and to cache
 * storage only after the DAO succeeds. All remote calls share one HTTP client, and most of them
 * turn an empty or unparseable reply into a UserException.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.DefaultHttpClientAceessLog;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.user.dao.UserCheckDao;
import cn.galvevio.api.user.exception.ObjectUserExcepFactor;
import cn.galvevio.api.user.exception.UserExcepFactor;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.TmpNick;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserService;
import cn.galvevio.api.user.storage.impl.TmpNickStorage;
import cn.galvevio.api.user.storage.redis.LockedNickStorage;
import cn.galvevio.api.user.util.CommonUtil;

import com.weibo.api.ApiEnv;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.util.statlog.LogRecord;
import com.weibo.api.util.statlog.StatLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

/**
 * Holds no per-request state apart from its injected collaborators. The timing monitors and the
 * HTTP client are shared by every call on an instance, and the recommendation word sets are
 * static, so every instance shares them.
 */
public class UserCheckServiceImpl implements UserCheckService {

	/**
	 * One timing monitor per checked operation: a method opens a stamp list with start, adds mark
	 * calls between stages and closes it with end.
	 */
	UseTimeStasticsMonitor utsm_chknick = new UseTimeStasticsMonitor("checkNickMonitor");
	UseTimeStasticsMonitor utsm_rmdnick = new UseTimeStasticsMonitor("recommendNickMonitor");
	UseTimeStasticsMonitor utsm_chkowner = new UseTimeStasticsMonitor("checkNodeOwnerMonitor");
	UseTimeStasticsMonitor utsm_chkmanager = new UseTimeStasticsMonitor("checkNodeManaMonitor");
	
	/**
	 * 大开关
	 */
	/** 管理后台（大开关、敏感词）和内容安全部的地址：global.properties 的 user.admin_url、user.safe_url */
	private static final String ADMIN_URL = ApiEnv.getProperty("user.admin_url", "http://admin.example");
	/**
	 * Read once at class load; every endpoint constant below is built by appending a path to one
	 * of these two base addresses.
	 */
	private static final String SAFE_URL = ApiEnv.getProperty("user.safe_url", "http://safe.example");
	/**
	 * isUserOpen appends infotype, usertype, uid and ulevel query parameters to BIG_TOOGLE_URL.
	 */
	public static final String BIG_TOOGLE_BASEURL = ADMIN_URL + "/admin/limitall/";
	public static final String BIG_TOOGLE_URL = BIG_TOOGLE_BASEURL + "modifyuserinfo.json";
	
	/**
	 * 敏感词
	 */
	private static final String URL_CHECK_KEYWORD = ADMIN_URL + "/admin/keyword/keyword.json";
	/**
	 * 内容安全部地址
	 */
	private static final String URL_SAFE_I_T = SAFE_URL + "/v4/common.php";
	/**
	 * 标签敏感词	
	 */
	private static final String URL_CHECK_TAG_KEY_WORD = ADMIN_URL + "/admin/keyword/check_tag_keyword.json";
	/**
	 * 默认域名
	 */
	private static final Set<String> DOMAIN_WHITE = new HashSet<String>(Arrays.asList("000000", "111111", 
			"222222", "333333", "444444", "555555", "666666", "777777", "888888",  "999999"));
	/**
	 * 域名保护规则
	 */
	private static final List<String> protectRule = Arrays.asList("0", "1", "^k", "k$", "^.*k.*$", "^.*k.+?k.*$");
	/**
	 * 域名字符串
	 */
	private static Pattern domainPattern = Pattern.compile("^[a-z0-9]*[a-z]+[a-z0-9]*$",  Pattern.CASE_INSENSITIVE);
	/**
	 * 标签敏感词url
	 */
	
	public static final String URL_CHECK_TAG_BATCH = ADMIN_URL + "/admin/keyword/keyword_batch.json";
	
	/**
	 * Batch endpoint used by isBlacktagBatch, which reads one boolean per tag; URL_CHECK_TAG_BATCH
	 * above is used by isValidKeyWord_Batch, which reads integers.
	 */
	public static final String URL_CHECK_TAG_KEYWORD_BATCH = ADMIN_URL + "/admin/keyword/check_tagkwd_batch.json";
	
	/**
	 * Injected through the setters below and never checked for null, so each must be set before
	 * any method that uses it runs.
	 */
	private UserCheckDao userCheckDao;
	
	private TmpNickStorage tmpNickStorage;
	
	private UserMappingService userMappingService;
	
	private CounterService counterService;
	
	private UserService userService;
	
	private LockedNickStorage lockedNickStorage;
	
	public void setUserCheckDao(UserCheckDao userCheckDao) {
		this.userCheckDao = userCheckDao;
	}
	
	public void setTmpNickStorage(TmpNickStorage tmpNickStorage) {
		this.tmpNickStorage = tmpNickStorage;
	}

	public void setUserMappingService(UserMappingService userMappingService) {
		this.userMappingService = userMappingService;
	}

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public void setLockedNickStorage(LockedNickStorage lockedNickStorage) {
		this.lockedNickStorage = lockedNickStorage;
	}

	/**
	 * Shared by every remote check in this class; the constructor attaches an access log to it
	 * before first use.
	 */
	private ApiHttpClient httpclient = new ApacheHttpClient();
	
	/**
	 * Filled by the static initializer from text files. recommendNameSet entries are split on ':',
	 * with a leading 1 marking a prefix and 2 a suffix; recommendNumsSet entries are appended to
	 * nicknames as they are.
	 */
	public static Set<String> recommendNameSet = new HashSet<String>();
	public static Set<String> recommendNumsSet = new HashSet<String>();
	
	public UserCheckServiceImpl(){
		httpclient.setAccessLog(new DefaultHttpClientAceessLog());
	}

	/**
	 * Runs the cheap local checks first and throws at the first failure: blank, weighted length
	 * outside 2..15, bad characters, all digits. The nick is then lowercased and converted to
	 * simplified Chinese, so mapping, tmp, school and lock lookups all see one normalized form. An
	 * unowned nick (owner 0) goes through the safe service and protected list when
	 * isCheckProtectedNick is set, then the temporary-hold check. A nick owned by another uid is a
	 * duplicate; one owned by uid itself passes on.
	 */
	private boolean isNickAvailableWithException(long uid, String nick, SinaUser su, String clientIp, int appId, boolean isCheckProtectedNick, boolean skipMonitor) throws UserException {
		LinkedList<Long> stamps = utsm_chknick.start(null, false);
		if (StringUtils.isBlank(nick)) {
			ApiLogger.warn(getClass().getName() + ".isNickAvailable() warn; param nick " + nick + " is invalid");
			throw new UserException(UserExcepFactor.E_NICK_INVALID_LIMIT);
		}
		
		// Ideographs weigh 1 and other chars 0.5, so 30 ASCII letters give 15.0 and pass, 31 give
		// 15.5 and fail, and a single letter gives 0.5 and fails.
		float len = gbkLeng(nick.trim());
		if (len > 15 || len < 2) {
			throw new UserException(UserExcepFactor.E_NICK_INVALID_LIMIT, "请换一个昵称");
		}
		
		if (!CommonUtil.checkNickChar(uid, nick)) {
			ApiLogger.warn(getClass().getName() + ".isNickAvailable() warn; param nick " + nick + " is invalid");
			throw new UserException(UserExcepFactor.E_NICK_INVALID_LIMIT);
		}
		//注册用户名不能为纯数字
		if (CommonUtil.isNumeric(nick)) {
			ApiLogger.warn(getClass().getName() + ".isNickAvailable() warn; param nick " + nick + " is numeric");
			throw new UserException(UserExcepFactor.E_NICK_INVALID_LIMIT);
		}
		
		//统一将用户名转换为小写处理
		nick = nick.toLowerCase();
		//统一繁体转为简体处理
		nick = SimTraConvertUtil.conver(nick, SimTraConvertUtil.TargetType.simplify);
		// The lookup uses the normalized nick, so "ABC" and "abc" resolve to the same owner; 0
		// means nobody owns it.
		long uidOfUnick = userMappingService.getUidByName(nick);
		utsm_chknick.mark(stamps, false);
		if (uidOfUnick == 0) {
			if (isCheckProtectedNick) {
				boolean checkNickByUrlSafeIt = true;
				// If the safe service call throws, the flag keeps its initial true, so the nick
				// passes this stage and only a stat record with opResult 0 notes that it went
				// unverified.
				try {
					checkNickByUrlSafeIt = skipMonitor ? true : checkNickByUrlSafeIt(nick, su, uid, clientIp, appId);
				} catch (UserException e) {
					ApiLogger.warn(getClass().getName() + ".isNickAvailable() -> checkNickByUrlSafeIt(); nick is " 
							+ nick + ", safe.i.t server error; HTTP status: " + e.getFactor().getStatus());
					LogRecord record = new LogRecord();
					record.setId("14000027");
					record.setOpResult(0);
					record.getExtAttr().setAttr("nickNotVerifiedBySafeIt", nick);
					StatLogger.doLog(record);
				}
				utsm_chknick.mark(stamps, false);
				if (!checkNickByUrlSafeIt) {
					ApiLogger.warn(getClass().getName() + ".isNickAvailable() -> checkNickByUrlSafeIt() return false; " +
							"nick is " + nick + "; checkNickByUrlSafeIt return false");
					throw new UserException(UserExcepFactor.E_NICK_INVALID_LIMIT);
				}
				boolean isProtectedNick = skipMonitor ? true : isProtectedNick(nick, uid);//昵称是否在保护名单中
				utsm_chknick.mark(stamps, false);
				if (isProtectedNick) {
					ApiLogger.warn(getClass().getName() + ".isNickAvailable() -> isProtectedNick() return true; " + nick + " is protectedNick");
					throw new UserException(UserExcepFactor.E_PROTECT_NICK_LIMIT);
				}
			}

			// Only reached for unowned nicks: a nick held by another uid within
			// CommonUtil.TMP_NICK_TIME is reported as a duplicate, not as free.
			boolean isTmpNick = isTmpNick(nick, uid);//昵称是否为临时停占昵称
			utsm_chknick.mark(stamps, false);
			if (isTmpNick) {
				ApiLogger.warn(getClass().getName() + ".updateUserProfile() -> isTmpNicks() return true; " + nick + " is a tmp nick");
				throw new UserException(UserExcepFactor.E_DUPLICATED_NICK);
			}
		}
		// An owner equal to uid falls through, so a user re-saving their own nick still runs the
		// remaining school and lock checks.
		if (uidOfUnick > 0 && uidOfUnick != uid) {
			ApiLogger.info(getClass().getName() + ".isNickAvailable() warn; nick:" + nick + " is in use");
			throw new UserException(UserExcepFactor.E_DUPLICATED_NICK);
		}
		
		boolean isNickAsSchool = isNickAsSchool(nick);//用户名中是否包括学校名 
		utsm_chknick.mark(stamps, false);
		if (isNickAsSchool) {
			ApiLogger.warn(getClass().getName() + ".updateUserProfile() -> isNickAsSchool() return true; " + nick + " is as school name");
			throw new UserException(UserExcepFactor.E_NICK_INVALID_LIMIT);
		}
		
		utsm_chknick.mark(stamps, false);
		// Checked last, so E_NICK_LOCKED is raised only when every earlier stage has passed.
		if (lockedNickStorage.isNickExists(nick)) {
			ApiLogger.warn(getClass().getName() + ".updateUserProfile() -> isNickExists() return true; " + nick + " is locked");
			throw new UserException(UserExcepFactor.E_NICK_LOCKED);
		}
		utsm_chknick.end(stamps, null, false, false, 50);
		return true;
	}

	/**
	 * 判断nickName是否可用。
	 * 
	 * @throws UserException
	 */
	@Override
	public boolean isNickAvailableWithException(long uid, String nick, SinaUser su, String clientIp,
				int appId, boolean isCheckProtectedNick) throws UserException {
		// Public entry point; it always passes skipMonitor as false, so the remote checks run
		// whenever isCheckProtectedNick is set.
		return isNickAvailableWithException(uid, nick, su, clientIp, appId, isCheckProtectedNick, false);
	}

	/**
	 * 判断nickName是否可用。
	 * 
	 * @param appValid4LockedNick 当nick被锁时，该app是否有修改该nick的权限
	 */
	@Override
	public boolean isNickAvailable(long uid, String nick, SinaUser su, String clientIp, int appId, boolean isCheckProtectedNick,
			boolean appValid4LockedNick) {
		// Because the lock is the final stage, a locked nick that passes everything else raises
		// E_NICK_LOCKED. An app allowed to edit locked nicks then gets true; every other failure
		// yields false.
		boolean ret = false;
		try {
			ret = isNickAvailableWithException(uid, nick, su, clientIp, appId, isCheckProtectedNick);
		} catch (UserException e) {
			if (e.getFactor() == UserExcepFactor.E_NICK_LOCKED && appValid4LockedNick) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * 判断nickName是否可用。
	 */
	@Override
	public boolean isNickAvailable(long uid, String nick, SinaUser su, String clientIp, int appId, boolean isCheckProtectedNick) {
		// Any UserException becomes false, so the caller cannot tell which rule rejected the nick.
		boolean ret = false;
		try {
			ret = isNickAvailableWithException(uid, nick, su, clientIp, appId, isCheckProtectedNick);
		} catch (UserException e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 判断nickName是否可用。
	 */
	private boolean isNickAvailable(long uid, String nick, SinaUser su, String clientIp, int appId) {
		// Used for recommendation candidates. isCheckProtectedNick is false, so the safe service
		// and protected list are not consulted and skipMonitor has no effect. Length, characters,
		// digits, owner mapping, tmp hold, school names and locks still apply.
		boolean ret = false;
		try {
			ret = isNickAvailableWithException(uid, nick, su, clientIp, appId, false, true);
		} catch (UserException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Admins skip every check. Otherwise the description is lowercased and simplified, checked
	 * with the keyword service, then with the safe service as DESCRIPTION. A UserException from
	 * isValidKeyWord is not caught here and reaches the caller. A failing safe service call is
	 * logged and treated as a pass.
	 */
	@Override
	public boolean isDescriptionAvailable(long uid, String description, SinaUser su, String clientIp, int appId, boolean isAdmin) {
		
		if (isAdmin) return true;
		
		if (StringUtils.isBlank(description)) {
			ApiLogger.warn(getClass().getName() + ".isDescriptionAvailable() -> StringUtils.isBlank warn; param description " + description + " is invalid");
			return false;
		}
		
		description = description.toLowerCase();
		//统一繁体转为简体处理
		description = SimTraConvertUtil.conver(description, SimTraConvertUtil.TargetType.simplify);
		
		if (!isValidKeyWord(description)) {
			ApiLogger.warn(getClass().getName() + ".isDescriptionAvailable() -> isValidKeyWord warn; param description " + description + " is invalid");
			return false;
		}
		
		boolean checkByUrlSafeIt = true;
		try {
			checkByUrlSafeIt = isAdmin ? true : checkByUrlSafeIt(UserCheckService.SafeItType.DESCRIPTION, description, su, uid, clientIp, appId);
		} catch (UserException e) {
			ApiLogger.warn(getClass().getName() + ".checkByUrlSafeIt(); description is " 
					+ description + ", safe.i.t server error; HTTP status: " + e.getFactor().getStatus());
			LogRecord record = new LogRecord();
			record.setId("14000027");
			record.setOpResult(0);
			record.getExtAttr().setAttr("descriptionNotVerifiedBySafeIt", description);
			StatLogger.doLog(record);
		}
		if (!checkByUrlSafeIt) {
			ApiLogger.warn(getClass().getName() + ".isDescriptionAvailable() -> checkDescriptionByUrlSafeIt() return false; " +
					"description is " + description + "; checkByUrlSafeIt return false");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isValidKeyWord(String unick) {
		Map<String, String> paramMap = new HashMap<String,String>();
		paramMap.put("content", unick);
		
		// The empty-string test below treats an empty reply as a service failure.
		String retrStr = httpclient.post(URL_CHECK_KEYWORD, paramMap);
		
		// Accepts the text only when result is 0; -1, 4 and any other value reject it. An empty
		// reply or a parse error lands in the catch and is rethrown as UserException E_SINA.
		try {
			if("".equals(retrStr)){
				throw new Exception();
			}
			JsonWrapper msg = new JsonWrapper(retrStr);
			int result  = msg.getInt("result");
			
			if(result == -1 || result == 4){
				return false;
			}else if(result != 0){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".checkKeyWord() error; call keyword.json return " + retrStr); 
			throw new UserException(ExcepFactor.E_SINA);
		}
	}
	
	@Override
	public List<Integer> isValidKeyWord_Batch(String[] tagsArry) {
		// Serializes the tags into a JSON array string such as ["a","b"]: it builds
		// {content:[...]}, reparses it and takes the content node, then posts that string as one
		// form field.
		List<Integer> isValidKeyWordArry = new ArrayList<Integer>();
		JsonBuilder jb = new JsonBuilder();
		String content = null;

		jb.appendStrArr("content", tagsArry);
		try {
			content = new JsonWrapper(jb.flip().toString()).getJsonNode("content").toString();
		} catch (Exception e1) {
			ApiLogger.error(getClass().getName() + "error: cannot get content from JsonBuilder jb");
			content = null;
		}
		
		// If the array cannot be built, no request is made and each tag gets 400, so the result
		// still has one entry per input tag.
		if(content == null){
			for (String tag : tagsArry) {
				isValidKeyWordArry.add(400);
			}
				return isValidKeyWordArry;			
		}
		
		Map<String, String> tagMap = new HashMap<String,String>();
		tagMap.put("content", content);

		try {
			String retrStr =  httpclient.post(URL_CHECK_TAG_BATCH, tagMap);
			if("".equals(retrStr)){
				throw new UserException(ExcepFactor.E_SINA, "call 'URL_CHECK_TAG_BATCH' return null");
			}
			JsonWrapper wrapper = new JsonWrapper(retrStr);
			JsonNode node = wrapper.getRootNode();
			
			Iterator<JsonNode> iterator = node.getElements();
		
			// Reads each element's first field value as an int and skips elements with no fields,
			// so the list can be shorter than the input; its order follows the reply.
			while (iterator.hasNext()) {
				JsonNode element = iterator.next();
				Iterator<String> fieldNames = element.getFieldNames();
				if (fieldNames.hasNext()) {
					isValidKeyWordArry.add(element.getFieldValue(fieldNames.next()).getIntValue());
				}
			}
			
			return isValidKeyWordArry;
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".checkKeyWord_batch() error; call keyword_batch.json return ");
			throw new UserException(ExcepFactor.E_SINA);
		}
	}
	
	/**
	 * Pairs each checked content kind with a code string held in type.
	 */
	public enum SafeItType {
		
		NICKNAME("1"),
		DESCRIPTION("2");
		
		String type;
		
		SafeItType(String type) {
			this.type = type;
		}
	}
	
	public boolean checkByUrlSafeIt(UserCheckService.SafeItType safeItType, String content, SinaUser su, long uid, String ip, int appId) {
		// Builds the request JSON by hand with CommonUtil.appendValue and wraps the ip in a
		// one-element array literal. It URL-encodes the JSON into the a parameter and sends s=4,
		// with t taken from safeItType. errno 1 passes and any other errno fails; an empty or
		// unparseable reply throws UserException E_SINA.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		CommonUtil.appendValue(sb, "uid", uid, false, true);
		CommonUtil.appendValue(sb, "ip", "[\"" + ip + "\"]", false, true);
		CommonUtil.appendValue(sb, "appid", appId, false, true);
		// Without a user record, usertype and userlevel default to "1"; with one, the user's own
		// values plus a mobile flag of false are sent.
		if (su == null) {
			CommonUtil.appendValue(sb, "usertype", "1", true, true);
			CommonUtil.appendValue(sb, "userlevel", "1", true, true);
		} else {
			CommonUtil.appendValue(sb, "usertype", su.user_type, true, true);
			CommonUtil.appendValue(sb, "userlevel", su.level, true, true);
			CommonUtil.appendValue(sb, "mobile", false, false, true);
		}
		CommonUtil.appendValue(sb, "content", content, true, false);
		sb.append("}");
		String paramA = Util.urlEncoder(sb.toString(), "utf-8");
		String retr = httpclient.get(String.format("%s?s=4&t=%s&a=%s", URL_SAFE_I_T, safeItType.getType(), paramA));
		try {
			JsonWrapper wrapper = new JsonWrapper(retr);
			if ("".equals(retr)) {
				throw new Exception();
			}
			int errno = wrapper.getInt("errno");
			if (errno != 1) {
				return false;
			}
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".checkChannelName() error; call safe.i.t return " + retr);
			throw new UserException(ExcepFactor.E_SINA);
		}
		return true;
	}
	
	@Override
	public boolean checkNickByUrlSafeIt(String unick, SinaUser su, long uid, String ip, int appId) {
		// Same request and reply handling as checkByUrlSafeIt, but t is fixed at 1, and ulevel is
		// sent instead of the mobile flag when a user record is given.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		CommonUtil.appendValue(sb, "uid", uid, false, true);
		CommonUtil.appendValue(sb, "ip", "[\"" + ip + "\"]", false, true);
		CommonUtil.appendValue(sb, "appid", appId, false, true);
		if (su == null) {
			CommonUtil.appendValue(sb, "usertype", "1", true, true);
			CommonUtil.appendValue(sb, "userlevel", "1", true, true);
		} else {
			CommonUtil.appendValue(sb, "usertype", su.user_type, true, true);
			CommonUtil.appendValue(sb, "userlevel", su.level, true, true);
			CommonUtil.appendValue(sb, "ulevel", su.ulevel, true, true);
		}
		CommonUtil.appendValue(sb, "content", unick, true, false);
		sb.append("}");
		String paramA = Util.urlEncoder(sb.toString(), "utf-8");
		String retr = httpclient.get(String.format("%s?s=4&t=1&a=%s", URL_SAFE_I_T, paramA));
		try {
			JsonWrapper wrapper = new JsonWrapper(retr);
			if ("".equals(retr)) {
				throw new Exception();
			}
			int errno = wrapper.getInt("errno");
			if (errno != 1) {
				return false;
			}
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".checkChannelName() error; call safe.i.t return " + retr);
			throw new UserException(ExcepFactor.E_SINA);
		}
		return true;
	}

	@Override
	public boolean checkImageBySass(SinaUser su, long uid, String pic_url, String ip, String appId) {
		// su must not be null, since its registration ip, level, type and creation time are read
		// first. The request sends s=3, t=14 and the follower count from counterService. errno 1
		// and errno -1 both count as passing and any other errno fails; an empty or unparseable
		// reply throws E_SINA.
		String reg_ip = Util.long2ip(su.regIp);
		int userLevel = su.level;
		int userType = su.user_type;
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String reg_time = dateformat.format(su.created_at);
		Integer fans = counterService.getApiFollowersCounter(uid);
		StringBuilder sb = new StringBuilder();

		sb.append("{");

		CommonUtil.appendValue(sb, "uid", uid, false, true);
		CommonUtil.appendValue(sb, "reg_ip", "[\"" + reg_ip + "\"]", false, true);
		CommonUtil.appendValue(sb, "ip", "[\"" + ip + "\"]", false, true);
		CommonUtil.appendValue(sb, "userlevel", userLevel, false, true);
		CommonUtil.appendValue(sb, "usertype", userType, false, true);
		CommonUtil.appendValue(sb, "pic_url", pic_url, true, true);
		CommonUtil.appendValue(sb, "appid", appId, false, true);
		CommonUtil.appendValue(sb, "reg_time", reg_time, true, true);
		CommonUtil.appendValue(sb, "fans", fans, false, false);
		sb.append("}");

		String paramA = Util.urlEncoder(sb.toString(), "utf-8");

		String retr = httpclient.get(String.format("%s?s=3&t=14&a=%s", URL_SAFE_I_T, paramA));
		
		try {
			JsonWrapper wrapper = new JsonWrapper(retr);
			if ("".equals(retr)) {
				throw new Exception();
			}
			int errno = wrapper.getInt("errno");
			if (errno != 1 && errno != -1) {
				return false;
			}
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".upload error; call safe.i.t return " + retr);
			throw new UserException(ExcepFactor.E_SINA);
		}
		return true;
	}
	
	/**
	 * 学校名单
	 */
	private static Set<String> schoolNameSet = new HashSet<String>();
	
	static {
		// Each file is loaded on its own. A failure is only logged, and that set goes without the
		// file's contents, so nickname checks and recommendations run with whatever did load.
		String schoolNameFile = "spring/checkNickLikeSchool.txt";
		String namesFile = "spring/names.txt";
		String numsFile = "spring/nums.txt";
    	
    	try {
			// School names are comma-separated; the other two files pass a null separator to
			// loadTxtAsSet.
			CommonUtil.loadTxtAsSet(schoolNameFile, schoolNameSet, ",");
		} catch (Exception e) {
			ApiLogger.warn("load checkNickLikeSchool failed!");
		}
    	
    	try {
			CommonUtil.loadTxtAsSet(namesFile, recommendNameSet, null);
		} catch (Exception e) {
			ApiLogger.warn("load recommendNameSet failed!");
		}
    	
    	try {
			CommonUtil.loadTxtAsSet(numsFile, recommendNumsSet, null);
		} catch (Exception e) {
			ApiLogger.warn("load recommendNumsSet failed!");
		}
	}

	@Override
	public boolean isNickAsSchool(String unick) {
		// Splits at each run of digits and tests every piece for an exact match, so "abc12def"
		// tests "abc" and "def". A school name inside a longer letter run does not match.
		String[] nickAry = unick.split("[0-9]+");
		for (String nick : nickAry) {
			if (schoolNameSet.contains(nick)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isNickInUse(String unick, long uid) {
		// Free means unowned (0) or owned by uid itself. Unlike the availability chain, this
		// method applies no lowercasing or simplification.
		long uidOfUnick = userMappingService.getUidByName(unick);
		if(uidOfUnick == uid){//占用用户名为自己，可用
			return false;
		}
		if(uidOfUnick == 0 ){//未被占用，可用
			return false;
		}
		return true;
	}

	@Override
	public boolean isProtectedNick(String unick, long uid) {
		// The DAO returns -1 when nobody holds the protected nick; a holder that is any other uid
		// blocks the caller.
		long uidOfProtectedNick = userCheckDao.getUidByProtectedNick(unick);//获取占用该保护昵称的用户id
		//判断占用用户是否为自己
		if(uidOfProtectedNick != -1 && uidOfProtectedNick != uid){//不是-1并且不等于自身，不可用
			return true;
		}
		return false;
	}

	@Override
	public boolean isTmpNick(String unick, long uid) {
		// A hold blocks other users only while createTime + CommonUtil.TMP_NICK_TIME is in the
		// future, and it never blocks its own uid. createTime must be set, since it is
		// dereferenced without a check.
		TmpNick tNick = getTmpNick(unick);
		if(tNick != null){
			if(tNick.getUid() == uid){
				return false;
			}
			
			Date cTime = tNick.getCreateTime();
			if(cTime.getTime() + CommonUtil.TMP_NICK_TIME < System.currentTimeMillis()){
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean addTmpNick(TmpNick tmpNick) {
		// DAO first, cache second: the cache is written only after the row is stored. The cache
		// result becomes the return value, so false can also mean the row was stored but the cache
		// write failed.
		boolean result2db = userCheckDao.addTmpNick(tmpNick);
		if(result2db){
			return tmpNickStorage.add(tmpNick);
		}else{
			ApiLogger.error(getClass().getName() + ".addTmpNick() error; userCheckDao.addTmpNick() failure");
			return false;
		}
	}
	
	@Override
	public boolean delTmpNickBatch(String[] nickAry) {
		boolean result = true;
		
		// Cache entries are removed only after the DAO batch delete succeeds. A failed cache
		// delete is logged and makes the result false, but the remaining deletes still run.
		boolean result2db = userCheckDao.delTmpNickBatch(nickAry);
		if(result2db){
			for(int i = 0; i < nickAry.length; i++){
				String nick = nickAry[i];
				boolean result2cache = tmpNickStorage.delete(nick);
				if(!result2cache){
					ApiLogger.error(getClass().getName() + ".delTmpNickBatch() error; tmpNickStorage.delete(" + nick + ") failure");
					result = false;
				}
			}
		}else{
			result = false;
			ApiLogger.error(getClass().getName() + ".delTmpNickBatch() error; userCheckDao.delTmpNickBatch(nickAry) failure; " +
					"nickAry:" + Arrays.toString(nickAry));
		}
		return result;
	}
	
	@Override
	public boolean updateTmpNick(TmpNick tmpNick) {
		// After the DAO update, tmpNickStorage.add overwrites the cached entry with the new
		// values.
		boolean result2db = userCheckDao.updateTmpNick(tmpNick);
		if(result2db){
			return tmpNickStorage.add(tmpNick);
		}
		ApiLogger.error(getClass().getName() + ".updateTmpNick() error; userCheckDao.updateTmpNick() failure;" +
				"nickName is " + tmpNick.getNick());
		return false;
	}

	@Override
	public TmpNick getTmpNick(String nick) {
		// Reads the cache only, so a hold stored in the DAO but missing from the cache is not seen
		// by isTmpNick.
		return tmpNickStorage.get(nick);
	}
	
	@Override
	public boolean isDomainAvailable(long uid, String domain, boolean checkByAdmin) {
		
		// Admin calls bypass every rule. Otherwise the checks below return false at the first
		// failure, with the mapping-service lookup for an existing owner run last.
		if (checkByAdmin) return true;
		
		if (StringUtils.isBlank(domain)) {
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> StringUtils.isBlank warn; param domain " + domain + " is invalid");
			return false;
		}
		
		// Length counts chars, so 4 to 20 are allowed. domainPattern then requires letters and
		// digits only, with at least one letter: "abc123" passes, while "123456" and "ab_c" fail.
		int length = domain.length();
		if (length < 4 || length > 20) {
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> String.length() warn; param domain " + domain + " is invalid");
			return false;
		}
		
		//判断domain是否包含非法字符
		if (!domainPattern.matcher(domain).find()) {
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> pattern.match() warn; param domain " + domain + " has invalid characters");
			return false;
		}
		
		//domain中含有sina
		if (domain.toLowerCase().indexOf("sina") >= 0) {
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> String.contains('sina') warn; param domain " + domain + " has invalid words : sina");
			return false;
		}
		
		// domain不能为默认域名 eg, 000000
		if (isInWhiteDomain(domain)) {
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> isInWhiteDomain() warn; param domain " + domain + " is invalid");
			return false;
		}
		
		// domain不能为已保护域名
		
		if(isMatchDomainProtectRule(domain)){
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> isMatchDomainProtectRule() warn; param domain " + domain + " is invalid");
			return false;
		}
		
		// domain包含非法字符
		if (!isValidKeyWordsByUic(domain)) {
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> isValidKeyWordsByUic() warn; param domain " + domain + " is invalid");
			return false;
		}
		
		//验证domain是否存在
		if(isDomainExist(domain)){
			ApiLogger.warn(getClass().getName() + ".isDomainAvailable() -> ischeckdomain() warn; param domain " + domain + " is existed");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isInWhiteDomain(String domain) {
		// Exact, case-sensitive match against the fixed set of repeated-digit strings.
		return DOMAIN_WHITE.contains(domain);
	}
	
	@Override
	public boolean isMatchDomainProtectRule(String domain) {
		// Rules come from the DAO as keyword mapped to an index into protectRule. Indexes 0 and 1
		// hold their own number as text and mean an exact, case-sensitive match with the keyword.
		// Indexes 2 to 5 are templates whose k is replaced by the keyword and matched
		// case-insensitively. For keyword abc: 2 gives ^abc (prefix), 3 abc$ (suffix), 4
		// containment, 5 two occurrences with at least one char between. An index outside 0..5
		// makes protectRule.get throw.
		if(StringUtils.isBlank(domain)){
			return false;
		}
		
		Map<String, Integer> ruleMap = userCheckDao.getProtectRule(domain);
		for (String keyWord : ruleMap.keySet()) {
			int rule = ruleMap.get(keyWord);
			String regEx = protectRule.get(rule);
			
			if(String.valueOf(rule).equals(regEx)){
				if(domain.equals(keyWord)){
					return true;
				}
			}else{
				regEx = regEx.replace("k", keyWord);
				Matcher m = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE).matcher(domain);
				if (m.find()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isDomainExist(String domain) {
		// Any nonzero uid from the mapping service means the domain is already taken.
		long newUid = userMappingService.getUidByDomain(domain);
		if (newUid != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isValidKeyWordsByUic(String str){
		//当前不做检查，直接放过
		return true;
	}
	
	/**
	 * Each constant carries a uri string naming one editable profile area.
	 */
	public enum BigToogleType {
		//1. 昵称（nickname）
		NICKNAME("nickname"),
		//2. 个性（myskin）
		MYSKIN("myskin"),
		//3. 头像（myface）
		MYFACE("myface"),
		//4. 简介（introduce）
		INTRO("introduce"),
		//5. 标签（tag）
		TAG("tag"),
		//6. 教育信息（educationinfo）
		EDU("educationinfo"),
		//7. 工作信息（workinfo）
		CAREER("workinfo");
		
		String uri;
		
		BigToogleType (String uri) {
			this.uri = uri;
		}
	}
	
	public boolean isUserOpen(UserCheckService.BigToogleType toogleType, long uid, boolean admin) {
		// Admins are always open. Otherwise the batch lookups fetch the user's type and ulevel
		// with a one-element list, and both are sent as query parameters; the reply's result
		// decides. Any failure is logged and yields false, including a missing ulevel that throws
		// when unboxed into a long.
		boolean isOpen = false;
		if (admin) {
			return true;
		}
		try {
			Map<Long, Integer> uTypeMap = userMappingService.getUserTypes(Arrays.asList(uid));
			Map<Long, Long> ulevelMap = userMappingService.getUsersULevels(Arrays.asList(uid));
			Integer type = uTypeMap.get(uid);
			long ulevel = ulevelMap.get(uid);
			String url = BIG_TOOGLE_URL + "?infotype=" + toogleType.getUri() + "&usertype=" + type + "&uid=" + uid + "&ulevel=" + ulevel;
			String retrStr = httpclient.get(url);
			ApiLogger.info("GOT " + retrStr + " FROM " + url);
			JsonWrapper jw = new JsonWrapper(retrStr);
			isOpen = jw.getBoolean("result");
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".isUserOpen() error:", e);
		}
		return isOpen;
	}

	@Override
	public boolean isInBlackTag(String tag) {
		// Returns the reply's boolean result directly; an empty or unparseable reply throws
		// UserException E_SINA.
		Map<String, String> paramMap = new HashMap<String,String>();
		
		paramMap.put("content",tag);
		
		String retrStr = httpclient.post(URL_CHECK_TAG_KEY_WORD, paramMap);
		try{
			if("".equals(retrStr)){
				throw new Exception();
			}
			JsonWrapper msg = new JsonWrapper(retrStr);
			return msg.getBoolean("result");
			
		}catch(Exception e){
			ApiLogger.error(getClass().getName() + ".isInBlackTag() error; call " + URL_CHECK_TAG_KEY_WORD + " return " + retrStr); 
			throw new UserException(ExcepFactor.E_SINA);
		}
	}
			
	@Override
	public List<Boolean> isBlacktagBatch(String[] tagsarry) {
		// Same payload building and reply walk as isValidKeyWord_Batch, but each value is read as
		// a boolean and a failure reports every tag as black.
		List<Boolean> isblackTagsArry = new ArrayList<Boolean>();
		HashMap<String,String> tagsMap = new HashMap<String,String>(); 
		JsonBuilder jb = new JsonBuilder();
		jb.appendStrArr("content", tagsarry);
		String content = null;
		try {
			content = new JsonWrapper(jb.flip().toString()).getJsonNode("content").toString();
		} catch (Exception e1) {
			ApiLogger.error("error: cannot get content from JsonBuilder jb");
			content = null;
		}
		// If the payload cannot be built, every tag is reported as black without calling the
		// service.
		if(content == null){
			for (String tag : tagsarry ) {
				isblackTagsArry.add(true);
			}
			return isblackTagsArry;
		}
		tagsMap.put("content", content);
		try {
			String retrStr = httpclient.post(URL_CHECK_TAG_KEYWORD_BATCH, tagsMap);
			if("".equals(retrStr)){
				ApiLogger.error("error: call" + URL_CHECK_TAG_KEYWORD_BATCH + "return  null");
				throw new UserException(ExcepFactor.E_SINA, "call URL_CHECK_TAG_KEYWORD_BATCH  return null");
			}
			JsonWrapper wrapper = new JsonWrapper(retrStr);
			JsonNode node = wrapper.getRootNode();
			Iterator<JsonNode> iterator = node.getElements();
		
			while (iterator.hasNext()) {
				JsonNode element = iterator.next();
				Iterator<String> fieldNames = element.getFieldNames();
				if (fieldNames.hasNext()) {
					isblackTagsArry.add(element.getFieldValue(fieldNames.next()).getBooleanValue());
				}
			}
			
			return isblackTagsArry;
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + ".isBlacktagBatch() error; call" + URL_CHECK_TAG_KEYWORD_BATCH + "return");
			throw new UserException(ExcepFactor.E_SINA);
		}
	}
	
	/**
	 * Lowest year used for birth-year suffixes; candidate years run from here to the current year
	 * inclusive.
	 */
	private static final int startYear = 1980;
	
	/**
	 * Target count of recommendations. The set can still end at 11, because the
	 * prefix-or-suffix-plus-number stage runs after the number stage has reached 10.
	 */
	private static final int MIN_RECOMMEND_SIZE = 10;
	
	@Override
	public String getRecommendNickNames(long userId, String nickname, String ip, int appId) throws IOException {
		
		// Candidates pass through several stages, are checked with the private isNickAvailable and
		// are collected in a set, so repeats count once. Stage caps use the set's total size:
		// prefixes stop at 2, suffixes at 4, the current year adds up to 2, a random birth year 1,
		// numbers stop at 10, and prefix or suffix plus number adds 1. Draws are random with
		// replacement, so one entry may be tried several times and others never.
		String retrStr = "";
		
		Set<String> set = new HashSet<String>(MIN_RECOMMEND_SIZE + 1);
		
		LinkedList<Long> stamps = utsm_rmdnick.start(null, false);
		
		Random random = new Random();
		
		//配置规则展示
		String[] nameStrArr = new String[recommendNameSet.size()];
		
		Iterator<String> it = recommendNameSet.iterator();
		int j = 0;
		while (it.hasNext()) {
			nameStrArr[j++] = it.next();		
		}
		
		// Up to nameStrArr.length random draws; entries whose type is not 1 are skipped but still
		// use up a draw.
		for(int i = 0; i < nameStrArr.length; i++){
			String[] str = nameStrArr[random.nextInt(nameStrArr.length)].split(":");
			if (str[0].equals("1")) {//前缀
				String nickre = String.format("%s%s", str[1], nickname);
				boolean isAvailable = isNickAvailable(userId, nickre, null, ip, appId);
				if(isAvailable){
					set.add(nickre);
					if(set.size() == 2){
						break;
					}
				}
			}
		}
		
		utsm_rmdnick.mark(stamps, false);//记录前缀统计数据
		
		for(int i = 0; i < nameStrArr.length; i++){
			String[] str = nameStrArr[random.nextInt(nameStrArr.length)].split(":");
			if (str[0].equals("2")) {//后缀
				String nickre = String.format("%s%s", nickname, str[1]);
				boolean isAvailable = isNickAvailable(userId, nickre, null, ip, appId);
				if(isAvailable){
					set.add(nickre);
					// The cap of 4 counts prefixes too, so when no prefix was found up to four
					// suffixes can be kept.
					if(set.size() == 4){
						break;
					}
				}
			}
		}
		
		utsm_rmdnick.mark(stamps, false);//记录后缀统计数据

		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		int currentYear = gregorianCalendar.get(Calendar.YEAR);
		// Month is 1-based and zero-padded, so March gives "03" and nickname abc becomes abc, then
		// the year, then 03.
		String currentMonth = String.format("%02d",(gregorianCalendar.get(Calendar.MONTH) + 1));
		String recommendNickname = "";
		//出生年份推荐
		recommendNickname = String.format("%s%s", nickname, currentYear);
		if(isNickAvailable(userId, recommendNickname, null, ip, appId)){
			set.add(recommendNickname);
		}
		
		utsm_rmdnick.mark(stamps, false);//记录出生年份1统计数据
		
		recommendNickname = String.format("%s%s%s", nickname, currentYear, currentMonth);
		if(isNickAvailable(userId, recommendNickname, null, ip, appId)){
			set.add(recommendNickname);
		}
		
		utsm_rmdnick.mark(stamps, false);//记录出生年份2统计数据
		
		// years holds every year from 1980 to the current year. nextInt over its length picks one
		// uniformly, and the loop tries at most that many draws and keeps the first available
		// candidate.
		int[] years = new int[currentYear - startYear + 1];
		
		for (int i = 0; i < years.length; i++) {
			years[i] = startYear + i;
		}
		
		for (int i = 0; i < years.length; i++) {
			int recYear = years[random.nextInt(years.length)];
			String recMon = String.format("%02d",(1 + random.nextInt(12)));
			recommendNickname = String.format("%s%s%s", nickname, recYear, recMon);
			if(isNickAvailable(userId, recommendNickname, null, ip, appId)){
				set.add(recommendNickname);
				break;
			}
		}
		
		utsm_rmdnick.mark(stamps, false);//记录出生年月统计数据
		
		//推荐昵称随机数字
		String[] numsStrArr = new String[recommendNumsSet.size()];
		
		Iterator<String> iter = recommendNumsSet.iterator();
		int m = 0;
		while(iter.hasNext()){
			numsStrArr[m++] = iter.next();
		}
		
		for(int i = 0; i < numsStrArr.length; i++){
			
			String recNum = numsStrArr[random.nextInt(numsStrArr.length)];
			String nickre = String.format("%s%s", nickname, recNum);
			boolean isAvailable = isNickAvailable(userId, nickre, null, ip, appId);
			if(isAvailable){
				set.add(nickre);
				// The set grows by at most one per step, so this stops at exactly 10.
				if(set.size() == MIN_RECOMMEND_SIZE){
					break;
				}
			}
		}
		
		utsm_rmdnick.mark(stamps, false);//记录随机数字统计数据
		
		//推荐规则配合数字属性
		int minLine = Math.min(nameStrArr.length, numsStrArr.length);
		// Tries up to the smaller array length of random rule-word and number pairs, and keeps
		// only the first available candidate.
		for(int i = 0; i < minLine; i++){
			String[] str = nameStrArr[random.nextInt(nameStrArr.length)].split(":");
			String ranNum = numsStrArr[random.nextInt(numsStrArr.length)];
			if(str[0].equals("1")){
				recommendNickname = String.format("%s%s%s", str[1], nickname, ranNum);//前缀
			}else if(str[0].equals("2")){
				recommendNickname = String.format("%s%s%s", nickname, str[1], ranNum);//后缀
			}
			if(isNickAvailable(userId, recommendNickname, null, ip, appId)){
				set.add(recommendNickname);
				break;
			}
		}
		
		utsm_rmdnick.mark(stamps, false);//记录规则配合数字属性统计数据
		
		// Fallback when fewer than 10 were found: builds variants joined with _ or -. nextInt
		// throws on a zero bound, so this block needs years, numsStrArr and nameStrArr all
		// non-empty.
		if(set.size() < MIN_RECOMMEND_SIZE){
			Set<String> altNickSet = new HashSet<String>(MIN_RECOMMEND_SIZE);
			altNickSet.add(String.format("%s_%s", nickname, currentYear));
			altNickSet.add(String.format("%s-%s", nickname, currentYear));
			altNickSet.add(String.format("%s_%s%s", nickname, currentYear, currentMonth));
			altNickSet.add(String.format("%s-%s%s", nickname, currentYear, currentMonth));
			
			int recYear = years[random.nextInt(years.length)];
			String recMon = String.format("%02d",(1 + random.nextInt(12)));
			altNickSet.add(String.format("%s_%s%s", nickname, recYear, recMon));
			altNickSet.add(String.format("%s-%s%s", nickname, recYear, recMon));
			
			String recNum = numsStrArr[random.nextInt(numsStrArr.length)];
			altNickSet.add(String.format("%s_%s", nickname, recNum));
			altNickSet.add(String.format("%s-%s", nickname, recNum));
			
			String[] str = nameStrArr[random.nextInt(nameStrArr.length)].split(":");
			String ranNum = numsStrArr[random.nextInt(numsStrArr.length)];
			if(str[0].equals("1")){
				altNickSet.add(String.format("%s%s_%s", str[1], nickname, ranNum));//前缀
				altNickSet.add(String.format("%s%s-%s", str[1], nickname, ranNum));//前缀
			}else if(str[0].equals("2")){
				altNickSet.add(String.format("%s%s_%s", nickname, str[1], ranNum));//后缀
				altNickSet.add(String.format("%s%s-%s", nickname, str[1], ranNum));//后缀
			}
			
			Iterator<String> altIt = altNickSet.iterator();
			while(altIt.hasNext()){
				String altNickName = altIt.next();
				if(isNickAvailable(userId, altNickName, null, ip, appId)){
					set.add(altNickName);
				}
				// The size check runs after every candidate, so no more are added once 10 is
				// reached.
				if(set.size() == MIN_RECOMMEND_SIZE){
					break;
				}
			}
		}
		
		utsm_rmdnick.end(stamps, null, false, false, 50);//记录所有统计信息
		
		JsonBuilder builder = new JsonBuilder();
		// The reply always carries errno -4 and the "nickname exists" message, with the candidates
		// under result, even when the set is empty.
		builder.append("errno", -4);
		builder.append("errmsg", "昵称已存在");
		
		// Copies the set into an array for appendStrArr; the order follows the HashSet's
		// iteration, not the stage order.
		String[] str = new String[set.size()];
		Iterator<String> its = set.iterator();
		int i = 0;
		while(its.hasNext()){
			str[i++] = its.next();
		}
		
		builder.appendStrArr("result", str);
		retrStr = builder.flip().toString();
		return retrStr;
	}
	
	@Override
	public boolean addProtectRule(String keyword, int type, int rule) {
		// isMatchDomainProtectRule later reads rule as an index into protectRule, where only 0 to
		// 5 exist.
		boolean result = userCheckDao.addProtectRule(keyword, type, rule);
		return result;
	}

	@Override
	public boolean delProtectRule(String keyword, int type) {
		boolean result = userCheckDao.delProtectRule(keyword, type);
		return result;
	}
	
	@Override
	public boolean isOwnerofPages(long uid, long nodeId) {
		LinkedList<Long> stamps = utsm_chkowner.start(null, false);
		// A missing object throws before timing ends; otherwise only owner_uid counts, and
		// managers are not owners here.
		ObjectSinaUser osu = userService.getObjectSinaUser(nodeId);
		if (osu == null) {
			throw new WeiboApiException(ObjectUserExcepFactor.E_OBJECTUSER_NOTEXIST);
		}		
		utsm_chkowner.end(stamps, null, false, false, 2);
		if (uid == osu.owner_uid) {
			return true;
		} 
		return false;
	}
	
	@Override
	public boolean isManagerOfPages(long uid, long nodeId) {
		LinkedList<Long> stamps = utsm_chkmanager.start(null, false);
		
		// managerList must not be null; contains compares boxed Long values with equals, so uid
		// matches by value.
		List<Long> managerList = userService.getObjectManager(nodeId);
		
		utsm_chkmanager.end(stamps, null, false, false, 2);
		
		if (managerList.contains(uid)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isNickLocked(String nick) {
		// Checks the nick as given, without the lowercasing and simplification the availability
		// chain applies first.
		return lockedNickStorage.isNickExists(nick);
	}

    /**
     * Counts each char in U+4E00..U+9FFF, the CJK Unified Ideographs block, as 2 and any other
     * char as 1, then halves the total. "ab中" gives (1+1+2)/2 = 2.0; null or empty gives 0.
     */
    public static float gbkLeng(String str){
        if(str == null || str.length() == 0){
            return 0F;
        }
        int len = str.length();
        int index = 0;
        for(int i = 0; i < len; i++){
            char c = str.charAt(i);
            if((c >= 19968) && (c <= 40959)){
                index += 2;
            }else{
                index++;
            }
        }
        return index / 2.0F;
    }
}
