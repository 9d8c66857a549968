/*
 * Holds a user's read records as FeedReadMeta entries, an id-to-entry map built from the same
 * objects, and a FeedReadControl with last-access data. appendVector merges new records into an
 * existing vector and trims the result. It drops low ids, orders the rest highest id first, caps
 * the list at 2000 and rebuilds the map once at the end. parseFromPb and toPb convert the list and
 * the control to and from protobuf bytes. The map is never serialized and is derived from the
 * list.
 */
package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class FeedReadVector implements Jsonable {

	/**
	 * The stats map points at these same objects, so in-place edits show in both. Adding or
	 * removing entries needs the map rebuilt.
	 */
	private List<FeedReadMeta> feedReadMetas;
	
	//status_read_stats
	private Map<Long,FeedReadMeta> feedReadStats;//only do memory persistent
	
	//user_last_access_info
	private FeedReadControl feedReadControl;
	
	private static final int FEED_READ_VECTOR_SIZE_LIMIT = 2000;
	
	@SuppressWarnings("unchecked")
	public static FeedReadVector appendVector(FeedReadVector vector,List<FeedReadMeta> feedReadMetas, long minId, long maxId){
		if(vector == null){
			return vector;
		}
		
		List<FeedReadMeta> lastReadMetas = vector.getFeedReadMetas();
		vector.setFeedReadMetas(new ArrayList<FeedReadMeta>(CollectionUtils.size(lastReadMetas)+CollectionUtils.size(feedReadMetas)), false);
		vector.getFeedReadMetas().addAll(lastReadMetas);
		
		Collections.sort(vector.getFeedReadMetas());
		for(FeedReadMeta feedReadMeta : feedReadMetas){
			FeedReadMeta meta = feedReadMeta;
			int position = Collections.binarySearch(vector.getFeedReadMetas(), meta);
			
			if(position >= 0){
				// A known id is merged through FeedReadMeta.update. A new id inserts the incoming
				// object itself at -(position) - 1; position -1 inserts at index 0.
				vector.getFeedReadMetas().get(position).update(meta);
			}else{
				vector.getFeedReadMetas().add(Math.abs(position + 1), meta);
			}
		}
		
		// Skipped unless minId is positive. Otherwise entries before the index
		// ArrayUtil.binarySearchForInsert gives for minId are dropped, which on this ascending
		// list are the lowest ids.
		int minPosition = 0;
		if(minId>0){
			minPosition = ArrayUtil.binarySearchForInsert(vector.getFeedReadMetas(), new FeedReadMeta(minId,false));
		}
		if(minPosition>0){
			List<FeedReadMeta> cutedfeedReadMetas = vector.getFeedReadMetas().subList(minPosition, vector.getFeedReadMetas().size());
			vector.setFeedReadMetas(cutedfeedReadMetas, false);
		}
			
		// Highest ids come first after this, so the cap below keeps the 2000 highest.
		Collections.reverse(vector.getFeedReadMetas());
		
		if(vector.getFeedReadMetas().size() > FEED_READ_VECTOR_SIZE_LIMIT){
			vector.setFeedReadMetas(vector.getFeedReadMetas().subList(0, FEED_READ_VECTOR_SIZE_LIMIT),false);
		}
		// The earlier setters passed false, so the map is rebuilt only here, from the final list.
		vector.setFeedReadStats(getFeedReadStats(vector.getFeedReadMetas()));
		
		return vector;
	}
	
	public List<FeedReadMeta> getFeedReadMetas() {
		return feedReadMetas;
	}

	public void setFeedReadMetas(List<FeedReadMeta> feedReadMetas) {
		setFeedReadMetas(feedReadMetas,true);//rebuilds the stats map by default
	}
	
	/**
	 * With updateMap false the stats map still describes the previous list until it is replaced.
	 */
	public void setFeedReadMetas(List<FeedReadMeta> feedReadMetas,boolean updateMap) {
		this.feedReadMetas = feedReadMetas;
		if(updateMap){
			this.feedReadStats = getFeedReadStats(feedReadMetas);
		}
	}
	
	public Map<Long, FeedReadMeta> getFeedReadStats() {
		return feedReadStats;
	}

	public void setFeedReadStats(Map<Long, FeedReadMeta> feedReadStats) {
		this.feedReadStats = feedReadStats;
	}

	public FeedReadControl getFeedReadControl() {
		return feedReadControl;
	}

	public void setFeedReadControl(FeedReadControl feedReadControl) {
		this.feedReadControl = feedReadControl;
	}

	public static class FeedReadMeta implements Comparable<FeedReadMeta>,Jsonable{
		private long id;
		private boolean visible;
		private boolean advanced;//read next
		private long nextId;//nextId for advanced fetch
		
		public FeedReadMeta(long id,boolean visible){
			this.id = id;
			this.visible = visible;
		}
		public FeedReadMeta(long id,boolean visible,boolean advanced,long nextId){
			this(id,visible);
			this.nextId = nextId;
			this.advanced = advanced;
		}
		
		public int compareTo(FeedReadMeta o) {
			return id < o.getId() ? -1 : (id == o.getId() ? 0 : 1);
		}
		@Override
		public String toJson() {
			JsonBuilder json = new JsonBuilder();
			json.append("id", id);
			json.append("visible", visible);
			json.append("advanced",advanced);
			json.append("nextId", nextId);
			return json.flip().toString();
		}
		
		/**
		 * visible is always overwritten. advanced and nextId are kept once this record is advanced
		 * with a positive nextId. Example: stored true/50 merged with false/0 stays true/50.
		 * Stored true/0 takes the incoming pair.
		 */
		public void update(FeedReadMeta feedReadMeta){
			this.visible = feedReadMeta.isVisible();
			if(!(this.advanced && this.nextId > 0)){
				this.advanced = feedReadMeta.isAdvanced();
				this.nextId = feedReadMeta.nextId;
			}
		}
				
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public boolean isVisible() {
			return visible;
		}
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		public boolean isAdvanced() {
			return advanced;
		}
		public void setAdvanced(boolean advanced) {
			this.advanced = advanced;
		}
		public long getNextId() {
			return nextId;
		}
		public void setNextId(long nextId) {
			this.nextId = nextId;
		}
		
		
	}
	
	/**
	 * Packs each pair into one long as first * 100 + second: lastId with page, and time with
	 * remind.
	 */
	public static class FeedReadControl implements Jsonable{
		private long lastId;
		private int page;
		private long time;
		private int remind;
		
		public FeedReadControl(long lastId,int page,long time,int remind){
			this.lastId = lastId;
			this.page = page;
			this.time = time;
			this.remind = remind;
		}
		
		/**
		 * Example: lastId 12345 and page 3 give 1,234,503. The pair survives a round trip only for
		 * page 0..99 and when the product stays within long.
		 */
		public long getFeedReadPageLimitInfo(){
			return lastId * 100L + page;
		}
		
		public long getFeedReadRemindLimitInfo(){
			return time * 100L + remind;
		}
		
		public static FeedReadControl getFeedReadControl(long pageLimitInfo,long remindLimitInfo){
			// Splits with / and % by 100, so 1,234,503 gives lastId 12345 and page 3.
			return new FeedReadControl(pageLimitInfo / 100,(int)(pageLimitInfo % 100),remindLimitInfo / 100,(int) (remindLimitInfo % 100));
		}
		
		public long getLastId() {
			return lastId;
		}

		public void setLastId(long lastId) {
			this.lastId = lastId;
		}

		public int getPage() {
			return page;
		}


		public void setPage(int page) {
			this.page = page;
		}


		public long getTime() {
			return time;
		}


		public void setTime(long time) {
			this.time = time;
		}


		public int getRemind() {
			return remind;
		}


		public void setRemind(int remind) {
			this.remind = remind;
		}


		public String toJson() {
			JsonBuilder json = new JsonBuilder();
			json.append("last_access_id", lastId);
			json.append("page", page);
			json.append("last_access_time", time);
			// toLocaleString reads time as epoch milliseconds and formats it with the JVM's
			// default locale and time zone.
			json.append("last_access_date", new Date(time).toLocaleString());
			json.append("remind_limit", remind);
			return json.flip().toString();
		}
		
	}
	
	/**
	 * Never returns null. A null array, or one that fails to parse (logged as a warning), yields
	 * an empty list and no control. Records without an id or with id <= 0 are skipped.
	 */
	public static FeedReadVector parseFromPb(byte[] pb) {
		FeedReadVectorWrapper.FeedReadVector vectorWrapper = null;
		try {
			if (pb != null) {
				vectorWrapper = FeedReadVectorWrapper.FeedReadVector.parseFrom(pb);
			}
		} catch (InvalidProtocolBufferException e) {
			ApiLogger.warn("FeedReadVector parseFromPb error!");
		}
		FeedReadVector feedReadVector = new FeedReadVector();
		if(vectorWrapper != null){
			
			List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> feedReadMetaWrappers = vectorWrapper.getVectorList(); 
			if (CollectionUtils.isNotEmpty(feedReadMetaWrappers)) {
				List<FeedReadMeta> feedReadMetas = new ArrayList<FeedReadMeta>(feedReadMetaWrappers.size());
				for (FeedReadVectorWrapper.FeedReadVector.FeedReadMeta feedReadMetaWrapper : feedReadMetaWrappers) {
					if (feedReadMetaWrapper.hasId() && feedReadMetaWrapper.getId() > 0) {
						FeedReadMeta feedReadMeta = new FeedReadMeta(feedReadMetaWrapper.getId(),
								feedReadMetaWrapper.getVisible(),feedReadMetaWrapper.getAdvanced(),feedReadMetaWrapper.getNextId());
						feedReadMetas.add(feedReadMeta);
					}
				}
				feedReadVector.setFeedReadMetas(feedReadMetas);
			}
		  
		    // Protobuf message getters return a default instance, not null, when the field is
		    // unset. So this branch then stores a control of zeros.
		    if (vectorWrapper.getFeedReadControl() != null) {
		        FeedReadVectorWrapper.FeedReadVector.FeedReadControl feedReadControlWrapper = vectorWrapper.getFeedReadControl();
		        feedReadVector.setFeedReadControl(new FeedReadControl(feedReadControlWrapper.getLastId(), feedReadControlWrapper.getPage(), feedReadControlWrapper.getLastTime(), feedReadControlWrapper.getRemind()));
		    }
		}
	
		// The empty list is immutable, and appendVector copies it before adding.
		if (feedReadVector.getFeedReadMetas() == null) {
			feedReadVector.setFeedReadMetas(Collections.<FeedReadMeta>emptyList());
		}
		return feedReadVector;
	}
	
	/**
	 * Writes the list in its current order plus the control. The stats map is left out because
	 * parseFromPb rebuilds it from the list.
	 */
	public byte[] toPb() {
		FeedReadVectorWrapper.FeedReadVector.Builder vectorBuilder = FeedReadVectorWrapper.FeedReadVector.newBuilder();
		vectorBuilder.setReserved(1);
		if (feedReadMetas != null) {
			List<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta> feedReadMetaWrappers = new ArrayList<FeedReadVectorWrapper.FeedReadVector.FeedReadMeta>(feedReadMetas.size());
			for(FeedReadMeta readMeta : feedReadMetas){
				FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.Builder readMetaBuilder = FeedReadVectorWrapper.FeedReadVector.FeedReadMeta.newBuilder();
				readMetaBuilder.setId(readMeta.getId());
				readMetaBuilder.setVisible(readMeta.isVisible());
				readMetaBuilder.setAdvanced(readMeta.isAdvanced());
				readMetaBuilder.setNextId(readMeta.getNextId());
				feedReadMetaWrappers.add(readMetaBuilder.build());
			}
			vectorBuilder.addAllVector(feedReadMetaWrappers);
		}
		if (feedReadControl != null) {
			FeedReadVectorWrapper.FeedReadVector.FeedReadControl.Builder feedReadControlBuilder = FeedReadVectorWrapper.FeedReadVector.FeedReadControl.newBuilder();
			feedReadControlBuilder.setLastId(feedReadControl.getLastId());
			feedReadControlBuilder.setPage(feedReadControl.getPage());
			feedReadControlBuilder.setLastTime(feedReadControl.getTime());
			feedReadControlBuilder.setRemind(feedReadControl.getRemind());
			vectorBuilder.setFeedReadControl(feedReadControlBuilder);
		}
		return vectorBuilder.build().toByteArray();
	}
	
	/**
	 * Null or empty input gives an immutable empty map. For a repeated id the map keeps the last
	 * entry in list order.
	 */
	public static Map<Long,FeedReadMeta> getFeedReadStats(List<FeedReadMeta> feedReadMetas){
		if(CollectionUtils.isEmpty(feedReadMetas)){
			return Collections.emptyMap();
		}
		Map<Long,FeedReadMeta> result = new HashMap<Long, FeedReadMeta>(feedReadMetas.size());
		for(FeedReadMeta feedReadMeta : feedReadMetas){
			result.put(feedReadMeta.getId(), feedReadMeta);
		}
		return result;
	}
	
	@Override
	public String toJson() {
		JsonBuilder json = new JsonBuilder();
		// Needs a non-null feedReadMetas, which parseFromPb ensures. A null control is written as
		// "{}".
		json.appendArr("feedReadMetas",feedReadMetas.toArray(new FeedReadMeta[feedReadMetas.size()]));
		json.appendJsonValue("feedReadControl",feedReadControl != null ? feedReadControl.toJson() : "{}");
		return json.flip().toString();
	}
}
