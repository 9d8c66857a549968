/*
 * Stores and reads back a creation Date for each status id.
 */
package com.weibo.api.status.service;

import java.util.Date;

/*
 * 标记、记录status id创建时间服务
 *
 */
public interface IdCreateService {
	void set(long id, Date createtime);
	
	Date get(long id);
}
