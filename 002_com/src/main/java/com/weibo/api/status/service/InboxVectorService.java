/*
 * Per-uid inbox vector of si and id entries, with plain and cas add and delete, and whole-vector
 * set and get as long[][].
 */
package com.weibo.api.status.service;

/*
 * 用户Timeline缓存Vector向量服务接口
 * 
 */
public interface InboxVectorService {

	public boolean casAddInboxVector(long uid, long si , long id);
	
	public boolean addInboxVector(long uid, long si , long id);
	
	public boolean delInboxVector(long uid , long si);
	
	boolean casDelInboxVector(long uid , long si);

	boolean setInboxVector( long uid , long[][] idindexs );

	long[][] getInboxVector(long uid);
}
