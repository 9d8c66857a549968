/*
 * Declares storage for a remark one user (uid) keeps on another (fuid): add with a time, change,
 * delete, read one, or read all as a map.
 */
package cn.galvevio.api.data.dao;

import java.util.Map;

/**
 * 用户备注接口
 *
 * 
 */
public interface RemarkDao {

    public boolean addRemark(long uid, long fuid, String remark, long now);

    public boolean updateRemark(long uid, long fuid, String remark);

    public boolean delRemark(long uid, long fuid);

    public String getRemark(long uid, long fuid);

    public Map<Long, String> getRemarks(long uid);

    public Map<Long, String> getRemarksAfterAddTime(long uid, long addTime);

}
