/*
 * Static helpers between the user storage layer and the API user model, with no state of their own
 * beyond constants. One group builds SQL fragments: SET lists and IN placeholder lists whose
 * values go into a caller-supplied list in placeholder order, and latin1-to-utf8 conversion
 * wrappers that fall back to a bare '?' or the plain column when the system property MODE is
 * "local". A second group copies stored WeiboUser and ObjectUser records, with their nullable
 * extra and other parts, into SinaUser, ObjectSinaUser, UserExt or OUserExt. Those copies take
 * only non-null source fields, so values already on the target survive. makeDiff compares a new
 * and an old WeiboUser to build a ModifiedWeiboUser of changes only, analysisWeiboInfo rebuilds a
 * WeiboUser from JSON, and the getUser*Value methods fetch a single field chosen by enum.
 */
package cn.galvevio.api.user.util;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.SinaUser.Gender;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.members.model.UserTypeRank;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.OUserExt;
import cn.galvevio.api.user.model.OUserExtra;
import cn.galvevio.api.user.model.OUserOther;
import cn.galvevio.api.user.model.ObjectUser;
import cn.galvevio.api.user.model.UserExt;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserExtSettings.UserExtSettingsFactor;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserExtra.UserExtraField;
import cn.galvevio.api.user.model.UserOther;
import cn.galvevio.api.user.model.UserOther.UserOtherField;
import cn.galvevio.api.user.model.UserPrivacySettings;
import cn.galvevio.api.user.model.UserTopStatus;
import cn.galvevio.api.user.model.WeiboUser;
import cn.galvevio.api.user.model.WeiboUser.UserField;
import cn.galvevio.api.user.storage.impl.UserMappingStorage;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.dao.DataAccessException;

public class UserDaoUtil {
	
	/**
	 * 更新数据库时数据库sql语句的map解析
	 * @param paramMap field name to value
	 * @param paramList receives the values in the order of the placeholders
	 * @return the comma separated "field = ?" list
	 */
	public static String createParamSql4Update(Map<String, Object> paramMap,
			List<Object> paramList) {
		// Each entry adds "key = ?," to the SQL and its value to paramList in the same loop, so
		// placeholders and values stay aligned by the map's iteration order. For an
		// insertion-ordered map {nick:"a", level:2} the result is "nick = ?,level = ?" and ["a",
		// 2] is appended.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			// add param name to sql
			String key = entry.getKey();
			sb.append(key);
			sb.append(" = ?,");
			// add param value to list
			Object value = entry.getValue();
			// paramList is appended to, not cleared, so values already in it keep their positions
			// and must belong to placeholders that come before this SET list in the final
			// statement.
			paramList.add(value);
		}
		// Drops the trailing comma. An empty map returns "" and leaves paramList unchanged.
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}
	
	/* For weibo.user latin1 to utf-8 compatibility. */
	public final static String REPLACE_MARK_TABLENAME = "$tableName$"; 
	public final static String REPLACE_MARK_SETFITLDS = "$SETFIELDS$";
	public final static String TEMP_PRARM_STR = "$param$"; 
	public final static String TEMP_VALUE_STR = "$value$"; 
	public final static String TEMP_OPERATION_STR = "$op$"; 
	/**
	 * Placeholder that makes MySQL read the bound value as latin1 and convert it to utf8. Callers
	 * that honour local MODE go through CONVERT_LATIN1_2_UTF8() instead of this constant.
	 */
	public final static String CONVERT_LATIN1_2_UTF8 = "convert(_latin1 ? using utf8)";
	
	/**
	 * A null MODE property counts as not local. The property is read on every call, so setting it
	 * at runtime takes effect on the next call.
	 */
	public static String CONVERT_LATIN1_2_UTF8(){
		if ((System.getProperty("MODE") != null)
				&& (System.getProperty("MODE").equals("local"))) {
			return "?";
		} else {
			return CONVERT_LATIN1_2_UTF8;
		}
	}
	
	/**
	 * Appends a parenthesised placeholder list to sql, e.g. (" ... where uid in ", 3) gives " ...
	 * where uid in ( ?, ?, ?)". The first '?' is always written, so a paramsSize of 0 or less
	 * still yields "( ?)" and needs one bound value.
	 */
	public static String createMutiGetSql(String sql, int paramsSize){
		StringBuilder sqlBuf = new StringBuilder();
		sqlBuf.append(sql).append("( ?");
		for (int i = 1; i < paramsSize; i++ ){
			sqlBuf.append(", ?");
		}
		sqlBuf.append(")");
		return sqlBuf.toString();
	}
	
	
	/**
	 * Detects a duplicate-key insert only by matching text. The Spring message must start with
	 * "PreparedStatementCallback" and contain the nested MySQL driver "Duplicate entry" text at a
	 * position after 0. A null exception, or any other driver or wording, gives false.
	 */
	public static boolean isDuplicateInsert(DataAccessException jtException){
		if(null == jtException) return false;
		String emsg = jtException.getMessage();
		return 
		emsg.startsWith("PreparedStatementCallback") && emsg.indexOf("nested exception is com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException: Duplicate entry") > 0;
	
	}
	
	/**
	 * Builds the part of an UPDATE statement after SET. Varchar fields get a
	 * latin1-to-utf8 conversion around their placeholder unless MODE is local.
	 * @param paramMap field to value
	 * @param paramList receives the values in the order of the placeholders
	 * @return the comma separated assignment list
	 */
	public static String createParamSql4UpdateCompatibleLatin1(Map<DbField, Object> paramMap,
			List<Object> paramList) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<DbField, Object> entry : paramMap.entrySet()) {
			// add param name to sql
			DbField field = entry.getKey();
			sb.append(field.fieldName);
			// Varchar fields get the conversion placeholder, or a plain '?' in local MODE. Every
			// field still binds exactly one value, so paramList stays aligned. Example: {nick
			// (varchar): "a", level: 2} gives "nick = convert(_latin1 ? using utf8),level = ?"
			// with ["a", 2].
			if (field.isVarchar)
				sb.append(" = ")
						.append(
								(System.getProperty("MODE") != null)
										&& (System.getProperty("MODE")
												.equals("local"))?"?":
												CONVERT_LATIN1_2_UTF8).append(",");
			else
				sb.append(" = ?,");
			// add param value to list
			Object value = entry.getValue();
			paramList.add(value);
		}
		// Removes the trailing comma. An empty map yields "".
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Builds a select field list in which every field is read as latin1 and
	 * converted to utf8, aliased to its own name. In local MODE the fields
	 * are listed unchanged.
	 * @param fieldNameList fields to select
	 * @return the comma separated field list
	 */
	public static String convertQuerySql4latin1Source(List<String> fieldNameList){
		StringBuilder sb = new StringBuilder();
		boolean isRemoveLastChar = false; 
		for (String field: fieldNameList){
			// MODE is checked for each field, so every field in one call normally gets the same
			// treatment.
			if ((System.getProperty("MODE") != null)
					&& (System.getProperty("MODE").equals("local")))
				sb.append(field).append(",");
			else
				sb.append("convert(unhex(hex(convert(").append(field).append(" using latin1))) using utf8) as ").append(field).append(",");
			isRemoveLastChar = true;
		}
		
		// The flag is set only when the list had at least one element, so an empty list returns ""
		// and does not call deleteCharAt on an empty buffer.
		if (isRemoveLastChar ){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * Produces listSize comma-separated value placeholders, each taken from
	 * CONVERT_LATIN1_2_UTF8(). In local MODE a listSize of 3 gives "?,?,?". A listSize of zero or
	 * less gives "".
	 */
	public static String convertLatin2UtfBatch(int listSize){
		StringBuilder sb = new StringBuilder();
		boolean isRemoveLastChar = false; 
		for (int i = 0; i< listSize; i++){
			sb.append(CONVERT_LATIN1_2_UTF8()).append(",");
			isRemoveLastChar = true;
		}
		if (isRemoveLastChar ){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * Hashes the UTF-8 bytes of the name with Util.md5Digest and parses at most the first seven
	 * characters of the digest as base 16. Seven hex digits reach at most 0xFFFFFFF = 268435455,
	 * which always fits in a positive int.
	 */
	public static int createHashNum4School(String schoolName){
		byte[] l1Key = null;
		String md5Value = null;
		try {
			l1Key = (schoolName).getBytes("UTF-8");
			md5Value = Util.md5Digest(l1Key);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int endIndex = 7;
		// A digest string shorter than seven characters is used whole instead of failing in
		// substring.
		if (md5Value.length() < 7)
			endIndex = md5Value.length();
		String subStr = md5Value.substring(0, endIndex);
		return Integer.valueOf(subStr, 16);
	}
	
	/**
	 * Converts a stored user record to a SinaUser.
	 * @param user
	 * @return
	 */
	public static SinaUser parseSinaUser(WeiboUser user) {
		// The base columns are copied as they are, except gender, which is mapped through
		// Gender.toGender.
		SinaUser sinaUser = new SinaUser();
		sinaUser.id = user.getUid();
		sinaUser.user_type = user.getType();
		sinaUser.screen_name = user.getNick();
		sinaUser.region = user.getRegion();
		sinaUser.iconver = user.getIconver();
		sinaUser.domain = user.getDomain();
		sinaUser.weihao = user.getWeihao();
		sinaUser.gender = Gender.toGender(user.getGender());
		sinaUser.email = user.getReg_email();
		sinaUser.level = user.getLevel();
		sinaUser.created_at = user.getReg_time();
		sinaUser.privacy = user.getPrivacy();
		sinaUser.regIp = user.getReg_ip();
		sinaUser.regSource = user.getReg_source();
		sinaUser.update_time = user.getUpdate_time();

		// Set (@Nullable columns)

		setSinaUserOfExtra(sinaUser, user.getExtra());
		// The fields set from other do not overlap those set from extra, so the order of these two
		// calls does not change the result.
		setSinaUserOfOther(sinaUser, user.getOther());

		return sinaUser;
	}
	
	public static ObjectSinaUser parseObjectSinaUser(ObjectUser ouser){
		// Uses the same pattern as parseSinaUser for object accounts. The id comes from nid,
		// owner_uid and category are copied, and there are no gender, region, email or
		// registration fields.
		ObjectSinaUser objectSinaUser = new ObjectSinaUser();
		objectSinaUser.id = ouser.getNid();
		objectSinaUser.user_type = ouser.getType();
		objectSinaUser.screen_name = ouser.getNick();
		objectSinaUser.owner_uid = ouser.getOwner_uid();
		objectSinaUser.category = ouser.getCategory();
		objectSinaUser.iconver = ouser.getIconver();
		objectSinaUser.domain = ouser.getDomain();
		objectSinaUser.level = ouser.getLevel();
		objectSinaUser.created_at = ouser.getCreate_time();
		objectSinaUser.privacy = ouser.getPrivacy();
		objectSinaUser.update_time = ouser.getUpdate_time();
		
		setObjectSinaUserExtra(objectSinaUser, ouser.getExtra());
		setObjectSinaUserOther(objectSinaUser, ouser.getOther());
		
		return objectSinaUser;
	}
	
	/**
	 * Copies each non-null OUserExtra field onto the target and leaves target fields alone where
	 * the source is null. A null target or source makes the call a no-op.
	 */
	public static void setObjectSinaUserExtra(ObjectSinaUser objectSinaUser, OUserExtra oExtra){
		if(objectSinaUser == null || oExtra == null){
			return;
		}
		
		if (oExtra.getRemarkName() != null){
			objectSinaUser.remarkname = oExtra.getRemarkName();
		}
		if (oExtra.getCoverImg_pid() != null){
			objectSinaUser.coverImg_pid = oExtra.getCoverImg_pid();
		}
		if (oExtra.getCoverImg_coordinates() != null){
			objectSinaUser.coverImg_coordinates = oExtra.getCoverImg_coordinates();
		}
		if (oExtra.getCoverImg_pid_mobile() != null){
			objectSinaUser.coverImg_pid_mobile = oExtra.getCoverImg_pid_mobile();
		}
		if (oExtra.getCoverImg_coordinates_iphone() != null){
			objectSinaUser.coverImg_coordinates_iphone = oExtra.getCoverImg_coordinates_iphone();
		}
		if (oExtra.getSign() != null){
			// A blank sign becomes 0. Otherwise NumberUtils.toLong parses it and falls back to 0
			// for non-numeric text, e.g. "123" gives 123 and "abc" gives 0.
			objectSinaUser.sign = StringUtils.isBlank(oExtra.getSign()) ? 0L : NumberUtils.toLong(oExtra.getSign());
		}
		if (oExtra.getUlevel() != null){
			objectSinaUser.ulevel = oExtra.getUlevel();
		}
		if (oExtra.getAvatar_hd_pid() != null){
			objectSinaUser.avatar_hd_pid = oExtra.getAvatar_hd_pid();
		}
		if (oExtra.getAvatar_hd_coordinates() != null){
			objectSinaUser.avatar_hd_coordinates = oExtra.getAvatar_hd_coordinates();
		}
		if (oExtra.getPtype() != null){
			objectSinaUser.ptype = oExtra.getPtype();
		}
	}

	/**
	 * Maps desc to description and blogaddr to url, and copies name and lang, each only when
	 * non-null. A null target or source does nothing.
	 */
	public static void setObjectSinaUserOther(ObjectSinaUser objectSinaUser, OUserOther other){
		if(objectSinaUser == null || other == null){
			return;
		}
		
		if (other.getDesc() != null) {
			objectSinaUser.description = other.getDesc();
		}
		if (other.getBlogaddr() != null) {
			objectSinaUser.url = other.getBlogaddr();
		}
		if (other.getName() != null) {
			objectSinaUser.name = other.getName();
		}
		if (other.getLang() != null) {
			objectSinaUser.lang = other.getLang();
		}
	}
	
	/**
	 * Overlays non-null UserExtra fields onto sinaUser, so absent fields keep whatever the target
	 * already holds. A null target or source does nothing.
	 */
	public static void setSinaUserOfExtra(SinaUser sinaUser, UserExtra extra) {
		if(sinaUser == null || extra == null){
			return;
		}
		if (extra.getCoverImg_pid() != null) {
			sinaUser.coverImg_pid = extra.getCoverImg_pid();
		}
		if (extra.getCoverImg_coordinates() != null) {
			sinaUser.coverImg_coordinates = extra.getCoverImg_coordinates();
		}
		if (extra.getCoverImg_pid_mobile() != null) {
			sinaUser.coverImg_pid_mobile = extra.getCoverImg_pid_mobile();
		}
		if (extra.getCoverImg_coordinates_iphone() != null) {
			sinaUser.coverImg_coordinates_iphone = extra
					.getCoverImg_coordinates_iphone();
		}
		if (extra.getAvatar_hd_pid() != null) {
			sinaUser.avatar_hd_pid = extra.getAvatar_hd_pid();
		}
		if (extra.getAvatar_hd_coordinates() != null) {
			sinaUser.avatar_hd_coordinates = extra.getAvatar_hd_coordinates();
		}
		if (extra.getAudio_detail_page() != null) {
			sinaUser.audio_detail_page = extra.getAudio_detail_page();
		}
		if (extra.getAudio_play_addr() != null) {
			sinaUser.audio_play_addr = extra.getAudio_play_addr();
		}
		if (extra.getSign() != null) {
			// Uses the same blank-to-0 and non-numeric-to-0 rule as setObjectSinaUserExtra.
			sinaUser.sign = StringUtils.isBlank(extra.getSign()) ? 0L : NumberUtils.toLong(extra.getSign());
		}
		if (extra.getUlevel() != null) {
			sinaUser.ulevel = extra.getUlevel();
		}
		if (extra.getStar() != null) {
			sinaUser.star = extra.getStar();
		}
		/* 针对不同业务往里面加的数据*/
		if (extra.getMbinfo() != null) {
			// UserTypeRank decodes mbinfo together with the user id into mbtype and mbrank, which
			// is why parseSinaUser sets id before calling this method.
			UserTypeRank mbinfo = new UserTypeRank(sinaUser.id, extra.getMbinfo());
			sinaUser.mbtype= mbinfo.getType();
			sinaUser.mbrank = mbinfo.getRank(); 
		}

		/* 处理微博黑名单：可能未加入黑名单，也可能是过期了*/
		if (extra.getMblockwords() != null) {
			// has_mblock_word is 1 for any non-blank value, including one that holds only an
			// expiry item.
			sinaUser.has_mblock_word = StringUtils
					.isNotBlank(extra.getMblockwords()) ? 1 : 0;
			String mblockWord = extra.getMblockwords();
			final String comma = ",";
			final String exprSymbol = "expire:";
			String[] mblockWordArr = mblockWord.split(comma);
			// Only the last comma-separated item is tested as an expiry. It must be exactly 17
			// characters and start with "expire:", which leaves 10 characters after the
			// 7-character prefix to be parsed as a long. "a,b,expire:1234567890" sets
			// block_word_expire to 1234567890, while a last item such as "expire:123" is ignored.
			if(mblockWordArr != null && mblockWordArr.length > 0 && mblockWordArr[mblockWordArr.length - 1].length() == 17 
					&& mblockWordArr[mblockWordArr.length- 1].indexOf(exprSymbol) == 0){
				// Long.parseLong throws NumberFormatException if those 10 characters are not all
				// digits, and the exception leaves this method.
				long expireTime = Long.parseLong(mblockWordArr[mblockWordArr.length- 1].substring(7));
				sinaUser.block_word_expire = expireTime;
			}
		}
		if (extra.getMblockapps() != null) {
			String mblockApp = extra.getMblockapps();
			// The whole mblockapps value must be the 17-character expiry item. Unlike mblockwords
			// it is not split on commas, so "x,expire:1234567890" sets nothing.
			if(mblockApp.length() == 17 && mblockApp.indexOf("expire:") == 0){
				long expireTime = Long.parseLong(mblockApp.substring(7));
				sinaUser.block_app_expire = expireTime;
			}
		}	
		
		// Profile
		if (extra.getVtitle() != null) {
			// The verification text fields go through Util.htmlEscapeOnce before they reach the
			// API object. The verified state, modified, level and contact fields below are copied
			// without escaping.
			sinaUser.verified_reason = Util
					.htmlEscapeOnce(extra.getVtitle());
		}
		if (extra.getVerified_trade() != null) {
			sinaUser.verified_trade = Util.htmlEscapeOnce(extra.getVerified_trade());
		}
		if (extra.getVerified_reason_url() != null) {
			sinaUser.verified_reason_url = Util
					.htmlEscapeOnce(extra.getVerified_reason_url());
		}
		if (extra.getVerified_source() != null) {
			sinaUser.verified_source = Util.htmlEscapeOnce(extra.getVerified_source());
		}
		if (extra.getVerified_source_url() != null) {
			sinaUser.verified_source_url = Util
					.htmlEscapeOnce(extra.getVerified_source_url());
		}
		if(extra.getVerified_state() !=null)
			sinaUser.verified_state = extra.getVerified_state();
		if(extra.getVerified_reason_modified()!=null)
			sinaUser.verified_reason_modified = extra.getVerified_reason_modified();
		if(extra.getVerified_level()!=null)
			sinaUser.verified_level = extra.getVerified_level();
		
		// verified contact info
		if(extra.getVerified_contact_name()!= null)
			sinaUser.verified_contact_name = extra.getVerified_contact_name();
		if(extra.getVerified_contact_email()!= null)
			sinaUser.verified_contact_email = extra.getVerified_contact_email();
		if(extra.getVerified_contact_mobile()!= null)
			sinaUser.verified_contact_mobile = extra.getVerified_contact_mobile();
		
		// mb_privileges is taken from getPrivileges() only when all four privilege parts are
		// non-null. If any part is missing the field keeps its default.
		if (extra.getMb_privilegeone() != null
				&& extra.getMb_privilegetwo() != null
				&& extra.getMb_privilegethree() != null
				&& extra.getMb_privilegefour() != null) {
			sinaUser.mb_privileges = extra.getPrivileges();
		}
			
		if(extra.getPtype()!= null)
			sinaUser.ptype = extra.getPtype();
				
		if (extra.getAbility_tags() != null) {
			sinaUser.ability_tags = extra.getAbility_tags();
		}

		if (extra.getUnicom_free_pc() != null) {
			sinaUser.unicom_free_pc = extra.getUnicom_free_pc();
		}

		if (extra.getLocation_rights() != null) {
			sinaUser.location_rights = extra.getLocation_rights();
		}
		
		if (extra.getMenu() != null) {
			sinaUser.menu = extra.getMenu();
		}

		if (extra.getWorldcup_guess() != null) {
			sinaUser.worldcup_guess = extra.getWorldcup_guess();
		}
		
		if (extra.getDianpings() != null) {
			sinaUser.dianpings = extra.getDianpings();
		}
		// Only credit scores of -2 or higher are copied. Lower values leave the default in place.
		if (extra.getCredit_score() != null && extra.getCredit_score()>=-2) {
			sinaUser.credit_score = extra.getCredit_score();
		}
		
		if (extra.getSign_ext() != null) {
			sinaUser.sign_ext = extra.getSign_ext();
		}
		
		if (extra.getBadge_top() != null) {
			sinaUser.badge_top = extra.getBadge_top();
		}
	}

	public static void setSinaUserOfOther(SinaUser sinaUser, UserOther other) {
		if(sinaUser == null || other == null){
			return;
		}
		if (other.getDesc() != null) {
			sinaUser.description = other.getDesc();
		}
		if (other.getBlogaddr() != null) {
			sinaUser.url = other.getBlogaddr();
			// 如果是http://1则url置为空
			if (sinaUser.url != null && sinaUser.url.length() == 8
					&& "http://1".equals(sinaUser.url)) {
				sinaUser.url = null;
			}
		}

		if (other.getClear_map_time() != null) {
			// clear_map_time is stored as text. NumberUtils.toLong turns unparseable text into 0,
			// which gives a Date at the epoch rather than null.
			sinaUser.clearGeoTime = new Date(NumberUtils.toLong(other.getClear_map_time()));
		}

		if (other.getLang() != null) {
			sinaUser.lang = other.getLang();
		}
		if (other.getMobile() != null) {
			sinaUser.mobile = other.getMobile();
		}
	}
	
	/**
	 * Returns null, not an empty UserExt, when other is null, because setUserExt rejects it.
	 */
	public static UserExt parseUserExt(long uid, UserOther other) {
		UserExt ue = new UserExt();
		return setUserExt(uid, ue, other);
	}

	/**
	 * Fills rst in place and returns the same object. The uid is always set, and the profile
	 * fields only when non-null. If either argument is null it returns null without touching rst.
	 */
	public static UserExt setUserExt(long uid, UserExt rst, UserOther other) {
		if (rst == null || other == null) {
			return null;
		}
		
		rst.setUid(uid);
		
		if (other.getBirthday() != null) {
			rst.setBirthday(other.getBirthday());
		}
		if (other.getBlogaddr() != null) {
			rst.setBlogaddr(other.getBlogaddr());
		}
		if (other.getEmail() != null) {
			rst.setEmail(other.getEmail());
		}
		if (other.getQq() != null) {
			rst.setQq(other.getQq());
		}
		if (other.getMsn() != null) {
			rst.setMsn(other.getMsn());
		}
		if (other.getRealname() != null) {
			rst.setRealname(other.getRealname());
		}
		if (other.getBlood_type() != null) {
			rst.setBlood_type(other.getBlood_type());
		}
		if (other.getSingle() != null) {
			rst.setSingle(other.getSingle());
		}
		if (other.getSexual_orientation() != null) {
			rst.setSexual_orientation(other.getSexual_orientation());
		}
		if (other.getLocationLatestUpdatetime() != null) {
			rst.setLocationLatestUpdatetime(other.getLocationLatestUpdatetime());
		}
		if(other.getCompletionlevel() != null){
			rst.setCompletionlevel(other.getCompletionlevel());
		}
		
		return rst;
	}

	/**
	 * Same contract as setUserExt for object accounts. nid is always set, and only blogaddr and
	 * name are copied when non-null.
	 */
	public static OUserExt setOUserExt(long nid, OUserExt rst, OUserOther other) {
		if (rst == null || other == null) {
			return null;
		}
		
		rst.setNid(nid);
		
		if (other.getBlogaddr() != null) {
			rst.setBlogaddr(other.getBlogaddr());
		}
		if (other.getName() != null) {
			rst.setName(other.getName());
		}
		return rst;
	}

	/**
	 * Writes selected extra and other values into UserMappingStorage mappings keyed by uid. Each
	 * mapping is written only when its source field is non-null, and nothing happens when the
	 * storage is null.
	 */
	public static void setMapping(UserMappingStorage userMappingStorage, long uid, UserExtra extra,
			UserOther other) {
		if(userMappingStorage != null && extra != null) {
			if (extra.getSign() != null) {
				// Reads sign through the UserExtraField enum and converts it with
				// NumberUtils.toLong, so blank or non-numeric text maps to 0.
				userMappingStorage.setUidFilterMapping(uid,
						NumberUtils.toLong(UserExtraField.sign.value(extra)));
			}
			if (extra.getUlevel() != null) {
				userMappingStorage.setUserULevelMapping(uid,
						extra.getUlevel());
			}
			if (extra.getMblockwords() != null) {
				userMappingStorage.setUserMblockWordsMapping(uid,
						extra.getMblockwords());
			}

			if (extra.getMbinfo() != null) {
				userMappingStorage.setUserMemberInfo(uid, extra.getMbinfo());
			}

			if (extra.getTag() != null) {
				userMappingStorage.setUidTagIdsMapping(uid, extra.getTag());
			}
		}
		if(userMappingStorage != null && other != null) {
			// When both top_mid and its update time are present, both are stored. When only
			// top_mid is present, the create time from the currently stored UserTopStatus is
			// reused for it. An update time without top_mid writes nothing.
			if (other.getTop_mid() != null && other.getTop_mid_updatetime() != null) {
				userMappingStorage.setUserTopStatusMapping(String.valueOf(uid), String.valueOf(other.getTop_mid()), String.valueOf(other.getTop_mid_updatetime()));
			}else if(other.getTop_mid() != null){
				UserTopStatus uts = userMappingStorage.getUserTopStatus(uid);
				userMappingStorage.setUserTopStatusMapping(String.valueOf(uid), String.valueOf(other.getTop_mid()), uts.getCreate_at());
			}
	
		}
	}

	public static ModifiedWeiboUser makeDiff(WeiboUser newuser,
			WeiboUser olduser, long uid) {
		// The diff starts empty for uid. A null newuser returns it unchanged, and a null olduser
		// becomes a blank WeiboUser, so every non-null new base field counts as changed.
		ModifiedWeiboUser user = new ModifiedWeiboUser(uid, null);

		if (newuser == null) {
			return user;
		}
		if (olduser == null) {
			olduser = new WeiboUser();
		}

		// 变化的值用newuser的
		for (UserField uf : ModifiedWeiboUser.baseUserField) {
			// A field joins the diff only when its new value is non-null and not equal to the old
			// one. A null new value therefore never clears a stored value.
			if (ModifiedWeiboUser.getWeiboValue(newuser, uf) != null
					&& !ModifiedWeiboUser.getWeiboValue(newuser, uf).equals(
								ModifiedWeiboUser.getWeiboValue(olduser, uf))) {
				user.setValue(newuser, uf);
			}
		}
		for (UserField uf : ModifiedWeiboUser.insertUserField) {
			if (ModifiedWeiboUser.getWeiboValue(newuser, uf) != null
					&& !ModifiedWeiboUser.getWeiboValue(newuser, uf).equals(
							ModifiedWeiboUser.getWeiboValue(olduser, uf))) {
				user.setValue(newuser, uf);
			}
		}

		if (newuser.getRegion() != olduser.getRegion()) {
			long region = newuser.getRegion();
			user.setRegion(region);
			// The region number is split by decimal digits into country (digits above the last
			// six), province (the three before the last three) and city (the last three). For
			// example, 86011001 gives country 86, province 11 and city 1.
			user.setCountry((int)(region / 1000000));
			user.setProvince((int)((region % 1000000) / 1000));
			user.setCity((int)(region % 1000));
		}

		// Here equals is called on the new value directly, so the new side must not be null. Any
		// differing value, including an empty one, is copied into the diff's extra.
		for (UserExtraField uef : UserExtraField.values()) {
			if (!uef.value(newuser.getExtra()).equals(
					uef.value(olduser.getExtra()))) {

				uef.setField(user.getExtra(), uef.value(newuser.getExtra()));
			}
		}

		// Uses the same rule as the extra fields: each UserOtherField whose new value differs from
		// the old is set on the diff's other part.
		for (UserOtherField uef : UserOtherField.values()) {
			if (!uef.value(newuser.getOther()).equals(
					uef.value(olduser.getOther()))) {
				uef.setField(user.getOther(), uef.value(newuser.getOther()));
			}
		}

		// Compares each settings factor, and a changed value is written into the diff's settings
		// through uef.setValue.
		for (UserExtSettingsFactor uef : UserExtSettingsFactor.values()) {
			if (!uef.value(newuser.getSettings()).equals(
					uef.value(olduser.getSettings()))) {
				uef.setValue(user.getSettings(),
						uef.value(newuser.getSettings()));
			}
		}

		// UserPrivacySettings exposes the single privacy number as separate flags. Each flag is
		// compared on its own, and only changed flags are set on the diff's privacy object.
		UserPrivacySettings newp = new UserPrivacySettings(
				newuser.getPrivacy());
		UserPrivacySettings oldp = new UserPrivacySettings(
				olduser.getPrivacy());
		if (newp.getVisible_email() != oldp.getVisible_email()) {
			user.getPrivacy().setVisible_email(newp.getVisible_email());
		}
		if (newp.getVisible_qq() != oldp.getVisible_qq()) {
			user.getPrivacy().setVisible_qq(newp.getVisible_qq());
		}
		if (newp.getVisible_msn() != oldp.getVisible_msn()) {
			user.getPrivacy().setVisible_msn(newp.getVisible_msn());
		}
		if (newp.getNotice_fans() != oldp.getNotice_fans()) {
			user.getPrivacy().setNotice_fans(newp.getNotice_fans());
		}
		if (newp.getNotice_cmt() != oldp.getNotice_cmt()) {
			user.getPrivacy().setNotice_cmt(newp.getNotice_cmt());
		}
		if (newp.getNotice_msg() != oldp.getNotice_msg()) {
			user.getPrivacy().setNotice_msg(newp.getNotice_msg());
		}
		if (newp.getNotice_at() != oldp.getNotice_at()) {
			user.getPrivacy().setNotice_at(newp.getNotice_at());
		}
		if (newp.getAct_cmt() != oldp.getAct_cmt()) {
			user.getPrivacy().setAct_cmt(newp.getAct_cmt());
		}
		if (newp.getAct_msg() != oldp.getAct_msg()) {
			user.getPrivacy().setAct_msg(newp.getAct_msg());
		}
		if (newp.getSearch_by_realname() != oldp.getSearch_by_realname()) {
			user.getPrivacy().setSearch_by_realname(
					newp.getSearch_by_realname());
		}
		if (newp.getVisible_realname() != oldp.getVisible_realname()) {
			user.getPrivacy().setVisible_realname(newp.getVisible_realname());
		}
		if (newp.getEmail_fans() != oldp.getEmail_fans()) {
			user.getPrivacy().setEmail_fans(newp.getEmail_fans());
		}
		if (newp.getEmail_cmt() != oldp.getEmail_cmt()) {
			user.getPrivacy().setEmail_cmt(newp.getEmail_cmt());
		}
		if (newp.getEmail_msg() != oldp.getEmail_msg()) {
			user.getPrivacy().setEmail_msg(newp.getEmail_msg());
		}
		if (newp.getEmail_at() != oldp.getEmail_at()) {
			user.getPrivacy().setEmail_at(newp.getEmail_at());
		}
		if (newp.getVisible_blogaddr() != oldp.getVisible_blogaddr()) {
			user.getPrivacy().setVisible_blogaddr(newp.getVisible_blogaddr());
		}
		if (newp.getVisible_location() != oldp.getVisible_location()) {
			user.getPrivacy().setVisible_location(newp.getVisible_location());
		}
		if (newp.getVisible_birthday() != oldp.getVisible_birthday()) {
			user.getPrivacy()
					.setVisible_birthday(newp.getVisible_birthday());
		}
		if (newp.getAt_relation() != oldp.getAt_relation()) {
			user.getPrivacy().setAt_relation(newp.getAt_relation());
		}
		if (newp.getAt_mblogtype() != oldp.getAt_mblogtype()) {
			user.getPrivacy().setAt_mblogtype(newp.getAt_mblogtype());
		}
		if (newp.getVisible_medal() != oldp.getVisible_medal()) {
			user.getPrivacy().setVisible_medal(newp.getVisible_medal());
		}
		if (newp.getNotice_mgroup() != oldp.getNotice_mgroup()) {
			user.getPrivacy().setNotice_mgroup(newp.getNotice_mgroup());
		}
		if (newp.getNotice_email() != oldp.getNotice_email()) {
			user.getPrivacy().setNotice_email(newp.getNotice_email());
		}
		if (newp.getNotice_new() != oldp.getNotice_new()) {
			user.getPrivacy().setNotice_new(newp.getNotice_new());
		}
		if (newp.getSearch_by_mobile() != oldp.getSearch_by_mobile()) {
			user.getPrivacy().setSearch_by_mobile(newp.getSearch_by_mobile());
		}
		if (newp.getNotice_invite() != oldp.getNotice_invite()) {
			user.getPrivacy().setNotice_invite(newp.getNotice_invite());
		}
		if (newp.getToogle_chatting() != oldp.getToogle_chatting()) {
			user.getPrivacy().setToogle_chatting(newp.getToogle_chatting());
		}
		if (newp.getNotice_photo_new() != oldp.getNotice_photo_new()) {
			user.getPrivacy().setNotice_photo_new(newp.getNotice_photo_new());
		}
		if (newp.getToogle_feed_filter() != oldp.getToogle_feed_filter()) {
			user.getPrivacy().setToogle_feed_filter(
					newp.getToogle_feed_filter());
		}
		if (newp.getToogle_domain_weihao() != oldp.getToogle_domain_weihao()) {
			user.getPrivacy().setToogle_domain_weihao(
					newp.getToogle_domain_weihao());
		}

		return user;
	}
	
	public static WeiboUser analysisWeiboInfo(JsonWrapper info, boolean isOld) {
		String ex = "";
		if (isOld)
			ex = "_old";
		// Every column is read from a key with "_old" appended when isOld, so one JSON object can
		// hold both a current and an old image of the user.
		WeiboUser user = new WeiboUser();
		try {
			user.setUid(info.getLong("uid" + ex));
			// level, type and gender default to 1 when the key is missing.
			user.setLevel(info.getInt("level" + ex, 1));
			user.setType(info.getInt("type" + ex, 1));
			user.setGender(info.getInt("gender" + ex, 1));
			user.setNick(Util.htmlUnEscapeOnce(info.get("nick" + ex)));
			// unick is derived from the nick already set on the line above, converted by
			// SimTraConvertUtil with the simplify target and then lowercased. It must therefore
			// come after setNick.
			user.setUnick(SimTraConvertUtil.conver(user.getNick(),
					SimTraConvertUtil.TargetType.simplify).toLowerCase());
			user.setDomain(Util.htmlUnEscapeOnce(info.get("domain" + ex)));
			user.setWeihao(Util.htmlUnEscapeOnce(info.get("weihao" + ex)));
			user.setIconver(info.getLong("iconver" + ex));
			user.setRegion(info.getLong("region" + ex));
			user.setPrivacy(info.getLong("privacy" + ex));
			user.setSettings(new UserExtSettings(info.get("settings" + ex)));
			user.setReg_ip(info.getLong("reg_ip" + ex));
			user.setReg_email(info.get("reg_email" + ex));
			// Times arrive in seconds and are multiplied by 1000 for Timestamp milliseconds, e.g.
			// 1300000000 becomes 1300000000000 ms. update_time is treated the same way.
			user.setReg_time(new Timestamp(info.getLong("reg_time" + ex) * 1000));
			user.setReg_source(info.getLong("reg_source" + ex));
			user.setOther(new UserOther(info.get("other" + ex)));
			user.setExtra(new UserExtra(info.get("extra" + ex)));
			user.setUpdate_time(new Timestamp(info.getLong("update_time" + ex) * 1000));
		} catch (Exception e) {
			return null;
		}

		return user;
	}

	/**
	 * Returns the extra field named by the enum through an explicit switch over getters. A null
	 * user gives null. A constant without a case logs a warning and returns null, so a new
	 * UserExtraField constant needs its own case here.
	 */
	public static Object getUserExtraValue(WeiboUser weiboUser, UserExtraField extraField) {
		if ( null == weiboUser)
			return null;
	
		UserExtra userExtra = weiboUser.getExtra();
		switch (extraField) {
		case ability_tags:
			return userExtra.getAbility_tags();
		case audio_detail_page:
			return userExtra.getAudio_detail_page(); 
		case audio_play_addr:
			return userExtra.getAudio_play_addr();
		case avatar_hd_coordinates:
			return userExtra.getAvatar_hd_coordinates();
		case avatar_hd_pid:
			return userExtra.getAvatar_hd_pid();
		case badge_top:
			return userExtra.getBadge_top();
		case coverImg_coordinates:
			return userExtra.getCoverImg_coordinates();
		case coverImg_coordinates_iphone:
			return userExtra.getCoverImg_coordinates_iphone();
		case coverImg_pid:
			return userExtra.getCoverImg_pid();
		case coverImg_pid_mobile:
			return userExtra.getCoverImg_pid_mobile();
		case credit_score:
			return userExtra.getCredit_score();
		case dianpings:
			return userExtra.getDianpings();
		case location_rights:
			return userExtra.getLocation_rights();
		case mb_privilegeone:
			return userExtra.getMb_privilegeone();
		case mb_privilegetwo:
			return userExtra.getMb_privilegetwo();
		case mb_privilegethree:
			return userExtra.getMb_privilegethree();
		case mb_privilegefour:
			return userExtra.getMb_privilegefour();
		case mbinfo:
			return userExtra.getMbinfo();
		case mblockapps:
			return userExtra.getMblockapps();
		case mblockwords:
			return userExtra.getMblockwords();
		case menu:
			return userExtra.getMenu();
		case ptype:
			return userExtra.getPtype();
		case sign:
			return userExtra.getSign();
		case sign_ext:
			return userExtra.getSign_ext();
		case star:
			return userExtra.getStar();
		case tag:
			return userExtra.getTag();
		case ulevel:
			return userExtra.getUlevel();
		case unicom_free_pc:
			return userExtra.getUnicom_free_pc();
		case verified_level:
			return userExtra.getVerified_level();
		case verified_reason_modified:
			return userExtra.getVerified_reason_modified();
		case verified_reason_url:
			return userExtra.getVerified_reason_url();
		case verified_source:
			return userExtra.getVerified_source();
		case verified_source_url:
			return userExtra.getVerified_source_url();
		case verified_state:
			return userExtra.getVerified_state();
		case verified_trade:
			return userExtra.getVerified_trade();
		case verified_contact_email:
			return userExtra.getVerified_contact_email();
		case verified_contact_mobile:
			return userExtra.getVerified_contact_mobile();
		case verified_contact_name:
			return userExtra.getVerified_contact_name();
		case vtitle:
			return userExtra.getVtitle();
		case worldcup_guess:
			return userExtra.getWorldcup_guess();
		default:
			ApiLogger.warn("no proper userextra field.");
			return null;
		}
	}

	/**
	 * Same lookup for UserOtherField. The constant moblie reads getMobile, and constants without a
	 * case log a warning and return null.
	 */
	public static Object getUserOtherValue(WeiboUser weiboUser,
			UserOtherField otherField) {
		if(null == weiboUser)
			return null;
	
		UserOther userOther = weiboUser.getOther();
		switch (otherField) {
		case birthday:
			return userOther.getBirthday();
		case blogaddr:
			return userOther.getBlogaddr();
		case blood_type:
			return userOther.getBlood_type();
		case clear_map_time:
			return userOther.getClear_map_time();
		case completionlevel:
			return userOther.getCompletionlevel();
		case desc:
			return userOther.getDesc();
		case email:
			return userOther.getEmail();
		case emailconfirm:
			return userOther.getEmailconfirm();
		case lang:
			return userOther.getLang();
		case locationLatestUpdatetime:
			return userOther.getLocationLatestUpdatetime();
		case mobile_updatetime:
			return userOther.getMobile_updatetime();
		case moblie:
			return userOther.getMobile();
		case msn:
			return userOther.getMsn();
		case qq:
			return userOther.getQq();
		case realname:
			return userOther.getRealname();
		case sexual_orientation:
			return userOther.getSexual_orientation();
		case single:
			return userOther.getSingle();
		case skin:
			return userOther.getSkin();
		case top_mid:
			return userOther.getTop_mid();
		case top_mid_updatetime:
			return userOther.getTop_mid_updatetime();
		default:
			ApiLogger.warn("no proper userother field.");
			return null;
		}
	
	}


	/**
	 * Same lookup for settings factors. momentsToMe reads getMomentsToMeSwith, and unmatched
	 * factors log a warning and return null.
	 */
	public static Object getUserExtSetting(WeiboUser weiboUser,
			UserExtSettingsFactor uesf) {
		if (null == weiboUser)
			return null;

		UserExtSettings settings = weiboUser.getSettings();
		switch (uesf) {
		case addressListSwitch:
			return settings.getAddressListSwitch();
		case app_notice:
			return settings.getApp_notice();
		case beginner:
			return settings.getBeginner();
		case blood_type_visible:
			return settings.getBlood_type_visible();
		case commonAttitudeSwitch:
			return settings.getCommonAttitudeSwitch();
		case commonCmtSwitch:
			return settings.getCommonCmtSwitch();
		case email_search:
			return settings.getEmail_search();
		case favorite_tip:
			return settings.getFavorite_tip();
		case friendCircleRemindSwitch:
			return settings.getFriendCircleRemindSwitch();
		case friendGroupRemindSwitch:
			return settings.getFriendGroupRemindSwitch();
		case fun_weibo:
			return settings.getFun_weibo();
		case hotStatusesShowSwitch:
			return settings.getHotStatusesShowSwitch();
		case momentsToMe:
			return settings.getMomentsToMeSwith();
		case noticeAttitude:
			return settings.getNoticeAttitude();
		case noticeCommonComment:
			return settings.getNoticeCommonComment();
		case photoNick:
			return settings.getPhotoNick();
		case photoPicPosition:
			return settings.getPhotoPicPosition();
		case photoTicon:
			return settings.getPhotoTicon();
		case photoTurl:
			return settings.getPhotoTurl();
		case pop:
			return settings.getPop();
		case qqChecked:
			return settings.getQqChecked();
		case recomToEmail:
			return settings.getRecomToEmail();
		case recomToInCommon:
			return settings.getRecomToInCommon();
		case recomToIndirect:
			return settings.getRecomToIndirect();
		case recomToNear:
			return settings.getRecomToNear();
		case sexual_orientation_visible:
			return settings.getSexual_orientation_visible();
		case sina_news:
			return settings.getSina_news();
		case sinat:
			return settings.getSinat();
		case single_visible:
			return settings.getSingle_visible();
		case subscribe_hots_email:
			return settings.getSubscribe_hots_email();
		case subscribe_msg_email:
			return settings.getSubscribe_msg_email();
		case sys_notice:
			return settings.getSys_notice();
		case timeZone:
			return settings.getTimeZone();
		case verionSel:
			return settings.getVerionSel();
		case whoCanAtMe:
			return settings.getWhoCanAtMe();
		default:
			ApiLogger.warn("no proper userextsettingfactor.");
			return null;
		}
	}
	
}
