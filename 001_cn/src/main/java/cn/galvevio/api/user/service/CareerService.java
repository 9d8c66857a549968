package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.Career;

import java.util.Map;

public interface CareerService {
    public Map<Long, Career> getCareer(long uid);

    /**
     * 获取多个用户的用户职业信息
     *@param uids 需要获取职业信息的用户
     *@return Map<uid,Map<id,CareerModel>>
     */
    public Map<Long, Map<Long, Career>> getCareerMulti(long[] uids);

    boolean addCareer(Career career);

    boolean updateCareer(Career career);

    /**
     * A career is addressed by both the owning uid and its own id.
     */
    boolean delCareer(long uid, long id);

    /**
     * Uses the same uid and id pair as delCareer.
     */
    boolean isExistCareer(long uid, long id);

    /**
     *删除多用户的职业信息，仅从mcredis中删除，DB中删除依赖于缓冲区定时刷新
     * @param uids 待删除用户
     * @return 删除是否成功
     */
    boolean delCareerMultiByUids(long[] uids);

    /**
     *获取一级分类id
     * @param classId 当前classId
     * @return 一级分类id, 若不存在则为-1
     */
    int getRootCareerClassId(int classId);

    /**
     *增加职业分类
     * @param classId 父分类id
     * @param id 子分类id
     * @param msgs 分类描述
     * @return 添加结果
     */
    boolean addCareerClass(int classId, int id, String msgs);

    /**
     * 修改职业分类
     * @param classId 修改的父分类id
     * @param id 修改的子分类id
     * @param msgs 修改分类描述
     * @return 修改结果
     */
    boolean updateCareerClass(int classId, int id, String msgs);

    /**
     * 删除分类
     * @param id 删除分类的id
     * @return 删除结果
     */
    boolean delCareerClass(int id);
}
