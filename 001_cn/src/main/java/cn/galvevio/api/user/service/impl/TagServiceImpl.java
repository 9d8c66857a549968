/*
 * Serves tags and user authentication tags by combining a database DAO with a cache-like
 * TagStorage. Writes to a tag go to tagDao first, and only on success is the changed Tag written
 * into storage under both its id and its content keys. Reads of tags and every auth-tag operation
 * go to storage alone. Auth-tag reads filter out names in the type-0 blacklist, and
 * getTopAuthTagNew builds on that filtered set.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.dao.TagDao;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserAuthTag;
import cn.galvevio.api.user.service.TagService;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.storage.impl.TagStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TagServiceImpl implements TagService {
	private TagStorage tagStorage;
	private TagDao tagDao;
	UserCheckService userCheckService;
	UserMappingService userMappingService;

	public void setUserMappingService(UserMappingService userMappingService) {
		this.userMappingService = userMappingService;
	}

	public void setUserCheckService(UserCheckService userCheckService) {
		this.userCheckService = userCheckService;
	}

	public void setTagStorage(TagStorage tagStorage) {
		this.tagStorage = tagStorage;
	}

	public void setTagDao(TagDao tagDao) {
		this.tagDao = tagDao;
	}

	@Override
	public Tag getTagByContent(String content) {
		return tagStorage.getByContent(content);
	}

	@Override
	public boolean addTag(Tag tag) {
		boolean result2db = tagDao.addTag(tag);
		if (result2db) {
			// The && short-circuits, so the content entry is written only if the id entry
			// succeeded; the method reports true only when the DB and both storage writes succeed.
			return tagStorage.addById(tag) && tagStorage.addByContent(tag);
		} else {
			ApiLogger.error(getClass().getName()
					+ ".addTag() error; tagDao.addTag() failure -- " + tag);
			return false;
		}
	}

	@Override
	public boolean incrWeight(long tagId, int num) {
		// The tag is read before the weight change, and the in-memory weight is then adjusted by
		// the same amount so storage receives the post-update value without a second DB read.
		Tag tag = tagDao.getTagById(tagId);
		if (tagDao.modifyTagWeight(tagId, num)) {
			tag.setWeight(tag.getWeight() + num);
			return tagStorage.addById(tag) && tagStorage.addByContent(tag);
		} else {
			ApiLogger.error(getClass().getName()
					+ ".incrWeight() error; tagDao.incrTagWeight() failure");
			return false;
		}
	}

	@Override
	public boolean decrWeigth(long tagId, int num) {
		Tag tag = tagDao.getTagById(tagId);
		// The DAO receives the negated amount, so decrWeigth(id, 3) on weight 10 stores weight 7
		// in both DB and storage; unlike incrWeight, a DAO failure returns false without logging.
		if (tagDao.modifyTagWeight(tagId, -num)) {
			tag.setWeight(tag.getWeight() - num);
			return tagStorage.addById(tag) && tagStorage.addByContent(tag);
		}
		return false;
	}

	@Override
	public boolean updateTagFlag(long tagId, int flag) {
		Tag tag = tagDao.getTagById(tagId);
		if (tagDao.updateTagFlag(tagId, flag)) {
			tag.setFlag(flag);
			return tagStorage.addById(tag) && tagStorage.addByContent(tag);
		}
		return false;
	}

	@Override
	public Tag getTagById(long tagId) {
		return tagStorage.getById(tagId);
	}

	@Override
	public Map<Long, Tag> getTagMultiByIds(long[] tagIdAry) {
		return tagStorage.getMultiByIds(tagIdAry);
	}

	@Override
	public List<Tag> getUserRmdTag(long uid) {
		List<Tag> selfTag = this.userMappingService.getUserTags(uid);
		List<Tag> rmdTagStorage = tagStorage.getRmdTag();
		List<Tag> rmdTag = new ArrayList<Tag>();
		// With no recommendation list in storage, an empty list is returned and the user's own
		// tags are not consulted further.
		if (rmdTagStorage == null)
			return rmdTag;

		// 过滤自己有的标签
		Iterator<Tag> tagIter = rmdTagStorage.iterator();
		while (tagIter.hasNext()) {
			Tag t = tagIter.next();
			// Tags the user already has are removed; contains relies on Tag's equals.
			if (selfTag.contains(t)) {
				tagIter.remove();
				continue;
			}
			// These four tag ids are always excluded from recommendations.
			if (t.getId() == 80 || t.getId() == 288 || t.getId() == 777832
					|| t.getId() == 90880) {
				tagIter.remove();
				continue;
			}
		}

		// At most ten tags are returned: a short list is returned as is, otherwise a random window
		// of ten consecutive tags is copied.
		if (rmdTagStorage.size() <= 10)
			rmdTag = rmdTagStorage;
		if (rmdTagStorage.size() > 10) {
			// i falls in 0..size-11; for 25 remaining tags i is 0 to 14 and the copy is subList(i,
			// i+10), which stays inside the list.
			int i = (int) (Math.random() * (rmdTagStorage.size() - 10));
			rmdTag.addAll(rmdTagStorage.subList(i, i + 10));
		}
		return rmdTag;
	}

	@Override
	public boolean addUserAuthTag(long uid, String tname, float score,
			String ratio) {
		return tagStorage.addUserAuthTag(uid, tname, score, ratio);
	}

	@Override
	public Map<String, Float> getUserAuthTag(long uid) {
		Map<String, Float> authTags = tagStorage.getUserAuthTag(uid);
		return authTags;
	}

	@Override
	public boolean deleteUserAuthTag(long uid) {
		return tagStorage.deleteUserAuthTag(uid);
	}

	@Override
	public boolean deleteUserAuthTag(long uid, String tname) {
		// An empty tag name is treated as nothing to delete and reports success without touching
		// storage.
		if (StringUtils.isEmpty(tname)) {
			return true;
		}
		return tagStorage.deleteUserAuthTag(uid, tname);
	}

	@Override
	public Map<String, String> getMcptag(long uid) {
		return null;
	}

	@Override
	public Set<UserAuthTag> getUserAuthTagNew(long uid) {
		Set<UserAuthTag> tags = tagStorage.getUserAuthTagNew(uid);
		Iterator<UserAuthTag> iterator = tags.iterator();
		// Blacklist type 0 is used to filter every auth-tag read in this class.
		Set<String> blackTagList = getUserAuthTagBlackList(0);
		while (iterator.hasNext()) {
			UserAuthTag ua = iterator.next();
			if (blackTagList.contains(ua.getTname())) {
				iterator.remove();
			}
		}
		return tags;
	}

	@Override
	public Map<String, UserAuthTag> checkUserAuthTagNew(long uid,
			String[] tnames) {
		// Null or empty names short-circuit to an empty map, so storage is not queried.
		if (tnames == null || tnames.length == 0) {
			return new HashMap<String, UserAuthTag>(0);
		}
		Map<String, UserAuthTag> authTagMap = tagStorage.checkUserAuthTags(uid,
				tnames);
		Iterator<Map.Entry<String, UserAuthTag>> iterator = authTagMap.entrySet()
				.iterator();
		Set<String> blackTagList = getUserAuthTagBlackList(0);
		while (iterator.hasNext()) {
			String tname = iterator.next().getKey();
			if (blackTagList.contains(tname)) {
				iterator.remove();
			}
		}
		return authTagMap;
	}

	@Override
	public List<String> getTopAuthTagNew(long uid) {
		List<String> result = new ArrayList<String>(10);
		List<UserAuthTag> userAuthTagList = new ArrayList<UserAuthTag>(
				getUserAuthTagNew(uid));
		if (userAuthTagList.size() > 0) {
			// Sorts by count in descending order, so the most frequent tags come first.
			Collections.sort(userAuthTagList, new Comparator<UserAuthTag>() {

				@Override
				public int compare(UserAuthTag o1, UserAuthTag o2) {
					return Integer.valueOf(o2.getCount()).compareTo(
							Integer.valueOf(o1.getCount()));
				}
			});
			// Keeps at most the top ten names; with 4 tags all 4 are returned, with 15 only the
			// first 10 after sorting.
			int size = userAuthTagList.size() > 10 ? 10 : userAuthTagList
					.size();
			for (int i = 0; i < size; i++) {
				result.add(userAuthTagList.get(i).getTname());
			}
		}
		return result;
	}

	@Override
	public boolean addUserAuthTagNew(UserAuthTag newAuthTag) {
		// A null tag is accepted as a no-op success.
		if (newAuthTag == null) {
			return true;
		}
		return tagStorage.addUserAuthTagNew(newAuthTag);
	}

	@Override
	public boolean deleteUserAuthTagNew(long uid, String tname) {
		return tagStorage.deleteUserAuthTagNew(uid, tname);
	}

	@Override
	public boolean deleteUserAuthTagNew(long uid) {
		return tagStorage.deleteUserAuthTagNew(uid);
	}

	@Override
	public Set<String> getUserAuthTagBlackList(int type) {
		return tagStorage.getUserAuthTagBlackList(type);
	}

	@Override
	public boolean addBlackAuthTag(String tname, int type) {
		Set<String> existBlackTags = tagStorage.getUserAuthTagBlackList(type);
		// Adding an already-blacklisted name returns true without writing again, which keeps the
		// call idempotent.
		if (existBlackTags != null && existBlackTags.contains(tname)) {
			return true;
		}
		return tagStorage.addBlackAuthTag(tname, type);
	}

	@Override
	public boolean deleteBlackAuthTag(String tname) {
		return tagStorage.deleteBlackAuthTag(tname);
	}
}
