/*
 * Converts user profiles between the in-memory SinaUser and ObjectSinaUser objects and their
 * protobuf messages, in both directions. Encoding runs through toPBObject, which copies fields
 * into a SinaUserWrap builder and fills in defaults; toPB and objectUserToPB then serialize the
 * result to bytes, and toPBObjectUser wraps the user message together with the owner's name,
 * remark name, uid and category. Decoding runs bytes → parseFrom → toObject. When the message's
 * region is not positive, toObject derives region and sign from the older province, city and qq
 * fields through toRegion and getFilterSrcFromQQField. Parse failures are logged and turn into
 * null, or leave the target object unchanged.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.ObjectSinaUserWrap;
import cn.galvevio.api.data.protobuf.SinaUserWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SinaUserPBUtil {
    /**
     * Serializes the message built by toPBObject, so sinaUser and its created_at must be non-null.
     */
    public static byte[] toPB(SinaUser sinaUser, boolean trimStatus) {
        return toPBObject(sinaUser, trimStatus).toByteArray();
    }

    /**
     * Nullable object fields are set only when non-null, because generated protobuf setters reject
     * null; primitive fields are copied unconditionally.
     */
    public static SinaUserWrap.SinaUser toPBObject(SinaUser sinaUser, boolean trimStatus) {
        SinaUserWrap.SinaUser.Builder b = SinaUserWrap.SinaUser.newBuilder();
        b.setId(sinaUser.id);
        if (sinaUser.screen_name != null) {
            b.setScreenName(sinaUser.screen_name);
        }
        b.setRegion(sinaUser.region);
        if (sinaUser.description != null) {
            b.setDescription(sinaUser.description);
        }
        if (sinaUser.url != null) {
            b.setUrl(sinaUser.url);
        }
        b.setAvatarVer(sinaUser.iconver);
        if (sinaUser.domain != null) {
            b.setDomain(sinaUser.domain);
        }
        if (sinaUser.weihao != null) {
            b.setWeihao(sinaUser.weihao);
        }
        // Any gender other than male, including null, is written as FEMALE, so a user with no
        // gender decodes back as female.
        b.setGender(sinaUser.gender == SinaUser.Gender.male ? SinaUserWrap.SinaUser.Gender.MALE : SinaUserWrap.SinaUser.Gender.FEMALE);
        if (sinaUser.email != null) {
            b.setEmail(sinaUser.email);
        }
        b.setSign(sinaUser.sign);
        if (sinaUser.sign_ext != null) {
            b.setSignExt(sinaUser.sign_ext);
        }
        if (sinaUser.badge_top != null) {
            b.setBadgeTop(sinaUser.badge_top);
        }
        // Stored as epoch milliseconds; this dereference has no null guard, so created_at is a
        // precondition of encoding.
        b.setCreatedAt(sinaUser.created_at.getTime());

        if (sinaUser.verified_reason != null) {
            b.setVerifiedReason(sinaUser.verified_reason);
        }
        if (sinaUser.verified_reason_url != null) {
            b.setVerifiedReasonUrl(sinaUser.verified_reason_url);
        }
        if (sinaUser.verified_trade != null) {
            b.setVerifiedTrade(sinaUser.verified_trade);
        }
        // 加V来源
        if (sinaUser.verified_source != null) {
            b.setVerifiedSource(sinaUser.verified_source);
        }
        if (sinaUser.verified_source_url != null) {
            b.setVerifiedSourceUrl(sinaUser.verified_source_url);
        }
        b.setVerifiedState(sinaUser.verified_state);
        b.setVerifiedLevel(sinaUser.verified_level);
        if (sinaUser.verified_reason_modified != null) {
            b.setVerifiedReasonModified(sinaUser.verified_reason_modified);
        }
        if (sinaUser.verified_contact_name != null) {
            b.setVerifiedContactName(sinaUser.verified_contact_name);
        }
        if (sinaUser.verified_contact_email != null) {
            b.setVerifiedContactEmail(sinaUser.verified_contact_email);
        }
        if (sinaUser.verified_contact_mobile != null) {
            b.setVerifiedContactMobile(sinaUser.verified_contact_mobile);
        }
        b.setFriendsCount(sinaUser.friends_count);
        b.setPagefriendsCount(sinaUser.pagefriends_count);
        b.setFollowersCount(sinaUser.followers_count);
        b.setStatusesCount(sinaUser.statuses_count);
        b.setFavouritesCount(sinaUser.favourites_count);
        b.setBiFollowersCount(sinaUser.bi_followers_count);
        b.setLevel(sinaUser.level);
        b.setUserType(sinaUser.user_type);
        b.setUlevel(sinaUser.ulevel);
        b.setPtype(sinaUser.ptype);
        b.setStar(sinaUser.star);
        b.setMbtype(sinaUser.mbtype);
        b.setMbrank(sinaUser.mbrank);
        b.setHasMblockWord(sinaUser.has_mblock_word);
        b.setBlockWordExpire(sinaUser.block_word_expire);
        b.setBlockAppExpire(sinaUser.block_app_expire);
        if (sinaUser.mobile != null) {
            b.setMobile(sinaUser.mobile);
        }
        // 会员特权标识列表
        List<Long> mbPrivileges = sinaUser.mb_privileges;
        // A null list or one with fewer than four entries is replaced wholesale by four zeros, so
        // entries of a short list are dropped; e.g. [5, 7] is written as [0, 0, 0, 0], and the
        // caller's list is not touched in that case.
        if (mbPrivileges == null || mbPrivileges.size() < 4) {
            mbPrivileges = new ArrayList<Long>(4);
            mbPrivileges.add(0L);
            mbPrivileges.add(0L);
            mbPrivileges.add(0L);
            mbPrivileges.add(0L);
        }
        // For lists of four or more, null slots among the first four become 0 in the caller's own
        // list, since mbPrivileges is then the same reference as sinaUser.mb_privileges; entries
        // past index 3 are not examined.
        for (int i = 0; i < 4; i++) {
            if (mbPrivileges.get(i) == null) {
                mbPrivileges.set(i, 0L);
            }
        }
        // The repeated field cannot hold null elements, which is why the first four slots are
        // normalized first.
        b.addAllMbPrivileges(mbPrivileges);
        // Written only when set; decoding restores a Date only from a positive value, so a zero
        // here reads back as "not set".
        if (sinaUser.clearGeoTime != null) {
            b.setClearGeoTime(sinaUser.clearGeoTime.getTime());
        }
        b.setPrivacy(sinaUser.privacy);
        b.setLang(sinaUser.lang);
        // Pid and coordinates are written only as a pair; if either is null, neither is written.
        if (sinaUser.coverImg_pid != null && sinaUser.coverImg_coordinates != null) {
            b.setCoverImgPid(sinaUser.coverImg_pid);
            b.setCoverImgCoordinates(sinaUser.coverImg_coordinates);
        }
        // Same pairing rule as the desktop cover image: both mobile values or none.
        if (sinaUser.coverImg_pid_mobile != null && sinaUser.coverImg_coordinates_iphone != null) {
            b.setCoverImgPidMobile(sinaUser.coverImg_pid_mobile);
            b.setCoverImgCoordinatesIphone(sinaUser.coverImg_coordinates_iphone);
        }

        // 头像大图
        if (sinaUser.avatar_hd_pid != null && sinaUser.avatar_hd_coordinates != null) {
            b.setAvatarHdPid(sinaUser.avatar_hd_pid);
            b.setAvatarHdCoordinates(sinaUser.avatar_hd_coordinates);
        }
        // 听音页
        if (sinaUser.audio_detail_page != null) {
            b.setAudioDetailPage(sinaUser.audio_detail_page);
        }
        if (sinaUser.audio_play_addr != null) {
            b.setAudioPlayAddr(sinaUser.audio_play_addr);
        }

        b.setRegip(sinaUser.regIp);
        b.setRegsource(sinaUser.regSource);

        // Optional timestamp in milliseconds; toObject turns it back into a Date only when it is
        // positive.
        if (sinaUser.update_time != null) {
            b.setUpdateTime(sinaUser.update_time.getTime());
        }

        if (sinaUser.ability_tags != null) {
            b.setAbilityTags(sinaUser.ability_tags);
        }
        if (sinaUser.unicom_free_pc != null) {
            b.setUnicomFreePc(sinaUser.unicom_free_pc);
        }
        b.setLocationRights(sinaUser.location_rights);
        if (sinaUser.menu != null) {
            b.setMenu(sinaUser.menu);
        }
        b.setWorldcupGuess(sinaUser.worldcup_guess);
        if (sinaUser.dianpings != null) {
            b.setDianpings(sinaUser.dianpings);
        }
        // Only scores of -2 and above are written; e.g. -3 is omitted, so on decoding
        // hasCreditScore is false and the target's credit_score keeps its previous value.
        if (sinaUser.credit_score >= -2) {
            b.setCreditScore(sinaUser.credit_score);
        }
        b.setUrank(sinaUser.urank);
        b.setHasFrozenCount(sinaUser.has_frozen_count);

        if (sinaUser.controller_setting != null) {
            b.setControllerSetting(sinaUser.controller_setting);
        }

        if (sinaUser.user_ability != null) {
            b.setUserAbility(sinaUser.user_ability);
        }
        // Skips empty as well as null, so an empty cardid is not written and decodes as absent.
        if (StringUtils.isNotEmpty(sinaUser.cardid)){
        	b.setCardid(sinaUser.cardid);
        }

        return b.build();
    }

    /**
     * Serializes the wrapper from toPBObjectUser, so the embedded user part has the same
     * preconditions as toPB.
     */
    public static byte[] objectUserToPB(ObjectSinaUser oSinaUser, boolean trimStatus) {
        return toPBObjectUser(oSinaUser, trimStatus).toByteArray();
    }

    /**
     * The ObjectSinaUser is itself passed as the SinaUser to embed, so its inherited profile
     * fields become the inner message; false is always passed as trimStatus regardless of the
     * argument.
     */
    public static ObjectSinaUserWrap.ObjectSinaUser toPBObjectUser(ObjectSinaUser osu, boolean trimStatus) {
        ObjectSinaUserWrap.ObjectSinaUser.Builder b = ObjectSinaUserWrap.ObjectSinaUser.newBuilder();
        // name and remarkname are set without null checks, unlike the optional fields in
        // toPBObject.
        b.setName(osu.name);
        b.setRemarkName(osu.remarkname);
        b.setOwnerUid(osu.owner_uid);
        b.setCategory(osu.category);
        b.setSinaUser(toPBObject(osu, false));
        return b.build();
    }

    /**
     * 从旧的QQ字段中解析FilterSrc ('|' 之后的数字), 解析失败返回0.
     */
    @Deprecated
    public static int getFilterSrcFromQQField(String qq) {
        // Reads the number after the first '|': "12345|3" gives 3, "12345|x" gives 0 because
        // NumberUtils.toInt returns 0 on failure, and "12345" without a bar gives 0.
        try {
            // Null, empty and whitespace-only input all return 0 before any parsing.
            if (!StringUtils.isNotBlank(qq)) {
                return 0;
            }
            int splitIdx = qq.indexOf('|');
            if (splitIdx < 0) {
                return 0;
            }
            // Everything after the first bar is parsed as a whole, so "a|2|3" yields the text
            // "2|3", which fails to parse and returns 0.
            String filter = qq.substring(splitIdx + 1).trim();
            return NumberUtils.toInt(filter);
        } catch (Throwable t) {
            ApiLogger.error("parse Filter Src from QQ error:" + qq, t);
            return 0;
        }
    }

    /**
     * Combines the province and city codes into a single region value.
     */
    @Deprecated
    public static long toRegion(String p, String c) {
        // Null or non-numeric text becomes 0 through NumberUtils.toInt's default.
        int province = NumberUtils.toInt(p, 0);
        int city = NumberUtils.toInt(c, 0);

        // A province of 100 and a city of 1000 are each mapped to 0 before combining.
        if (province == 100) {
            province = 0;
        }
        if (city == 1000) {
            city = 0;
        }

        // Province fills the thousands and city the units: ("11", "5") gives 11005, ("100",
        // "1000") gives 0, and ("11", "1000") gives 11000.
        return province * 1000L + city;
    }

    /**
     * Returns null for a null message; otherwise builds a new SinaUser from it.
     */
    public static SinaUser toObject(SinaUserWrap.SinaUser pb) {
        if (pb != null) {
            SinaUser u = new SinaUser();
            u.id = pb.getId();
            u.screen_name = pb.getScreenName();
            // A positive region means region and sign are read directly; otherwise both come from
            // the older fields, e.g. region 0 with province "11", city "5" and qq "x|2" gives
            // region 11005 and sign 2.
            if (pb.getRegion() > 0) {
                u.region = pb.getRegion();
                u.sign = pb.getSign();
            } else {
                u.region = SinaUserPBUtil.toRegion(pb.getProvince(), pb.getCity());
                u.sign = SinaUserPBUtil.getFilterSrcFromQQField(pb.getQq());
            }
            u.sign_ext = pb.getSignExt();
            u.badge_top = pb.getBadgeTop();
            // Fields read under a has-check stay at the new object's defaults when absent; fields
            // read without one receive the message's default value instead.
            if (pb.hasDescription()) {
                u.description = pb.getDescription();
            }
            u.url = pb.getUrl();
            u.iconver = pb.getAvatarVer();
            if (pb.hasDomain()) {
                u.domain = pb.getDomain();
            }
            if (pb.hasWeihao()) {
                u.weihao = pb.getWeihao();
            }
            u.gender = pb.getGender() == SinaUserWrap.SinaUser.Gender.MALE ? SinaUser.Gender.male : SinaUser.Gender.female;
            u.email = pb.getEmail();
            // Always set, even when the message had no timestamp, in which case it becomes the
            // Date for 0 ms.
            u.created_at = new Date(pb.getCreatedAt());
            u.verified_reason = pb.getVerifiedReason();
            u.verified_trade = pb.getVerifiedTrade();
            u.verified_reason_url = pb.getVerifiedReasonUrl();
            u.verified_source = pb.getVerifiedSource();
            u.verified_source_url = pb.getVerifiedSourceUrl();
            u.verified_state = pb.getVerifiedState();
            u.verified_level = pb.getVerifiedLevel();
            u.verified_reason_modified = pb.getVerifiedReasonModified();
            u.verified_contact_name = pb.getVerifiedContactName();
            u.verified_contact_email = pb.getVerifiedContactEmail();
            u.verified_contact_mobile = pb.getVerifiedContactMobile();
            u.friends_count = pb.getFriendsCount();
            u.pagefriends_count = pb.getPagefriendsCount();
            u.followers_count = pb.getFollowersCount();
            u.statuses_count = pb.getStatusesCount();
            u.favourites_count = pb.getFavouritesCount();
            u.bi_followers_count = pb.getBiFollowersCount();
            u.level = pb.getLevel();
            u.user_type = pb.getUserType();
            u.ulevel = pb.getUlevel();
            u.ptype = pb.getPtype();
            u.star = pb.getStar();
            u.mbtype = pb.getMbtype();
            u.mbrank = pb.getMbrank();
            u.has_mblock_word = pb.getHasMblockWord();
            u.block_word_expire = pb.getBlockWordExpire();
            u.block_app_expire = pb.getBlockAppExpire();
            if (pb.hasMobile()) {
                u.mobile = pb.getMobile();
            }
            // Takes the message's own list directly; a list with fewer than four entries is
            // replaced by four zeros the next time this user is encoded.
            u.mb_privileges = (pb.getMbPrivilegesList());
            // Zero or negative values leave clearGeoTime null, matching how toPBObject omits an
            // unset time.
            if (pb.getClearGeoTime() > 0) {
                u.clearGeoTime = new Date(pb.getClearGeoTime());
            }
            u.privacy = (pb.getPrivacy());
            u.lang = pb.getLang();
            u.coverImg_pid = (pb.getCoverImgPid());
            u.coverImg_coordinates = (pb.getCoverImgCoordinates());
            u.coverImg_pid_mobile = (pb.getCoverImgPidMobile());
            u.coverImg_coordinates_iphone = pb.getCoverImgCoordinatesIphone();
            // 头像大图
            u.avatar_hd_pid = pb.getAvatarHdPid();
            u.avatar_hd_coordinates = pb.getAvatarHdCoordinates();
            // 听音页
            if (pb.hasAudioDetailPage()) {
            	u.audio_detail_page = pb.getAudioDetailPage();
            }
            if (pb.hasAudioPlayAddr()) {
            	u.audio_play_addr = pb.getAudioPlayAddr();
            }
            u.regIp = pb.getRegip();
            u.regSource = pb.getRegsource();
            if (pb.getUpdateTime() > 0) {
                u.update_time = new Date(pb.getUpdateTime());
            }
            if (pb.hasAbilityTags()) {
                u.ability_tags = pb.getAbilityTags();
            }
            if (pb.hasUnicomFreePc()) {
                u.unicom_free_pc = pb.getUnicomFreePc();
            }
            u.location_rights = pb.getLocationRights();
            if (pb.hasMenu()) {
                u.menu = pb.getMenu();
            }
            u.worldcup_guess = pb.getWorldcupGuess();
            if (pb.hasDianpings()) {
                u.dianpings = pb.getDianpings();
            }
            // Present only if the encoder saw a score of -2 or above; otherwise the object's own
            // default remains.
            if (pb.hasCreditScore()) {
                u.credit_score = pb.getCreditScore();
            }
            u.urank = pb.getUrank();
            u.has_frozen_count = pb.getHasFrozenCount();

            if (pb.hasControllerSetting()) {
                u.controller_setting = pb.getControllerSetting();
            }

            if (pb.hasUserAbility()) {
                u.user_ability = pb.getUserAbility();
            }
            if (pb.hasCardid()) {
            	u.cardid = pb.getCardid();
            }
            return u;
        }
        return null;
    }

    /**
     * Fills an existing object in place and returns it, or returns null for a null message and
     * leaves u unchanged. Fields guarded by has-checks keep their previous values when absent.
     * Like the single-argument toObject, this also copies pagefriends_count and the audio
     * fields.
     */
    public static SinaUser toObject(SinaUser u, SinaUserWrap.SinaUser pb) {
        // u must be non-null whenever pb is non-null, since it is written to without a check.
        if (pb != null) {
            u.id = pb.getId();
            u.screen_name = pb.getScreenName();
            if (pb.getRegion() > 0) {
                u.region = pb.getRegion();
                u.sign = pb.getSign();
            } else {
                u.region = SinaUserPBUtil.toRegion(pb.getProvince(), pb.getCity());
                u.sign = SinaUserPBUtil.getFilterSrcFromQQField(pb.getQq());
            }
            u.sign_ext = pb.getSignExt();
            u.badge_top = pb.getBadgeTop();
            if (pb.hasDescription()) {
                u.description = pb.getDescription();
            }
            u.url = pb.getUrl();
            u.iconver = pb.getAvatarVer();
            if (pb.hasDomain()) {
                u.domain = pb.getDomain();
            }
            if (pb.hasWeihao()) {
                u.weihao = pb.getWeihao();
            }
            u.gender = pb.getGender() == SinaUserWrap.SinaUser.Gender.MALE ? SinaUser.Gender.male : SinaUser.Gender.female;
            u.email = pb.getEmail();
            u.created_at = new Date(pb.getCreatedAt());
            u.verified_reason = pb.getVerifiedReason();
            u.verified_trade = pb.getVerifiedTrade();
            u.verified_reason_url = pb.getVerifiedReasonUrl();
            u.verified_source = pb.getVerifiedSource();
            u.verified_source_url = pb.getVerifiedSourceUrl();
            u.verified_state = pb.getVerifiedState();
            u.verified_level = pb.getVerifiedLevel();
            u.verified_reason_modified = pb.getVerifiedReasonModified();
            u.verified_contact_name = pb.getVerifiedContactName();
            u.verified_contact_email = pb.getVerifiedContactEmail();
            u.verified_contact_mobile = pb.getVerifiedContactMobile();
            u.friends_count = pb.getFriendsCount();
            u.pagefriends_count = pb.getPagefriendsCount();
            u.followers_count = pb.getFollowersCount();
            u.statuses_count = pb.getStatusesCount();
            u.favourites_count = pb.getFavouritesCount();
            u.bi_followers_count = pb.getBiFollowersCount();
            u.level = pb.getLevel();
            u.user_type = pb.getUserType();
            u.ptype = pb.getPtype();
            u.ulevel = pb.getUlevel();
            u.star = pb.getStar();
            u.mbtype = pb.getMbtype();
            u.mbrank = pb.getMbrank();
            u.has_mblock_word = pb.getHasMblockWord();
            u.block_word_expire = pb.getBlockWordExpire();
            u.block_app_expire = pb.getBlockAppExpire();
            if (pb.hasMobile()) {
                u.mobile = pb.getMobile();
            }
            u.mb_privileges = (pb.getMbPrivilegesList());
            // Unlike the has-checked fields, a non-positive time is skipped by value, so u keeps
            // any clearGeoTime it already held.
            if (pb.getClearGeoTime() > 0) {
                u.clearGeoTime = new Date(pb.getClearGeoTime());
            }
            u.privacy = (pb.getPrivacy());
            u.lang = pb.getLang();
            u.coverImg_pid = (pb.getCoverImgPid());
            u.coverImg_coordinates = (pb.getCoverImgCoordinates());
            u.coverImg_pid_mobile = (pb.getCoverImgPidMobile());
            u.coverImg_coordinates_iphone = pb.getCoverImgCoordinatesIphone();
            // 头像大图
            u.avatar_hd_pid = pb.getAvatarHdPid();
            u.avatar_hd_coordinates = pb.getAvatarHdCoordinates();
            // 听音页
            if (pb.hasAudioDetailPage()) {
                u.audio_detail_page = pb.getAudioDetailPage();
            }
            if (pb.hasAudioPlayAddr()) {
                u.audio_play_addr = pb.getAudioPlayAddr();
            }
            u.regIp = pb.getRegip();
            u.regSource = pb.getRegsource();
            // Same value-based guard: a non-positive update time leaves u.update_time as it was.
            if (pb.getUpdateTime() > 0) {
                u.update_time = new Date(pb.getUpdateTime());
            }
            if (pb.hasAbilityTags()) {
                u.ability_tags = pb.getAbilityTags();
            }
            if (pb.hasUnicomFreePc()) {
                u.unicom_free_pc = pb.getUnicomFreePc();
            }
            u.location_rights = pb.getLocationRights();
            if (pb.hasMenu()) {
                u.menu = pb.getMenu();
            }
            u.worldcup_guess = pb.getWorldcupGuess();
            if (pb.hasDianpings()) {
                u.dianpings = pb.getDianpings();
            }
            if (pb.hasCreditScore()) {
                u.credit_score = pb.getCreditScore();
            }
            u.urank = pb.getUrank();
            u.has_frozen_count = pb.getHasFrozenCount();

            if (pb.hasControllerSetting()) {
                u.controller_setting = pb.getControllerSetting();
            }


            if (pb.hasUserAbility()) {
                u.user_ability = pb.getUserAbility();
            }
            if (pb.hasCardid()) {
            	u.cardid = pb.getCardid();
            }
            return u;
        }
        return null;
    }

    /**
     * Null bytes and malformed protobuf both return null, with parse failures logged at warn
     * level, so a null result does not say which case happened.
     */
    public static SinaUser parseFromPB(byte[] bytes) {
        if (bytes != null) {
            try {
                SinaUserWrap.SinaUser pb = SinaUserWrap.SinaUser.parseFrom(bytes);
                return toObject(pb);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("unexpected protobuf msg: ", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Same null-on-failure contract as parseFromPB, applied to the wrapper message.
     */
    public static ObjectSinaUser parseObjectSinaUserFromPB(byte[] bytes) {
        if (bytes != null) {
            try {
                ObjectSinaUserWrap.ObjectSinaUser pb = ObjectSinaUserWrap.ObjectSinaUser.parseFrom(bytes);
                return toObjectSinaUser(pb);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("unexpected protobuf msg: ", e);
                return null;
            }
        }
        return null;
    }


    /**
     * Copies the wrapper's own fields first, then fills the inherited profile fields of the same
     * object.
     */
    public static ObjectSinaUser toObjectSinaUser(ObjectSinaUserWrap.ObjectSinaUser pb) {
        if (pb != null) {
            ObjectSinaUser osu = new ObjectSinaUser();
            osu.name = pb.getName();
            osu.remarkname = pb.getRemarkName();
            osu.category = pb.getCategory();
            osu.owner_uid = pb.getOwnerUid();
            // toObject(osu, …) fills osu in place and returns osu itself, because the nested
            // message getter yields a non-null message; osu.sinaUser therefore refers to osu.
            osu.sinaUser = toObject(osu, pb.getSinaUser());
            return osu;
        }
        return null;
    }

    /**
     * Fills su in place; null bytes or a parse failure leave su unchanged and only log, so callers
     * cannot tell from the return value whether anything was copied.
     */
    public static void parseFromPB(SinaUser su, byte[] bytes) {
        if (bytes != null) {
            try {
                SinaUserWrap.SinaUser pb = SinaUserWrap.SinaUser.parseFrom(bytes);
                toObject(su, pb);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("unexpected protobuf msg: ", e);
            }
        }
    }
}
