/*
 * Pairs two maps of AttentionModel entries keyed by long, one for recent follows and one for cold
 * ones.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 动态粉丝推荐模型
 */
public class AttentionDynamicModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**最近关注*/
	public Map<Long, AttentionModel> hotAttention;
	/**冷关注*/
	public Map<Long, AttentionModel> coolAttention;
}
