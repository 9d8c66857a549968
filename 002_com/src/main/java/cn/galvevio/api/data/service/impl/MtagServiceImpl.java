/*
 * Keeps each group's tag set, a map from tag name to integer id, as one cached string of the form
 * id,name;id,name, keyed by the uid plus ".mtags". Every method builds the key, reads the cache,
 * and on a miss loads the list through MtagDao and caches its serialized form. Mutating methods
 * read with getCas, parse the string into an Mtags, change it, serialize it and write back with
 * setCas; if the compare-and-set is refused they overwrite with a plain set. In the shown code the
 * DAO is only read, never written. The nested Mtags class owns the string format and all parsing.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.MtagDao;
import cn.galvevio.api.data.model.Mtag;
import cn.galvevio.api.data.service.MtagService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.util.MtagUtil;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 微群标签存储服务类，标签信息缓存在memcache中
 *
 */
public class MtagServiceImpl implements MtagService{
	/**
	 * Checked against the tag count before any lookup, so once a group has 200 or more tags
	 * createTag throws even when the requested name already exists.
	 */
	private static final int MAX_TOTAL_TAGS_NUM = 200;
	/**
	 * In milliseconds; every write that passes an expiry wraps this value in new Date(...), while
	 * the plain sets in getTags, getTagsMap and getMutiTagsMap pass none.
	 */
	private static final long updateCacheTimeout = 30 * 60 * 1000L;// 缓存过期时间 单位毫秒
	
	/**
	 * Injected by setter and used only to load tags on a cache miss.
	 */
	private MtagDao mtagDao;
	/**
	 * Injected by setter; it must be set before any service method runs, since each one reads from
	 * it first.
	 */
	private StorageAble<String> mtagMemCache;
	
	public void setMtagMemCache(StorageAble<String> mtagMemCache) {
		this.mtagMemCache = mtagMemCache;
	}
	
	public void setMtagDao(MtagDao mtagDao) {
		this.mtagDao = mtagDao;
	}
	
	/**
	 * 创建标签，如果标签已经存在，返回已存在的标签信息，否则创建新标签并返回
	 * 本方法用于查询、创建标签一体化操作
	 */
	@Override
	public Mtag createTag(long uid, String tagName) {
		// Both characters are separators in the cached string, so a name containing them would
		// split into extra pairs on the next parse.
		if (tagName.contains(",") || tagName.contains(";")) {
			// 标签名字里不能含有,和;字符,这是标签字符串格式的分隔符
			throw new MtagException(MtagException.E_TAG_ILLEGAL);
		}
		MtagUtil.StopWatch sw = new MtagUtil.StopWatch("service-createTag");
		sw.stop();
		Mtag ret = null;
		String key = buildKey(uid);
		
		// The CAS token kept in tags lets the later setCas detect a concurrent write between this
		// read and the write-back.
		CasValue<String> tags = mtagMemCache.getCas(key);

		sw.stop();
		if (tags == null) {
			// 缓存没有，从数据库取出来存进去
			List<Mtag> loadedTagList = mtagDao.loadTags(uid);
			sw.stop();
			Mtags mtags = new Mtags(loadedTagList);
			// The limit applies before the lookup, so the "already exists" answer is never reached
			// at 200 or more tags.
			if (mtags.size() >= MAX_TOTAL_TAGS_NUM) {
				throw new MtagException(MtagException.E_TAGS_LIMIT);
			}
			ret = mtags.getMtag(tagName);
			if (ret != null) {
				ret.isNew = false;
				return ret;
			}
			//新创建的标签名字在已存在的标签中不存在，新创建标签
			int newId = mtags.getNextId();
			ret = mtags.addTag(newId, tagName);
			// The cache was empty, so no CAS token exists and a plain set stores the whole set
			// with the new tag.
			mtagMemCache.set(key, mtags.toString(), new Date(updateCacheTimeout));
			sw.stop();
		} else {
			String value = tags.getValue();
			//已经标签已存在，看要求是否包含此标签
			Mtags mtags = new Mtags(value);
			if (mtags.size() >= MAX_TOTAL_TAGS_NUM) {
				throw new MtagException(MtagException.E_TAGS_LIMIT);
			}
			ret = mtags.getMtag(tagName);
			if (ret != null) {
				// 标签存在，直接返回
				ret.isNew = false;
				return ret;
			}
			
			//新创建的标签名字在已存在的标签中不存在，新创建标签
			int newId = mtags.getNextId();
			ret = mtags.addTag(newId, tagName);
			
			tags.setValue(mtags.toString());
			sw.stop();
			// When another writer changed the key since getCas, the set is written anyway; that
			// writer's change is then replaced by this version.
			if (!mtagMemCache.setCas(key, tags, new Date(updateCacheTimeout))) {
				ApiLogger.warn("createTag cas failed,change to set key=" + key);
				//compare and set 操作不成功，使用普通set
				mtagMemCache.set(key, tags.getValue(), new Date(updateCacheTimeout));
			}
			sw.stop();
		}
		sw.log(500);
		return ret;
	}
	
	/**
	 * 删除指定标签,如果标签存在，返回被删除的标签信息，如果标签不存在，返回null
	 */
	@Override
	public Mtag deleteTag(long uid, String tagName) {
		MtagUtil.StopWatch sw = new MtagUtil.StopWatch("service-deleteTag");
		sw.stop();
		String key = buildKey(uid);
		// Same read, change and write-back pattern as createTag, but with no limit check or name
		// validation.
		CasValue<String> tags = mtagMemCache.getCas(key);
		Mtag ret = null;
		
		sw.stop();
		if (tags == null) {
			//缓存中没有，需要从数据库加载，存入缓存
			List<Mtag> loadedTagList = mtagDao.loadTags(uid);
			sw.stop();
			Mtags mtags = new Mtags(loadedTagList);
			//删除标签
			int id = mtags.deleteTag(tagName);
			//删除成功
			if (id > 0) {
				mtagMemCache.set(key, mtags.toString(), new Date(updateCacheTimeout));
				ret = new Mtag(id, tagName);
			}
			sw.stop();
		} else {
			String value = tags.getValue();
			//已经缓存已有，删除指定标签
			Mtags mtags = new Mtags(value);
			//删除标签
			int id = mtags.deleteTag(tagName);
			sw.stop();
			//删除成功
			if (id > 0) {
				tags.setValue(mtags.toString());
				if (!mtagMemCache.setCas(key, tags, new Date(updateCacheTimeout))) {
					//compare and set 操作不成功，使用普通set
					ApiLogger.warn("deleteTag cas failed,change to set key=" + key);
					mtagMemCache.set(key, tags.getValue(), new Date(updateCacheTimeout));
				}
				ret = new Mtag(id, tagName);
			}
			sw.stop();
		}
		sw.log(500);
		return ret;
	}

	@Override
	public Mtag updateTag(long uid, String oldTagName, String newTagName) {
		MtagUtil.StopWatch sw = new MtagUtil.StopWatch("service-updateTag");
		sw.stop();
		String key = buildKey(uid);
		CasValue<String> tags = mtagMemCache.getCas(key);
		Mtag ret = null;
		sw.stop();
		if (tags == null) {
			//缓存中没有，需要从数据库加载，存入缓存
			List<Mtag> loadedTagList = mtagDao.loadTags(uid);
			sw.stop();
			Mtags mtags = new Mtags(loadedTagList);
			//修改标签
			int id = mtags.updateTag(oldTagName, newTagName);
			//标签修改不成功，老标签不存在或者新标签已存在
			if (id == -1) {
				throw new MtagException(MtagException.E_TAG_NOTEXIST);
			} else if (id == -2) {
				throw new MtagException(MtagException.E_TAG_EXIST);
			}
			mtagMemCache.set(key, mtags.toString(), new Date(updateCacheTimeout));
			// The returned Mtag keeps the old tag's id under the new name.
			ret = new Mtag(id, newTagName);
			sw.stop();
		} else {
			String value = tags.getValue();
			//已经缓存已有，修改指定标签
			Mtags mtags = new Mtags(value);
			//修改标签
			int id = mtags.updateTag(oldTagName, newTagName);
			//标签修改不成功，老标签不存在或者新标签已存在
			if (id == -1) {
				throw new MtagException(MtagException.E_TAG_NOTEXIST);
			} else if (id == -2) {
				throw new MtagException(MtagException.E_TAG_EXIST);
			}
			tags.setValue(mtags.toString());
			sw.stop();
			if (!mtagMemCache.setCas(key, tags, new Date(updateCacheTimeout))) {
				ApiLogger.warn("updateTag cas failed,change to set key=" + key);
				//compare and set 操作不成功，使用普通set
				mtagMemCache.set(key, tags.getValue(), new Date(updateCacheTimeout));
			}
			ret = new Mtag(id, newTagName);
			sw.stop();
		}
		sw.log(500);
		return ret;
	}

	@Override
	public List<Mtag> getTags(long uid) {
		String key = buildKey(uid);
		// A plain get is enough here because nothing is written back on a hit.
		String tagsStr = mtagMemCache.get(key);
		List<Mtag> ret = null;
		if (tagsStr == null) {
			//缓存中没有，从数据库中取出放入缓存
			ret = mtagDao.loadTags(uid);
			// On a miss the DAO list is cached as is, without passing it through Mtags, so its
			// order and any duplicate names are kept.
			mtagMemCache.set(key, Mtags.toString(ret));
		} else {
			//缓存中直接取出来解析返回
			ret = Mtags.parseTags(tagsStr);
		}
		return ret;
	}

	@Override
	public Map<String, Integer> getTagsMap(long uid) {
		String key = buildKey(uid);
		String tagsStr = mtagMemCache.get(key);
		Mtags mtags = null;
		if (tagsStr == null) {
			//缓存中没有，从数据库中取出放入缓存
			List<Mtag> loadedTagList = mtagDao.loadTags(uid);
			mtags = new Mtags(loadedTagList);
			mtagMemCache.set(key, mtags.toString());
		} else {
			//缓存中直接取出来解析返回
			mtags = new Mtags(tagsStr);
		}
		// Returns the Mtags' own LinkedHashMap, so the map keeps the cached string's order.
		return mtags.getTagNameMap();
	}
	
	@Override
	public Map<Long, Map<Integer, String>> getMutiTagsMap(Collection<Long> uids) {
		if (uids == null || uids.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<Long, Map<Integer, String>> ret =
			new HashMap<Long, Map<Integer, String>>(uids.size());
		// keys[i] corresponds to the i-th uid of the collection's iteration order.
		String[] keys = buildKeys(uids);
		Map<String, String> values = mtagMemCache.getMulti(keys);
		// Fewer hits than keys means at least one uid must be loaded from the DAO.
		if (values.size() < keys.length) {
			//有标签没有命中
			List<Long> neededLoadUids = new ArrayList<Long>(keys.length - values.size());
			for (String key : keys) {
				if (!values.containsKey(key)) {
					//加载未命中的标签
					neededLoadUids.add(extract(key));
				}
			}
			// A uid missing from the returned map is neither cached nor present in the result.
			Map<Long, List<Mtag>> loadedTags = mtagDao.loadMutiTags(neededLoadUids);
			for (Map.Entry<Long, List<Mtag>> e : loadedTags.entrySet()) {
				//放入返回结果map
				ret.put(e.getKey(), Mtags.toMap(e.getValue()));
				//放入缓存
				mtagMemCache.set(buildKey(e.getKey()), Mtags.toString(e.getValue()));
			}
		}
		//命中的标签解析结果，放入结果map
		for (Map.Entry<String, String> e : values.entrySet()) {
			//放入返回结果map
			Long uid = extract(e.getKey());
			// A cached " " (an empty set) parses to an empty map.
			ret.put(uid, Mtags.toMap(e.getValue()));
		}
		return ret;
	}
	
	@Override
	public void deleteFromTagsCache(long uid, String tagName) {
		String key = buildKey(uid);
		CasValue<String> tags = mtagMemCache.getCas(key);
		// Only touches a cached copy; on a miss nothing is loaded, and the next read gets it from
		// the DAO.
		if (tags == null) {
			//没有缓存，直接返回
			return;
		} 
		String value = tags.getValue();
		//缓存已有，从cache中删除后存回cache
		Mtags mtags = new Mtags(value);
		int id = mtags.deleteTag(tagName);
		//删除成功
		if (id > 0) {
			tags.setValue(mtags.toString());
			if (!mtagMemCache.setCas(key, tags, new Date(updateCacheTimeout))) {
				//compare and set 操作不成功，使用普通set
				ApiLogger.warn("deleteTag cas failed,change to set key=" + key);
				mtagMemCache.set(key, tags.getValue(), new Date(updateCacheTimeout));
			}
		}
	}
	
	@Override
	public void updateToTagsCache(long uid, int tagId, String tagName) {
		String key = buildKey(uid);
		CasValue<String> tags = mtagMemCache.getCas(key);
		if (tags == null) {
			//没有缓存，直接返回
			return;
		} 
		String value = tags.getValue();
		//缓存已有，在cache中更新后存回cache
		Mtags mtags = new Mtags(value);
		// Returns -1 if tagName is already present; otherwise the name previously held by tagId is
		// dropped and tagName is put in with tagId.
		int id = mtags.updateTag(tagId, tagName);
		//更新失败，直接返回
		if (id == -1) {
			return;
		} 
		tags.setValue(mtags.toString());
		if (!mtagMemCache.setCas(key, tags, new Date(updateCacheTimeout))) {
			//compare and set 操作不成功，使用普通set
			ApiLogger.warn("updateTag cas failed,change to set key=" + key);
			mtagMemCache.set(key, tags.getValue(), new Date(updateCacheTimeout));
		}
	}
	
	private String buildKey(long uid) {
		return uid + ".mtags";
	}
	
	private long extract(String key) {
		// Takes the text before the first ".", so "-5.mtags" gives -5.
		String id = key.substring(0, key.indexOf("."));
		return Long.valueOf(id);
	}
	
	private String[] buildKeys(Collection<Long> ids) {
		if (ids == null) {
			return null;
		}
		String[] ret = new String[ids.size()];
		Iterator<Long> it = ids.iterator();
		// The loop and the iterator advance together, so the array follows the collection's
		// iteration order.
		for (int i=0; i < ids.size(); i++) {
			ret[i] = buildKey(it.next());
		}
		return ret;
	}
	
	
	/**
	 * 微群标签集合类，用来操作单个微群下所有标签
	 *
	 */
	public static class Mtags {
		/**
		 * A single space instead of an empty string; the parsers trim the input, so " " reads back
		 * as an empty set.
		 */
		public static final String EMPTY_VALUE = " ";// 空标签集合的字符串表示
		public static final String TAGS_SPLIT_CHAR = ";";
		public static final String ID_NAME_SPLIT_CHAR = ",";
		public static final int RANDOM_SEED = 100000;
		
		/**
		 * Starts at 1, so ids from getNextId are at least 1 and callers can treat id > 0 as
		 * "found".
		 */
		private int maxId = 1;// 已有标签中的最大id,新id在此基础上随机递增生成
		/**
		 * Name is the key, so names are unique; the LinkedHashMap keeps insertion order, which
		 * toString writes out.
		 */
		private Map<String, Integer> tagNameMap = new LinkedHashMap<String, Integer>();
		
		/**
		 * 解析taglist生成内部结构map，tag名字为key.
		 * @param tagList
		 */
		public Mtags(List<Mtag> tagList) {
			// A null or empty list leaves an empty set with maxId 1.
			if (tagList == null || tagList.isEmpty()) {
				return;
			}
			
			for (Mtag tag : tagList) {
				// If a name repeats in the list, its later id wins, but maxId still counts both
				// ids.
				tagNameMap.put(tag.name, tag.id);
				if (tag.id > maxId) {
					maxId = tag.id;
				}
			}
		}
		
		/**
		 * 给出memcached中保存的标签字符串，用来解析出内部结构模型
		 * @param tagsStr 标签字符串格式为 id1,name1;id2,name2;...
		 */
		public Mtags(String tagsStr) {
			if (tagsStr == null || "".equals(tagsStr.trim())) {
				return;
			}
			// Each pair splits on ","; "5,a,b" gives name "a", and a pair without a comma throws,
			// which is rethrown below as a RuntimeException.
			String[] tagsArray = tagsStr.split(TAGS_SPLIT_CHAR);
			try {
				for (String tagPair : tagsArray) {
					String idstr = tagPair.split(ID_NAME_SPLIT_CHAR)[0];
					String name = tagPair.split(ID_NAME_SPLIT_CHAR)[1];
					int id = Integer.valueOf(idstr);
					tagNameMap.put(name, id);
					if (id > maxId) {
						maxId = id;
					}
				}
			} catch (Exception e) {
				ApiLogger.error("Mtags() parse tags error tags=" + tagsStr);
				throw new RuntimeException("解析标签列表失败");
			}
		}
		
		/**
		 * 内部结构map
		 */
		public Map<String, Integer> getTagNameMap() {
			return tagNameMap;
		}
		
		public int size() {
			return tagNameMap.size();
		}
		
		/**
		 * This puts a name under a given id only when the name is not already present. It returns
		 * -1 when the name exists and the given id otherwise. Any other name that already maps
		 * to tagId is removed first.
		 */
		public int updateTag(int tagId, String tagName) {
			Integer id = tagNameMap.get(tagName);
			if (id != null) {
				//标签名已存在,返回-1
				return -1;
			}
			// values().remove removes only the first entry holding tagId; for {"a"=3},
			// updateTag(3,"b") leaves {"b"=3}.
			tagNameMap.values().remove(tagId);
			tagNameMap.put(tagName, tagId);
			return tagId;
		}
		
		public int updateTag(String oldTagName, String newTagName) {
			Integer id = tagNameMap.get(oldTagName);
			if (id == null) {
				//老标签不存在，直接返回
				return -1;
			}
			Integer newId = tagNameMap.get(newTagName);
			if (newId != null) {
				// 新标签已经存在
				return -2;
			}
			//删除老标签，保留新标签
			tagNameMap.remove(oldTagName);
			tagNameMap.put(newTagName, id);
			return id;
		}
		
		public int deleteTag(String tagName) {
			Integer id = tagNameMap.get(tagName);
			if (id == null) {
				//标签不存在，直接返回-1
				return -1;
			}
			//删除
			tagNameMap.remove(tagName);
			return id;
		}
		
		public Mtag addTag(int id, String name) {
			//isnew字段未设置，由调用者设置
			Integer getId = tagNameMap.get(name);
			if (getId != null) {
				//标签已存在，直接返回已存在标签
				return new Mtag(getId, name);
			}
			tagNameMap.put(name, id);
			return new Mtag(id, name);
		}
		
		public Mtag getMtag(String name) {
			Integer id = tagNameMap.get(name);
			if (id == null) {
				return null;
			} else {
				return new Mtag(id, name);
			}
			
		}
		
		/**
		 * 返回下一个生成的随机id
		 */
		public int getNextId() {
			// Raises maxId itself, so repeated calls in one Mtags keep increasing.
			maxId += ApiUtil.nextInt(RANDOM_SEED);
			return maxId;
		}
		
		/**
		 * 返回标签字符串表示化结构
		 */
		@Override
		public String toString() {
			//避免空的memcached value
			if (tagNameMap == null || tagNameMap.isEmpty()) {
				return EMPTY_VALUE;
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Integer> e : tagNameMap.entrySet()) {
				sb.append(e.getValue());
				sb.append(ID_NAME_SPLIT_CHAR);
				sb.append(e.getKey());
				sb.append(TAGS_SPLIT_CHAR);
			}
			// Drops the trailing separator: {"a"=3,"b"=7} builds "3,a;7,b;" and returns "3,a;7,b".
			sb.deleteCharAt(sb.lastIndexOf(TAGS_SPLIT_CHAR));
			return sb.toString();
		}
		
		/**
		 * Serializes the list in order without removing duplicates, in the same format as the
		 * instance toString.
		 */
		public static String toString(List<Mtag> tags) {
			//避免空的memcached value
			if (tags == null || tags.isEmpty()) {
				return EMPTY_VALUE;
			}
			
			StringBuilder sb = new StringBuilder();
			for (Mtag tag : tags) {
				sb.append(tag.id);
				sb.append(ID_NAME_SPLIT_CHAR);
				sb.append(tag.name);
				sb.append(TAGS_SPLIT_CHAR);
			}
			sb.deleteCharAt(sb.lastIndexOf(TAGS_SPLIT_CHAR));
			return sb.toString();
		}
		
		public static Map<Integer, String> toMap(List<Mtag> tags) {
			//没有标签时返回空map
			if (tags == null || tags.isEmpty()) {
				return Collections.emptyMap();
			}
			
			// A repeated id keeps the name that appears last.
			Map<Integer, String> ret = new HashMap<Integer, String>(tags.size());
			for (Mtag tag : tags) {
				ret.put(tag.id, tag.name);
			}
			return ret;
		}
		
		/**
		 * Parses the cached format straight to id to name, skipping maxId tracking; a malformed
		 * pair throws a RuntimeException.
		 */
		public static Map<Integer, String> toMap(String tagsStr) {
			//空标签字符串返回空map
			if (tagsStr == null || "".equals(tagsStr.trim())) {
				return Collections.emptyMap();
			}
			
			String[] tagsArray = tagsStr.split(TAGS_SPLIT_CHAR);
			try {
				Map<Integer, String> ret = new HashMap<Integer, String>(tagsArray.length);
				for (String tagPair : tagsArray) {
					String idstr = tagPair.split(ID_NAME_SPLIT_CHAR)[0];
					String name = tagPair.split(ID_NAME_SPLIT_CHAR)[1];
					int id = Integer.valueOf(idstr);
					ret.put(id, name);
				}
				return ret;
			} catch (Exception e) {
				ApiLogger.error("Mtags() parse tags error tags=" + tagsStr);
				throw new RuntimeException("解析标签列表失败");
			}
		}
		
		/**
		 * 静态工具，划分标签字符串成标签列表
		 */
		public static List<Mtag> parseTags(String tagsStr) {
			// Keeps the string's order and any duplicate ids or names, which the map-based
			// constructors would collapse.
			List<Mtag> ret = new ArrayList<Mtag>();
			if (tagsStr == null || "".equals(tagsStr.trim())) {
				return ret;
			}
			String[] tagsArray = tagsStr.split(TAGS_SPLIT_CHAR);
			try {
				for (String tagPair : tagsArray) {
					String idstr = tagPair.split(ID_NAME_SPLIT_CHAR)[0];
					String name = tagPair.split(ID_NAME_SPLIT_CHAR)[1];
					int id = Integer.valueOf(idstr);
					ret.add(new Mtag(id, name));
				}
			} catch (Exception e) {
				ApiLogger.error("parseTags() parse tags error tags=" + tagsStr);
				throw new RuntimeException("解析标签列表失败");
			}
			return ret;
		}
		
		/**
		 * Prints round trips through the string format, covering the empty value, lookups, delete
		 * and rename.
		 */
		public static void main(String[] args) {
			Mtags tags = new Mtags("");
			String s = tags.toString();
			System.out.println(s);
			tags = new Mtags(s);
			tags = new Mtags("1,中国;2,生活");
			s = tags.toString();
			System.out.println(s);
			tags = new Mtags(s);
			System.out.println(tags);
			System.out.println(Mtags.parseTags(tags.toString()));
			List<Mtag> tagList = new ArrayList<Mtag>();
			System.out.println(Mtags.toString(tagList));
			tagList.add(new Mtag(1, "ll"));
			tagList.add(new Mtag(2, "ddd"));
			System.out.println(Mtags.toString(tagList));
			tags = new Mtags("1,中国;2,生活");
			Mtag tag = tags.getMtag("中国");
			System.out.println(tag);
			tag = tags.getMtag("中");
			System.out.println(tag);
			int id = tags.deleteTag("中国");
			System.out.println(id);
			System.out.println(tags);
			id = tags.updateTag("生活", "xuexi");
			System.out.println(id);
			System.out.println(tags);
			tags = new Mtags("");
			tags.addTag(1, "tag1");
			tags.addTag(2, "tag2");
			tags.addTag(3, "tag3");
			System.out.println(tags);
			tags.deleteTag("tag1");
			System.out.println(tags);
			tags.updateTag("tag2", "tag4");
			System.out.println(tags);
			
			System.out.println("----------------");
			tagList = Mtags.parseTags("1,中大家分库大家;2,hello;3,kkk");
			System.out.println(Mtags.toMap(tagList));
			System.out.println(Mtags.toMap(Mtags.toString(tagList)));
		}
	}
	
	/**
	 * Carries only a numeric code and no message text; callers read errorCode to tell the cases
	 * apart.
	 */
	public static class MtagException extends RuntimeException {
		private static final long serialVersionUID = 4342131550178998320L;
		
		//标签名非法
		public static final int E_TAG_ILLEGAL = 13;
		//老标签不存在
		public static final int E_TAG_NOTEXIST = 15;
		//新标签已存在
		public static final int E_TAG_EXIST = 16;
		//微群标签数量到达上限
		public static final int E_TAGS_LIMIT = 17;
		
		public int errorCode = 0;
		
		public MtagException(int errorCode) {
			this.errorCode = errorCode;
		}
	}
}
