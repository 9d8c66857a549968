package cn.galvevio.api.data.service;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Remarks one user sets on others, split by relation: attention (a user uid follows), fan (a
 * follower of uid) and none (anyone else).
 */
public interface RemarkService {

    /**
     * 获取uid关注uids的备注 包括关注和互向关注，不包括粉丝。
     * @param uid
     * @param uids
     * @return 备注Map<attentionId, remark>
     */
    public Map<Long, String> getSpecifiedAttentionRemarks(@Nonnull Long uid, @Nonnull List<Long> uids);

    /**
     * 获取uid关注attentionUid的备注
     * @param uid
     * @param attentionUid
     * @return 备注
     */
    public String getAttentionRemark(@Nonnull Long uid, @Nonnull Long attentionUid);

    /**
     * 更新uid的关注attentionUid的备注
     * @param uid
     * @param attentionUid
     * @param remark
     * @return
     */
    public boolean updateAttentionRemark(@Nonnull Long uid, @Nonnull Long attentionUid, @Nonnull String remark, @Nullable Long operatorUid);

    /**
     * 删除attentionUid的备注
     * @param uid
     * @param attentionUid
     * @return
     */
    public boolean deleteAttentionRemark(@Nonnull Long uid, @Nonnull Long attentionUid, @Nullable Long operatorUid);

    /**
     * 获取uid指定uids的备注
     * @param uid
     * @param uids
     * @return 备注Map<fanId, remark>
     */
    public Map<Long, String> getSpecifiedFanRemarks(@Nonnull Long uid, @Nonnull List<Long> uids);

    /**
     * 获取uid关注fanUid的备注
     * @param uid
     * @param fanUid
     * @return 备注
     */
    public String getFanRemark(@Nonnull Long uid, @Nonnull Long fanUid);

    /**
     * 更新uid的粉丝fanUid的备注
     * @param uid
     * @param fanUid
     * @param remark
     * @return
     */
    public boolean updateFanRemark(@Nonnull Long uid, @Nonnull Long fanUid, @Nonnull String remark,  @Nullable Long operatorUid);

    /**
     * Same as the overload with operatorUid, without recording who acted.
     */
    @Deprecated
    public boolean updateFanRemark(@Nonnull Long uid, @Nonnull Long fanUid, @Nonnull String remark);

    /**
     * 删除fanUid的备注
     * @param uid
     * @param fanUid
     * @return
     */
    public boolean deleteFanRemark(@Nonnull Long uid, @Nonnull Long fanUid,  @Nullable Long operatorUid);

    /**
     * Same as the overload with operatorUid, without recording who acted.
     */
    @Deprecated
    public boolean deleteFanRemark(@Nonnull Long uid, @Nonnull Long fanUid);

    /**
     * 获取指定其他用户的备注
     * @param uid
     * @param uids
     * @return Map<Long(uid), String(remark)>
     */
    public Map<Long, String> getSpecifiedNoneRemarks(@Nonnull Long uid, @Nonnull List<Long> uids);

    /**
     *
     * @param uid
     * @param anotherUid
     * @return
     */
    public String getNoneRemark(@Nonnull Long uid, @Nonnull Long anotherUid);

    /**
     * For users with neither relation. operatorUid may be null.
     */
    public boolean updateNoneRemark(@Nonnull Long uid, @Nonnull Long anotherUid, @Nonnull String remark, @Nullable Long operatorUid);

    /**
     * For users with neither relation. operatorUid may be null.
     */
    public boolean deleteNoneRemark(@Nonnull Long uid, @Nonnull Long otherUid, @Nullable Long operatorUid);

    //####更新cache信息

    /**
     * 更新附加信息中关注的备注
     * @param uid
     * @param attentionUid
     * @param remark
     */
    public void updateAttentionRemarksCache(@Nonnull Long uid, @Nonnull Long attentionUid, @Nullable String remark, @Nullable Long operatorUid);

    /**
     * A null remark clears the cached entry. The parameter named attentionUid holds the fan's id.
     */
    public void updateFanRemarksCache(@Nonnull Long uid, @Nonnull Long attentionUid, @Nullable String remark, @Nullable Long operatorUid);

    /**
     * Same as the overload with operatorUid, without recording who acted.
     */
    @Deprecated
    public void updateFanRemarksCache(@Nonnull Long uid, @Nonnull Long attentionUid, @Nullable String remark);

    /**
     * Cache counterpart of updateNoneRemark. A null remark clears the entry.
     */
    public void updateNoneRemarksCache(@Nonnull Long uid, @Nonnull Long otherUid, @Nullable String remark, @Nullable Long operatorUid);


}
