/*
 * Declares the lookup contract for the typed storage proxies, with one getter for each kind of
 * stored data, and each StorageProxy generic argument fixes that store's value type.
 * Implementations such as DefaultStorageProxyFactory return the references they hold. Through this
 * contract, callers can replace only the blacklist and uninterest-user proxies.
 */
package cn.galvevio.api.data.storage;

import cn.galvevio.api.data.model.BlacklistWrapper;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.user.UserAttentions;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public interface StorageProxyFactory {

	StorageProxy<VectorItem> getVector0StorageProxy();

	StorageProxy<VectorItem> getVector1StorageProxy();

	/**
	 * This store belongs with the vector getters but holds byte[] rather than VectorItem, so
	 * callers convert the values themselves.
	 */
	StorageProxy<byte[]> getVectorL1NioStorageProxy();

	StorageProxy<VectorItem> getVector2StorageProxy();

	StorageProxy<VectorItem> getVector3StorageProxy();

	StorageProxy<DoubleLongitudeVectorItem> getSpecVectorStorageProxy();
	
	StorageProxy<DoubleLongitudeVectorItem> getTailSpecVectorStorageProxy();
	
	StorageProxy<VectorItem> getAttitudeVectorStorageProxy();
	
	StorageProxy<DoubleLongitudeVectorItem> getAttitudeSpecVectorStorageProxy();
	
	StorageProxy<byte[]> getContent2StorageProxy();

	StorageProxy<byte[]> getAttitudeContentStorageProxy();

	StorageProxy<Long> getIdsMappingStorageProxy();
	
	StorageProxy<String> getPageStorageProxy();

	StorageProxy<UserAttentions> getAttentionStorageProxy();
	
	StorageProxy<byte[]> getFriendshipsStorageProxy();

	StorageProxy<byte[]> getFriendshipsSourceProxy();

	StorageProxy<Date> getIdCreatedStorageProxy();
	
	StorageProxy<String> getMappingStorageProxy();

	StorageProxy<String> getSiStorageProxy();
	
	StorageProxy<LinkedHashSet<Long>> getOrderedSetStorageProxy();
	
	StorageProxy<String> getSummaryStorageProxy();
	
	StorageProxy<List<Long>> getExcludedMentionStorageProxy();
	
	StorageProxy<Integer> getUserRankStorageProxy();
	
	StorageProxy<BlacklistWrapper> getBlacklistStorageProxy();

	/**
	 * One of the two setters in the contract, so every implementation must accept a replacement
	 * here, and later getBlacklistStorageProxy calls should return it.
	 */
	void setBlacklistStorageProxy(StorageProxy<BlacklistWrapper> blacklistStorageProxy);
	
	StorageProxy<String> getUninterestUserStorageProxy();
	
	void setUninterestUserStorageProxy(StorageProxy<String> uninterestUserStorageProxy);
	
	/**
	 * Values are long[][], so the shape and meaning of both dimensions are left to the proxy and
	 * its callers.
	 */
	StorageProxy<long[][]> getCommentUidStorageProxy() ;
	
	StorageProxy<VectorItem> getCommonCmtVectorStorageProxy();
	
	StorageProxy<DoubleLongitudeVectorItem> getCommonCmtDLVectorStorageProxy();
	
	/**
	 * This getter and the next have no matching setter in the contract, so each implementation
	 * decides how they are filled.
	 */
	StorageProxy<VectorItem> getCommonInvolveCmtVectorStorageProxy();
	
	StorageProxy<VectorItem> getCommonInvolveAttitudeVectorStorageProxy();
}
