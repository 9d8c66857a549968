/*
 * Holds one StorageProxy for each kind of stored data and hands them out through the
 * StorageProxyFactory getters, acting as a plain registry that builds nothing itself. Each proxy
 * arrives through a public setter during setup, and each getter returns the same reference it was
 * given, with no null check, copy or lazy creation. A getter returns null until its setter has
 * run, so setup must call the setters before any reader asks for a proxy. The generic argument of
 * each field fixes the value type its proxy reads and writes, for example VectorItem for the
 * numbered vector stores and byte[] for content.
 */
package cn.galvevio.api.data.storage;

import cn.galvevio.api.data.model.BlacklistWrapper;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.user.UserAttentions;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Although deprecated, this class still holds every proxy the interface exposes, and callers typed
 * only as StorageProxyFactory cannot reach the setters that the interface does not declare.
 */
@Deprecated
public class DefaultStorageProxyFactory implements StorageProxyFactory {

	/**
	 * The numbered vector stores all share the VectorItem value type, so the compiler cannot tell
	 * them apart, and passing a proxy to the wrong numbered setter goes unnoticed until data lands
	 * in the wrong store.
	 */
	private StorageProxy<VectorItem> vector0StorageProxy;
	private StorageProxy<VectorItem> vector1StorageProxy;
	/**
	 * Unlike the numbered vector stores, this proxy stores byte[] values rather than VectorItem
	 * objects, leaving any conversion to the caller.
	 */
	private StorageProxy<byte[]> vectorL1NioStorageProxy;
	private StorageProxy<VectorItem> vector2StorageProxy;
	private StorageProxy<VectorItem> vector3StorageProxy;
	
	/**
	 * These two use DoubleLongitudeVectorItem rather than VectorItem, so they cannot be swapped
	 * with the numbered vector proxies without a type error.
	 */
	private StorageProxy<DoubleLongitudeVectorItem> specVectorStorageProxy;
	private StorageProxy<DoubleLongitudeVectorItem> tailSpecVectorStorageProxy;
	
	/**
	 * These three proxies use three different value types, byte[], List<Long> and String, and each
	 * type must match the return type of the interface getter.
	 */
	private StorageProxy<byte[]> content2StorageProxy;
	private StorageProxy<List<Long>> excludedMentionStorageProxy;
	private StorageProxy<String> pageStorageProxy;
	
	private StorageProxy<UserAttentions> attentionStorageProxy;
	private StorageProxy<byte[]> friendshipsStorageProxy;
	/**
	 * This proxy is kept apart from friendshipsStorageProxy although both hold byte[], and each
	 * getter returns only its own field.
	 */
	private StorageProxy<byte[]> friendshipsSourceProxy;
	private StorageProxy<Date> idCreatedStorageProxy;
	private StorageProxy<String> mappingStorageProxy;
	private StorageProxy<String> siStorageProxy;
	/**
	 * Because the value type is LinkedHashSet, any set the proxy returns keeps its insertion order
	 * and holds each id at most once.
	 */
	private StorageProxy<LinkedHashSet<Long>> orderedSetStorageProxy;
	private StorageProxy<String> summaryStorageProxy;
	private StorageProxy<BlacklistWrapper> blacklistStorageProxy;
	private StorageProxy<String> uninterestUserStorageProxy;
	/**
	 * Each stored value is a two-dimensional long array, and this class places no limit on the
	 * length of either dimension.
	 */
	private StorageProxy<long[][]> commentUidStorageProxy;
	private StorageProxy<Integer> userRankStorageProxy;
	
	private StorageProxy<VectorItem> commonCmtVectorStorageProxy;
	private StorageProxy<DoubleLongitudeVectorItem> commonCmtDLVectorStorageProxy;
	
	private StorageProxy<VectorItem> attitudeVectorStorageProxy;
	private StorageProxy<byte[]> attitudeContentStorageProxy;
	private StorageProxy<DoubleLongitudeVectorItem> attitudeSpecVectorStorageProxy;

	/**
	 * This is the only proxy here whose value is a single boxed Long, not a collection or an
	 * array.
	 */
	private StorageProxy<Long> idsMappingStorageProxy;
	
	/**
	 * This field and the next have getters but no setter in this class.
	 */
	private StorageProxy<VectorItem> commonInvolveCmtVectorStorageProxy;
	private StorageProxy<VectorItem> commonInvolveAttitudeVectorStorageProxy;

	/**
	 * The accessors that follow all work the same way: each getter returns the field reference
	 * unchanged, and each setter overwrites it, accepting null, which later getter calls then
	 * return.
	 */
	@Override
	public StorageProxy<DoubleLongitudeVectorItem> getCommonCmtDLVectorStorageProxy() {
		return commonCmtDLVectorStorageProxy;
	}

	public void setCommonCmtDLVectorStorageProxy(
			StorageProxy<DoubleLongitudeVectorItem> commonCmtDLVectorStorageProxy) {
		this.commonCmtDLVectorStorageProxy = commonCmtDLVectorStorageProxy;
	}

	@Override
	public StorageProxy<long[][]> getCommentUidStorageProxy() {
		return commentUidStorageProxy;
	}

	public void setCommentUidStorageProxy(
			StorageProxy<long[][]> commentUidStorageProxy) {
		this.commentUidStorageProxy = commentUidStorageProxy;
	}

	@Override
	public StorageProxy<String> getUninterestUserStorageProxy() {
		return uninterestUserStorageProxy;
	}

	@Override
	public void setUninterestUserStorageProxy(StorageProxy<String> uninterestUserStorageProxy) {
		this.uninterestUserStorageProxy = uninterestUserStorageProxy;
	}

	@Override
	public StorageProxy<VectorItem> getVector0StorageProxy() {
		return vector0StorageProxy;
	}

	@Override
	public StorageProxy<VectorItem> getVector1StorageProxy() {
		return vector1StorageProxy;
	}

	@Override
	public StorageProxy<VectorItem> getVector2StorageProxy() {
		return vector2StorageProxy;
	}

	@Override
	public StorageProxy<VectorItem> getVector3StorageProxy() {
		return vector3StorageProxy;
	}

	@Override
	public StorageProxy<byte[]> getContent2StorageProxy() {
		return content2StorageProxy;
	}

	@Override
	public StorageProxy<DoubleLongitudeVectorItem> getSpecVectorStorageProxy() {
		return specVectorStorageProxy;
	}

	@Override
	public StorageProxy<Date> getIdCreatedStorageProxy() {
		return idCreatedStorageProxy;
	}

	@Override
	public StorageProxy<String> getPageStorageProxy() {
		return pageStorageProxy;
	}

	@Override
	public StorageProxy<UserAttentions> getAttentionStorageProxy() {
		return attentionStorageProxy;
	}

	@Override
	public StorageProxy<byte[]> getFriendshipsStorageProxy() {
		return friendshipsStorageProxy;
	}

	@Override
	public StorageProxy<String> getMappingStorageProxy() {
		return mappingStorageProxy;
	}


	public void setSummaryStorageProxy(StorageProxy<String> summaryStorageProxy) {
		this.summaryStorageProxy = summaryStorageProxy;
	}

	public void setVector0StorageProxy(StorageProxy<VectorItem> vector0StorageProxy) {
		this.vector0StorageProxy = vector0StorageProxy;
	}

	public void setVector1StorageProxy(StorageProxy<VectorItem> vector1StorageProxy) {
		this.vector1StorageProxy = vector1StorageProxy;
	}

	public void setVector2StorageProxy(StorageProxy<VectorItem> vector2StorageProxy) {
		this.vector2StorageProxy = vector2StorageProxy;
	}

	public void setVector3StorageProxy(StorageProxy<VectorItem> vector3StorageProxy) {
		this.vector3StorageProxy = vector3StorageProxy;
	}

	public void setContent2StorageProxy(StorageProxy<byte[]> content2StorageProxy) {
		this.content2StorageProxy = content2StorageProxy;
	}

	public void setMappingStorageProxy(StorageProxy<String> mappingStorageProxy) {
		this.mappingStorageProxy = mappingStorageProxy;
	}

	public void setPageStorageProxy(StorageProxy<String> pageStorageProxy) {
		this.pageStorageProxy = pageStorageProxy;
	}

	public void setAttentionStorageProxy(
			StorageProxy<UserAttentions> attentionStorageProxy) {
		this.attentionStorageProxy = attentionStorageProxy;
	}

	public void setFriendshipsStorageProxy(
			StorageProxy<byte[]> friendshipsStorageProxy) {
		this.friendshipsStorageProxy = friendshipsStorageProxy;
	}

	/**
	 * This getter returns the source proxy, not friendshipsStorageProxy; the two are set
	 * independently, so setting one leaves the other null.
	 */
	@Override
	public StorageProxy<byte[]> getFriendshipsSourceProxy() {
		return friendshipsSourceProxy;
	}

	public void setFriendshipsSourceProxy(
			StorageProxy<byte[]> friendshipsSourceProxy) {
		this.friendshipsSourceProxy = friendshipsSourceProxy;
	}

	public void setIdCreatedStorageProxy(StorageProxy<Date> idCreatedStorageProxy) {
		this.idCreatedStorageProxy = idCreatedStorageProxy;
	}

	@Override
	public StorageProxy<String> getSiStorageProxy() {
		return siStorageProxy;
	}

	public void setSiStorageProxy(StorageProxy<String> siStorageProxy) {
		this.siStorageProxy = siStorageProxy;
	}

	@Override
	public StorageProxy<LinkedHashSet<Long>> getOrderedSetStorageProxy() {
		return orderedSetStorageProxy;
	}

	public void setOrderedSetStorageProxy(
			StorageProxy<LinkedHashSet<Long>> orderedSetStorageProxy) {
		this.orderedSetStorageProxy = orderedSetStorageProxy;
	}

	@Override
	public StorageProxy<String> getSummaryStorageProxy() {
		return summaryStorageProxy;
	}

	public void setSpecVectorStorageProxy(
			StorageProxy<DoubleLongitudeVectorItem> specVectorStorageProxy) {
		this.specVectorStorageProxy = specVectorStorageProxy;
	}

	@Override
	public StorageProxy<List<Long>> getExcludedMentionStorageProxy() {
		return excludedMentionStorageProxy;
	}

	public void setExcludedMentionStorageProxy(
			StorageProxy<List<Long>> excludedMentionStorageProxy) {
		this.excludedMentionStorageProxy = excludedMentionStorageProxy;
	}

	@Override
	public StorageProxy<DoubleLongitudeVectorItem> getTailSpecVectorStorageProxy() {
		return tailSpecVectorStorageProxy;
	}

	public void setTailSpecVectorStorageProxy(
			StorageProxy<DoubleLongitudeVectorItem> tailSpecVectorStorageProxy) {
		this.tailSpecVectorStorageProxy = tailSpecVectorStorageProxy;
	}

	@Override
	public StorageProxy<byte[]> getVectorL1NioStorageProxy() {
		return vectorL1NioStorageProxy;
	}

	public void setVectorL1NioStorageProxy(
			StorageProxy<byte[]> vectorL1NioStorageProxy) {
		this.vectorL1NioStorageProxy = vectorL1NioStorageProxy;
	}

	@Override
	public StorageProxy<BlacklistWrapper> getBlacklistStorageProxy() {
		return blacklistStorageProxy;
	}

	/**
	 * This setter is the other one declared in the interface, next to the uninterest-user setter,
	 * so these two proxies are the only ones that interface-typed callers can replace.
	 */
	@Override
	public void setBlacklistStorageProxy(StorageProxy<BlacklistWrapper> blacklistStorageProxy) {
		this.blacklistStorageProxy = blacklistStorageProxy;
	}

	@Override
	public StorageProxy<Integer> getUserRankStorageProxy() {
		return userRankStorageProxy;
	}

	public void setUserRankStorageProxy(StorageProxy<Integer> userRankStorageProxy) {
		this.userRankStorageProxy = userRankStorageProxy;
	}

	@Override
	public StorageProxy<VectorItem> getCommonCmtVectorStorageProxy() {
		return commonCmtVectorStorageProxy;
	}

	public void setCommonCmtVectorStorageProxy(
			StorageProxy<VectorItem> commonCmtVectorStorageProxy) {
		this.commonCmtVectorStorageProxy = commonCmtVectorStorageProxy;
	}
	
	@Override
	public StorageProxy<VectorItem> getAttitudeVectorStorageProxy() {
		return attitudeVectorStorageProxy;
	}

	public void setAttitudeVectorStorageProxy(
			StorageProxy<VectorItem> attitudeVectorStorageProxy) {
		this.attitudeVectorStorageProxy = attitudeVectorStorageProxy;
	}

	@Override
	public StorageProxy<DoubleLongitudeVectorItem> getAttitudeSpecVectorStorageProxy() {
		return attitudeSpecVectorStorageProxy;
	}

	/**
	 * The attitude proxies mirror the general vector, spec-vector and content proxies by value
	 * type, but each is stored in its own field and set separately.
	 */
	public void setAttitudeSpecVectorStorageProxy(
			StorageProxy<DoubleLongitudeVectorItem> attitudeSpecVectorStorageProxy) {
		this.attitudeSpecVectorStorageProxy = attitudeSpecVectorStorageProxy;
	}

	@Override
	public StorageProxy<byte[]> getAttitudeContentStorageProxy() {
		return attitudeContentStorageProxy;
	}

	public void setAttitudeContentStorageProxy(
			StorageProxy<byte[]> attitudeContentStorageProxy) {
		this.attitudeContentStorageProxy = attitudeContentStorageProxy;
	}

	@Override
	public StorageProxy<Long> getIdsMappingStorageProxy() {
		return idsMappingStorageProxy;
	}

	/**
	 * Setting this proxy replaces only the single-Long mapping store and leaves the String-valued
	 * mappingStorageProxy untouched.
	 */
	public void setIdsMappingStorageProxy(
			StorageProxy<Long> idsMappingStorageProxy) {
		this.idsMappingStorageProxy = idsMappingStorageProxy;
	}

	/**
	 * This getter and the next return their fields as they stand.
	 */
	@Override
	public StorageProxy<VectorItem> getCommonInvolveCmtVectorStorageProxy() {
		return commonInvolveCmtVectorStorageProxy;
	}

	@Override
	public StorageProxy<VectorItem> getCommonInvolveAttitudeVectorStorageProxy() {
		return commonInvolveAttitudeVectorStorageProxy;
	}
}
