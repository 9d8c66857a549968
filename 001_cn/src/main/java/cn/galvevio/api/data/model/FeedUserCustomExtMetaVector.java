/*
 * Holds one user's interaction value per other uid, keeping both the list form and a
 * uid-to-interaction map derived from it, so lookups do not scan the list. The map exists only
 * after setList is given a non-null list. Until then getInteraction answers 0, and toJson writes
 * an empty interactions array.
 */
package cn.galvevio.api.data.model;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class FeedUserCustomExtMetaVector{
	
	public static class FeedUserCustomExtMeta{
		private long uid;
		private int interaction;
		
		public long getUid() {
			return uid;
		}
		
		public void setUid(long uid) {
			this.uid = uid;
		}
		
		public int getInteraction() {
			return interaction;
		}
		
		public void setInteraction(int interaction) {
			this.interaction = interaction;
		}
		
		public JSONObject toJson(){
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("interaction", interaction);
			return json;
		}

	}
	
	private long uid;
	private List<FeedUserCustomExtMeta> list;
	/**
	 * Derived from list in setList, and package-visible. It stays null until a non-null list is
	 * set.
	 */
	Map<Long,Integer> interactions;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public List<FeedUserCustomExtMeta> getList() {
		return list;
	}

	public void setList(List<FeedUserCustomExtMeta> list) {
		this.list = list;
		if(list!=null){
			interactions = new HashMap<>();
			// With duplicate uids the later entry wins in the map, e.g. entries (7,1) then (7,3)
			// make getInteraction(7) return 3.
			for(FeedUserCustomExtMeta f: list){
				interactions.put(f.uid, f.interaction);
			}
		}
	}

	public int getInteraction(long uid){
		if(interactions==null){
			return 0;
		}
		Integer result = interactions.get(uid);
		// A uid absent from the map yields 0, the same as when no list has been set.
		return result==null?0:result;
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		JSONArray  array = new JSONArray();
		json.put("uid", uid);
		// Entries are written only once setList has built the map, and null entries in the list
		// are skipped.
		if(interactions!=null){
			for(FeedUserCustomExtMeta f : list){
				if(f!= null){
					array.add(f.toJson());
				}
			}
		}
		json.put("interactions", array);
		return json;
	}
	
}
