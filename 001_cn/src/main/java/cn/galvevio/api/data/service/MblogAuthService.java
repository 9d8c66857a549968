/*
 * Declares lookups of post sources and mblog authorization records, one at a time or in batch,
 * plus an update that takes the authorization as a plain String.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.opent.model.MblogAuth;

import java.util.Map;
import java.util.Set;

public interface MblogAuthService {

    /**
     * Takes Integer ids but returns a map keyed by String.
     */
    public Map<String, PostSource> getMblogAuthBatch(Set<Integer> mblogAuthIds);

    /**
     * 权限由feed_search传递过来
     *
     * @param mid
     * @return
     */
    public MblogAuth getMblogAuth(String mid);

    public PostSource getPostSource(int postSourceId);

    /**
     * 更新status的权限
     *
     * @param mblogAuth
     */
    public void updateMblogAuth(String mblogAuth);
}
