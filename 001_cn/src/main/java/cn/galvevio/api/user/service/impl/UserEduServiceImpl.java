/*
 * Implements the education service: users' school entries, the school catalog, per-school
 * department lists and users' applied-for schools. User-school reads come from UserSchoolStorage
 * by uid and are then filled with School objects and department names fetched in bulk from
 * SchoolStorage and SchoolDepartmentStorage. Writes go to UserEduDao first, and only on success is
 * a Weibus message sent and the per-uid map, changed in place, written back to the cache. School
 * changes are also posted to the main site, whose reply is only logged. Apply-school calls go
 * straight to the DAO with no caching.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.user.dao.UserEduDao;
import cn.galvevio.api.user.model.ApplySchool;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.School;
import cn.galvevio.api.user.model.UserSchool;
import cn.galvevio.api.user.service.UserEduService;
import cn.galvevio.api.user.storage.impl.SchoolDepartmentStorage;
import cn.galvevio.api.user.storage.impl.SchoolStorage;
import cn.galvevio.api.user.storage.impl.UserSchoolStorage;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.UserEduCareerVisibleFactor;

import com.weibo.api.ApiEnv;
import com.weibo.weibus.client.WeibusIdcClient;
import com.weibo.weibus.model.WeibusMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every field except httpClient starts null and is filled by its setter, so all setters must run
 * before any service method is called.
 */
public class UserEduServiceImpl implements UserEduService {

    private UserEduDao userEduDao;
    private UserSchoolStorage userSchoolStorage;

    private SchoolStorage schoolStorage;

    private SchoolDepartmentStorage schoolDepartmentStorage;

    /**
     * Publishes change events: send2Weibus passes "school" and sendUserSchool2Weibus passes
     * "userschool" as the first argument of set.
     */
    private WeibusIdcClient userMessageClient;

    /**
     * Built per instance rather than injected; used only by the main-site pushes in addSchool,
     * updateSchool and delSchool.
     */
    private ApacheHttpClient httpClient = new ApacheHttpClient();

    /** 主站地址：global.properties 的 user.mainsite_url */
    private static final String MAIN_SITE_URL = ApiEnv.getProperty("user.mainsite_url", "http://mainsite.example");
    /**
     * Both endpoint strings are built once at class load from MAIN_SITE_URL, so a later change to
     * the property does not reach them.
     */
    private static final String MAIN_SITE_UPDATE_SCHOOL_URL = MAIN_SITE_URL + "/school/update";
    private static final String MAIN_SITE_DELETE_SCHOOL_URL = MAIN_SITE_URL + "/school/delete";

    public void setUserMessageClient(WeibusIdcClient userMessageClient) {
        this.userMessageClient = userMessageClient;
    }

    public void setSchoolDepartmentStorage(SchoolDepartmentStorage schoolDepartmentStorage) {
        this.schoolDepartmentStorage = schoolDepartmentStorage;
    }

    public void setSchoolStorage(SchoolStorage schoolStorage) {
        this.schoolStorage = schoolStorage;
    }

    public void setUserEduDao(UserEduDao userEduDao) {
        this.userEduDao = userEduDao;
    }

    public void setUserSchoolStorage(UserSchoolStorage userSchoolStorage) {
        this.userSchoolStorage = userSchoolStorage;
    }

    /**
     * Returns the cached map of a user's entries keyed by entry id, or null when the cache has
     * nothing for uid. addUserSchool and updateUserSchool rely on that null to decide whether they
     * may write the cache.
     */
    @Override
    public Map<Long, UserSchool> getUserSchool(long uid) {
        // 先get cache得到id,拼sql
        Map<Long, UserSchool> result = userSchoolStorage.get(uid);
        if (result == null) {
            return null;
        }

        // The two arrays are parallel and may repeat ids; two entries at school 5 give schoolIdAry
        // {5, 5}. Department ids of 0 are included here too.
        int[] schoolIdAry = new int[result.size()];
        int[] departmentIdAry = new int[result.size()];
        int i = 0;
        for (UserSchool us : result.values()) {
            schoolIdAry[i] = us.getSchoolId();
            departmentIdAry[i] = us.getDepartmentId();
            i++;
        }
        // One bulk lookup per kind instead of one per entry; a school id missing from schoolMap
        // leaves that entry's school set to null.
        Map<Integer, School> schoolMap = schoolStorage.getMulti(schoolIdAry);
        Map<Integer, String> departMap = getDepartmentsByIds(departmentIdAry);

        // 接口层需要填满School
        for (UserSchool us : result.values()) {
            int schoolId = us.getSchoolId();
            School school = schoolMap.get(schoolId);
            us.setSchool(school);
            // Entries with a department id of 0 or less, or an id with no stored name, keep
            // whatever department text they already had.
            if (us.getDepartmentId() > 0 && departMap.get(us.getDepartmentId()) != null) {
                us.setDepartment(departMap.get(us.getDepartmentId()));
            }
        }

        return result;
    }

    /**
     * Bulk form of getUserSchool. Here ids go through sets, so users sharing a school cost one
     * lookup, and department ids of 0 or less never reach the department lookup.
     */
    @Override
    public Map<Long, Map<Long, UserSchool>> getUserSchoolMulti(long[] uidAry) {
        // 先get cache得到id,拼sql
        Map<Long, Map<Long, UserSchool>> result = userSchoolStorage.getMulti(uidAry);

        Set<Integer> schoolIdSet = new HashSet<Integer>();
        Set<Integer> departIdSet = new HashSet<Integer>();

        for (Map<Long, UserSchool> tempMap : result.values()) {
            for (UserSchool us : tempMap.values()) {
                schoolIdSet.add(us.getSchoolId());

                if (us.getDepartmentId() > 0) {
                    departIdSet.add(us.getDepartmentId());
                }
            }
        }

        // HashSet order is arbitrary, which does not matter because the arrays only serve as
        // lookup keys.
        int[] schoolIdAry = new int[schoolIdSet.size()];
        int[] departIdAry = new int[departIdSet.size()];

        int i = 0;
        for (Integer id : schoolIdSet) {
            schoolIdAry[i++] = id;
        }

        i = 0;
        for (Integer id : departIdSet) {
            departIdAry[i++] = id;
        }
        Map<Integer, School> schoolMap = schoolStorage.getMulti(schoolIdAry);
        Map<Integer, String> departMap = getDepartmentsByIds(departIdAry);

        // 接口层需要填满School
        for (Map<Long, UserSchool> tempMap : result.values()) {
            for (UserSchool us : tempMap.values()) {
                int schoolId = us.getSchoolId();
                School school = schoolMap.get(schoolId);
                us.setSchool(school);
                if (us.getDepartmentId() > 0 && departMap.get(us.getDepartmentId()) != null) {
                    us.setDepartment(departMap.get(us.getDepartmentId()));
                }
            }
        }
        return result;
    }

    @Override
    public boolean addUserSchool(UserSchool us) {
        if (us == null) {
            return false;
        }
        long uid = us.getUid();

        // The cached map is read before the insert. If it is null, the method returns false even
        // after a successful insert, sends no message and leaves the cache alone.
        Map<Long, UserSchool> usMap = getUserSchool(uid);
        // 先入库拿到id
        boolean result2db = userEduDao.addUserSchool(us);
        if (result2db) {
            if (usMap != null) {
                // The message goes out only when the cached map exists. From here the return value
                // is the cache write's result, not the database's.
                sendUserSchool2Weibus("userSchool", "insert", us);
                // 能从cache中读到uid对应的usMap,才能写cache
                usMap.put(us.getId(), us);
                return userSchoolStorage.add(uid, usMap);
            }
        } else {
            ApiLogger.error(String.format("%s.addUserSchool() failure, uid:%s", this.getClass().getName(),
                    us.getUid()));
        }
        return false;
    }

    /**
     * Reads the cached map first so the removed entry can be described in the delete message.
     * usMap and usMap.get(usId) are used without null checks, so a cached map that contains usId
     * is a precondition.
     */
    @Override
    public boolean delUserSchool(long usId, long uid) {
        Map<Long, UserSchool> usMap = getUserSchool(uid);

        boolean result2db = userEduDao.delUserSchool(usId, uid);
        if (result2db) {
            sendUserSchool2Weibus("userSchool", "delete", usMap.get(usId));
            usMap.remove(usId);
            // The whole map, minus the removed entry, is written back under uid.
            return userSchoolStorage.add(uid, usMap);
        }
        ApiLogger.error(String.format("%s.delUserSchool() failure, usId:%s, uid:%s", this.getClass().getName(), usId,
                uid));
        return false;
    }

    /**
     * 
     * 根据id,uid通过cache拿该条学校实体,然后update对应更改的字段,db,cache
     * 
     * @param updateUs
     */
    @Override
    public boolean updateUserSchool(UserSchool updateUs) {
        // Only id and uid identify the row; the other fields of updateUs say what to change.
        long usId = updateUs.getId();
        long uid = updateUs.getUid();
        Map<Long, UserSchool> usMap = getUserSchool(uid);
        UserSchool oldUs = usMap == null ? null : usMap.get(usId);
        // When the entry is not cached, oldUs is updateUs itself, so the setters below only touch
        // the caller's object.
        boolean cached = oldUs != null;
        if (!cached) {
            oldUs = updateUs;
        }

        Map<DbField, Object> paramMap = new HashMap<DbField, Object>();

        // The value -1 for beginYear, endYear, visible and departmentId, 0 for schoolId and null
        // for department all mean "leave unchanged". For example, beginYear 2010 with endYear -1
        // and schoolId 0 sends only DB_FIELD_BEGIN_YEAR to the DAO.
        int beginYear = updateUs.getBeginYear();
        if (beginYear != -1) {
            paramMap.put(UserSchool.DB_FIELD_BEGIN_YEAR, beginYear);
            oldUs.setBeginYear(beginYear);
        }

        int endYear = updateUs.getEndYear();
        if (endYear != -1) {
            paramMap.put(UserSchool.DB_FIELD_END_YEAR, endYear);
            oldUs.setEndYear(endYear);
        }

        String department = updateUs.getDepartment();
        if (department != null) {
            paramMap.put(UserSchool.DB_FIELD_DEPARTMENT, department);
            oldUs.setDepartment(department);
        }

        int schoolId = updateUs.getSchoolId();
        if (schoolId != 0) {
            paramMap.put(UserSchool.DB_FIELD_SCHOOL_ID, schoolId);
            oldUs.setSchoolId(schoolId);
        }

        int visible = updateUs.getVisible();
        if (visible != -1) {
            // The database gets visible converted by EduVisible.apiToI, while the cached entry
            // keeps the API value as given.
            paramMap.put(UserSchool.DB_FIELD_VISIBLE, UserEduCareerVisibleFactor.EduVisible.apiToI(visible));
            oldUs.setVisible(visible);
        }

        int depId = updateUs.getDepartmentId();

        if (depId != -1) {
            paramMap.put(UserSchool.DB_FIELD_DEPARTMENT_ID, depId);
            oldUs.setDepartmentId(depId);
        }

        boolean result2db = userEduDao.updateUserSchool(usId, uid, paramMap);
        if (result2db) {
            // A database success for an entry that was not cached still returns false and sends no
            // message, since there is no cached map to write back.
            if (!cached) {
                return false;
            }
            // The message carries the merged cached entry, so unchanged fields keep their cached
            // values.
            sendUserSchool2Weibus("userSchool", "update", oldUs);
            return userSchoolStorage.add(uid, usMap);
        }
        ApiLogger.error(String.format("%s.updateUserSchool() failure, usId:%s, uid:%s", this.getClass().getName(),
                usId, uid));
        return false;
    }

    @Override
    public Map<Integer, School> getSchoolMultiByIds(int[] schoolIdAry) {
        return schoolStorage.getMulti(schoolIdAry);
    }

    @Override
    public School getSchoolById(int schoolId) {
        return schoolStorage.get(schoolId);
    }

    @Override
    public List<String> getSchoolForAdmin(int type, int province, String name, int city, int area, int page,
            int pagesize) {
        // page is 1-based: page 1 gives offset 0, and page 3 with pagesize 20 gives offset 40.
        int offset = (page - 1) * pagesize;
        return userEduDao.getSchoolForAdmin(type, province, name, city, area, offset, pagesize);
    }

    /**
     * Checks only the cache, without filling schools; an uncached user gives false whatever the
     * database holds.
     */
    @Override
    public boolean isExistUserSchool(long usId, long uid) {
        Map<Long, UserSchool> usMap = userSchoolStorage.get(uid);
        return usMap != null && usMap.containsKey(usId);
    }

    /**
     * After the bulk delete, each uid's cache entry is replaced by an empty TreeMap rather than
     * dropped, so the cache shows the user as having no entries.
     */
    @Override
    public boolean delUserSchoolMultiByUids(long[] uidAry) {
        boolean result2db = userEduDao.delUserSchoolMultiByUids(uidAry);
        if (result2db) {
            int failCounter = 0;
            for (int i = 0; i < uidAry.length; i++) {
                long uid = uidAry[i];
                Map<Long, UserSchool> emptyMap = new TreeMap<Long, UserSchool>();
                boolean result2cache = userSchoolStorage.add(uid, emptyMap);
                if (!result2cache) {
                    failCounter++;
                    ApiLogger.error(this.getClass().getName()
                            + ".delUserSchoolMultiByUids() error; userSchoolStorage.add() failure; uid:" + uid);
                }
            }

            // The result is true if at least one cache write succeeded: with 3 uids, 3 failures
            // give false and 2 give true. An empty uidAry gives 0 == 0 and so false.
            if (failCounter == uidAry.length) {
                return false;
            } else {
                return true;
            }
        }
        ApiLogger.error(this.getClass().getName()
                + ".delUserSchoolMultiByUids() error; userEduDao.delUserSchoolMultiByUids() failure; uids:"
                + Arrays.toString(uidAry));
        return false;
    }

    @Override
    public boolean isExistSchool(int type, String name, int province, int city, int area) {
        return userEduDao.isSchoolExist(type, name, province, city, area);
    }

    /**
     * Steps run in order: database insert, Weibus message, main-site post, then cache.
     * school.getId() is read only after the insert.
     */
    @Override
    public boolean addSchool(School school) {
        boolean result2db = userEduDao.addSchool(school);
        if (result2db) {
            send2Weibus("school", "insert", school);
            Map<String, String> params = new HashMap<String, String>(5);
            params.put("id", String.valueOf(school.getId()));
            params.put("type", String.valueOf(school.getType()));
            params.put("province", String.valueOf(school.getProvince()));
            params.put("city", String.valueOf(school.getCity()));
            params.put("area", String.valueOf(school.getArea()));
            params.put("name", school.getName());

            // The reply is parsed only for logging. A missing code, any code other than 100000, or
            // JSON that fails to parse logs a warning, and the method still goes on to cache the
            // school.
            String result = httpClient.postAsync(MAIN_SITE_UPDATE_SCHOOL_URL, params);
            try {
                JsonWrapper wrapper = new JsonWrapper(result);
                Integer code = wrapper.getInt("code");

                if (null == code || code != 100000) {
                    ApiLogger.warn(String.format("push add school message to mainsite failure, return value is %s",
                            result));
                }

            } catch (Exception e) {
                ApiLogger.warn(String.format("push add school message to mainsite, get wrong json. return value is %s",
                        result));
            }

            // Once the insert has succeeded, the return value reflects only the cache write.
            return schoolStorage.add(school);
        }
        ApiLogger.error(String.format("%s.addSchool() return false, schoolId:%s", this.getClass().getName(),
                school.getId()));
        return false;
    }

    /**
     * Merges the set fields of school onto the cached copy, sends the changed columns to the DAO
     * and posts id plus the changed area, city, name and type to the main site. It returns false
     * without touching the database when getSchoolById finds nothing.
     */
    @Override
    public boolean updateSchool(School school) {
        Map<DbField, Object> paramMap = new HashMap<DbField, Object>();
        Map<String, String> params = new HashMap<String, String>(6);
        params.put("id", String.valueOf(school.getId()));

        School oldSchool = getSchoolById(school.getId());

        if (oldSchool != null) {

            // In these checks 0 marks an int field unchanged and null marks name or create time
            // unchanged.
            int area = school.getArea();
            if (area != 0) {
                paramMap.put(School.DB_FIELD_AREA, area);
                oldSchool.setArea(area);
                params.put("area", String.valueOf(area));
            }

            int city = school.getCity();
            if (city != 0) {

                paramMap.put(School.DB_FIELD_CITY, city);
                oldSchool.setCity(city);
                params.put("city", String.valueOf(city));
            }

            Date ctime = school.getCreateTime();
            if (ctime != null) {
                paramMap.put(School.DB_FIELD_CREATE_TIME, ctime);
                oldSchool.setCreateTime(ctime);
            }

            // hashNum and create time reach the database and cache but are never posted to the
            // main site.
            int hashNum = school.getHashNum();
            if (hashNum != 0) {
                paramMap.put(School.DB_FIELD_HASHNUM, hashNum);
                oldSchool.setHashNum(hashNum);
            }

            String name = school.getName();
            if (name != null) {
                paramMap.put(School.DB_FIELD_NAME, name);
                oldSchool.setName(name);
                params.put("name", name);
            }

            int province = school.getProvince();
            if (province != 0) {
                paramMap.put(School.DB_FIELD_PROVINCE, province);
                oldSchool.setProvince(province);
            }
            // province is posted even when it is 0 and was not updated, so an update setting only
            // name posts id, name and province 0.
            params.put("province", String.valueOf(province));

            int type = school.getType();
            if (type != 0) {
                paramMap.put(School.DB_FIELD_TYPE, type);
                oldSchool.setType(type);
                params.put("type", String.valueOf(type));
            }

            boolean result2db = userEduDao.updateSchool(school.getId(), paramMap);
            if (result2db) {
                // The Weibus message and the cache below both get the merged oldSchool.
                send2Weibus("school", "update", oldSchool);
                String result = httpClient.postAsync(MAIN_SITE_UPDATE_SCHOOL_URL, params);

                try {
                    JsonWrapper wrapper = new JsonWrapper(result);
                    Integer code = wrapper.getInt("code");

                    if (null == code || code != 100000) {
                        ApiLogger.warn(String.format(
                                "push update school message to mainsite failure, return value is %s", result));
                    }

                } catch (Exception e) {
                    ApiLogger.warn(String.format(
                            "push update school message to mainsite, get wrong json. return value is %s", result));
                }

                // As in addSchool, main-site and message outcomes do not affect the result; only
                // the cache write does.
                return schoolStorage.add(oldSchool);
            }
            ApiLogger.error(String.format("%s.updateSchool() return false, schoolId:%s", this.getClass().getName(),
                    school.getId()));
        }
        return false;
    }

    @Override
    public boolean delSchool(int[] schoolId) {

        // Schools are loaded before the delete so their fields can still fill the messages
        // afterwards. Each School is dereferenced in the loop below, so every id must resolve to a
        // stored school.
        List<School> schools = new ArrayList<School>();

        for (int id : schoolId) {
            schools.add(getSchoolById(id));
        }

        boolean result2db = userEduDao.delSchool(schoolId);
        // The return value is the database result alone; message and main-site failures are only
        // logged, and schoolStorage is not updated here.
        if (result2db) {
            for (School school : schools) {
                send2Weibus("school", "delete", school);
                // The delete post carries only the school id.
                Map<String, String> params = new HashMap<String, String>(1);
                params.put("id", String.valueOf(school.getId()));
                // 在主站也删除该学校
                String result = httpClient.postAsync(MAIN_SITE_DELETE_SCHOOL_URL, params);

                try {
                    JsonWrapper wrapper = new JsonWrapper(result);
                    Integer code = wrapper.getInt("code");

                    if (null == code || code != 100000) {
                        ApiLogger.warn(String.format(
                                "push delete school message to mainsite failure, return value is %s", result));
                    }

                } catch (Exception e) {
                    ApiLogger.warn(String.format(
                            "push delete school message to mainsite, get wrong json. return value is %s", result));
                }
            }
        }
        return result2db;
    }

    @Override
    public String getDepartmentById(int depId) {
        return schoolDepartmentStorage.get(depId);
    }

    @Override
    public Map<Integer, String> getDepartmentsByIds(int[] depIds) {
        return schoolDepartmentStorage.getMulti(depIds);
    }

    /**
     * Returns the school's department ids as one comma-separated string, which
     * getDepartmensBySchoolId parses.
     */
    @Override
    public String getDepartmentListBySchoolId(int schoolId) {
        return schoolDepartmentStorage.getDepartmentListBySchoolId(schoolId);

    }

    /**
     * Same partial-update pattern as updateUserSchool, but it writes the database only. Here 0
     * marks area, city, province, beginYear and type unchanged, null marks the texts and create
     * time unchanged, and -1 marks visible unchanged. Unlike updateUserSchool, beginYear uses 0,
     * and visible is stored without apiToI conversion.
     */
    public boolean updateUserApplySchool(ApplySchool as) {
        long uid = as.getUid();
        int asId = as.getId();

        Map<DbField, Object> paramMap = new HashMap<DbField, Object>();

        int area = as.getArea();
        if (area != 0) {
            paramMap.put(ApplySchool.DB_FIELD_AREA, area);
        }

        int city = as.getCity();
        if (city != 0) {
            paramMap.put(ApplySchool.DB_FIELD_CITY, city);
        }

        Date cTime = as.getCreateTime();
        if (cTime != null) {
            paramMap.put(ApplySchool.DB_FIELD_CREATE_TIME, cTime);
        }

        String department = as.getDepartment();
        if (department != null) {
            paramMap.put(ApplySchool.DB_FIELD_DEPARTMENT, department);
        }

        String name = as.getName();
        if (name != null) {
            paramMap.put(ApplySchool.DB_FIELD_NAME, name);
        }

        String nameEn = as.getNameEn();
        if (nameEn != null) {
            paramMap.put(ApplySchool.DB_FIELD_NAME_EN, nameEn);
        }

        int province = as.getProvince();
        if (province != 0) {
            paramMap.put(ApplySchool.DB_FIELD_PROVINCE, province);
        }

        int start = as.getBeginYear();
        if (start != 0) {
            paramMap.put(ApplySchool.DB_FIELD_BEGIN_YEAR, start);
        }

        int type = as.getType();
        if (type != 0) {
            paramMap.put(ApplySchool.DB_FIELD_TYPE, type);
        }

        int visible = as.getVisible();
        if (visible != -1) {
            paramMap.put(ApplySchool.DB_FIELD_VISIBLE, visible);
        }

        return userEduDao.updateUserApplySchool(asId, uid, paramMap);
    }

    /**
     * Builds the school message from the id, the name, the name's first character from
     * CommonUtil.getFirstChar, the type and the location codes. Publishing errors are caught and
     * logged at info level, so callers never see them.
     */
    private void send2Weibus(String type, String event, School school) {
        String schoolName = school.getName();
        char firstChar = CommonUtil.getFirstChar(schoolName);

        JsonBuilder jsonMessage = new JsonBuilder();
        jsonMessage.append("school_id", school.getId());
        jsonMessage.append("school_name", schoolName);
        jsonMessage.append("first_char", String.valueOf(firstChar));
        jsonMessage.append("type", school.getType());
        jsonMessage.append("province", school.getProvince());
        jsonMessage.append("city", school.getCity());
        jsonMessage.append("area", school.getArea());

        WeibusMessage message = new WeibusMessage();
        message.setType(type);
        message.setEvent(event);
        message.setCtime(new Date().getTime());
        message.setData(jsonMessage.flip().toString());
        try {
            userMessageClient.set("school", message);
            ApiLogger.debug("weibusschoolmsg is set success" + message.toJson());
        } catch (Exception e) {
            ApiLogger.info(String.format("weibusschoolmsg is failure %s", message.toJson()));
        }
    }

    /**
     * Maps entry fields to message keys: beginYear becomes begintime, visible becomes privacy and
     * department becomes remark. Errors are swallowed as in send2Weibus.
     */
    private void sendUserSchool2Weibus(String type, String event, UserSchool userSchool) {
        JsonBuilder jsonMessage = new JsonBuilder();
        jsonMessage.append("id", userSchool.getId());
        jsonMessage.append("school_id", userSchool.getSchoolId());
        jsonMessage.append("uid", userSchool.getUid());
        jsonMessage.append("begintime", userSchool.getBeginYear());
        jsonMessage.append("privacy", userSchool.getVisible());
        jsonMessage.append("remark", userSchool.getDepartment());
        jsonMessage.append("department_id", userSchool.getDepartmentId());

        WeibusMessage message = new WeibusMessage();
        message.setType(type);
        message.setEvent(event);
        message.setCtime(new Date().getTime());
        message.setData(jsonMessage.flip().toString());
        try {
            userMessageClient.set("userschool", message);
            ApiLogger.debug("weibusschoolmsg is set success" + message.toJson());
        } catch (Exception e) {
            ApiLogger.info(String.format("weibusschoolmsg is failure %s", message.toJson()));
        }
    }

    /**
     * Resolves the school's department ids, then their names, and compares departmentname with
     * each name by equals.
     */
    @Override
    public boolean isExistDepartment(int schoolId, String departmentname) {
        List<Integer> depIdList = getDepartmensBySchoolId(schoolId);
        int[] depIdAry = new int[depIdList.size()];
        for (int i = 0; i < depIdAry.length; i++) {
            depIdAry[i] = depIdList.get(i);
        }
        Map<Integer, String> depNameMap = getDepartmentsByIds(depIdAry);
        return depNameMap.containsValue(departmentname);
    }

    /**
     * Parses the comma-separated id string; null or empty gives an empty list. Each piece that is
     * not an integer is logged and skipped, so "3,x,7" yields [3, 7]. Pieces are not trimmed, so
     * "3, 7" yields only [3].
     */
    @Override
    public List<Integer> getDepartmensBySchoolId(int schoolId) {
        String depIds = getDepartmentListBySchoolId(schoolId);
        List<Integer> depIdList = new ArrayList<Integer>();

        if (null == depIds || "".equals(depIds)) {
            return depIdList;
        }
        String[] depIdAry = depIds.split(",");

        for (String strDepId : depIdAry) {
            try {
                int depId = Integer.parseInt(strDepId);
                depIdList.add(depId);
            } catch (Exception e) {
                ApiLogger.error(this.getClass().getName() + ".getDepartmentListBySchoolId:" + strDepId + " exception",
                        e);
            }
        }
        return depIdList;
    }

    @Override
    public boolean addDepartment(int schoolId, String departmentname) {
        return schoolDepartmentStorage.addDepartment(schoolId, departmentname);
    }

    @Override
    public boolean updateDepartment(int departmentId, String departmentname) {
        return schoolDepartmentStorage.updateDepartment(departmentId, departmentname);
    }

    /**
     * Keeps only the ids listed for schoolId, so ids {4, 9} against the list [4, 5] pass just [4].
     * An empty filtered list is still handed to the storage.
     */
    @Override
    public boolean deleteDepartment(int schoolId, int[] depIds) {
        List<Integer> depIdList = getDepartmensBySchoolId(schoolId);
        List<Integer> depIdsOfSchool = new ArrayList<Integer>();
        for (int depid : depIds) {
            if (depIdList.contains(depid)) {
                depIdsOfSchool.add(depid);
            }
        }
        return schoolDepartmentStorage.deleteDepartment(schoolId, depIdsOfSchool);
    }

    /**
     * Apply-school methods from here on call the DAO directly, with no cache or messages.
     */
    public boolean addUserApplySchool(ApplySchool as) {

        return userEduDao.addUserApplySchool(as);
    }

    public boolean delUserApplySchool(int asId, long uid) {

        return userEduDao.delUserApplySchool(asId, uid);
    }

    public boolean isExistUserApplySchool(int asId, long uid) {

        return userEduDao.isExistUserApplySchool(asId, uid);
    }

    /**
     * The result is keyed by uid, then by apply-school id.
     */
    public Map<Long, Map<Integer, ApplySchool>> getApplySchoolMulti(long[] uids) {

        return userEduDao.getApplySchoolMultiByUids(uids);
    }

    public boolean delApplySchoolMulti(long[] uids) {

        return userEduDao.delApplySchoolMultiByUids(uids);
    }

    public Map<Integer, ApplySchool> getUserApplySchool(long uid) {

        return userEduDao.getUserApplySchool(uid);
    }

    /**
     * Takes the same filters as getSchoolForAdmin, without paging, and returns a count.
     */
    @Override
    public int getSchoolNumForAdmin(int type, int province, String name, int city, int area) {
        return userEduDao.getSchoolNumForAdmin(type, province, name, city, area);
    }

    @Override
    public boolean addSchoolIdInfo(String schoolName, int schoolId) {
        // Stores the name-to-id mapping with the id turned into a string; getSchoolIdByName reads
        // it back.
        return schoolStorage.addSchoolIdInfo(schoolName, String.valueOf(schoolId));
    }

    @Override
    public Integer getSchoolIdByName(String schoolName) {
        // A missing mapping returns null, the same result a non-numeric stored value gets below.
        String schoolId = schoolStorage.getSchoolIdByName(schoolName);
        if (schoolId == null) {
            return null;
        }
        try {
            return Integer.parseInt(schoolId);
        } catch (NumberFormatException e) {
            // not a number: treated as unknown
        }
        return null;
    }

}
