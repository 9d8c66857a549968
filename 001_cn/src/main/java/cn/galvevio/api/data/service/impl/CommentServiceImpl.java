/*
 * Writes, updates and reads comment data spread over sharded stores: a content row, timelines of
 * comments written by, sent to and mentioning each user, per-status comment indexes with monthly
 * summary (SI) rows, and external counters. Each write stage goes through CommentShardDao and is
 * gated by a PullOnOffController switch; a stage whose switch is off is skipped and the method
 * reports 0 instead of 1. insertComment writes the by-me, per-status and mention data on the
 * calling thread and hands recipient timelines to a bounded pool. updateCommentState repeats the
 * same stages for a state change, deriving every count delta by comparing the old and new
 * apiState. Reads go to storage proxies inherited from BaseStatusService, to VectorDBHelper and to
 * the DAO.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.Comment.CommentType;
import cn.galvevio.api.data.model.CommentPBUtil;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableCmtToMeSI;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.service.CommentService;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.StrongTiesService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.storage.db.ContentDBStorage;
import cn.galvevio.api.data.storage.db.helper.VectorDBHelper;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.usercount.service.UserExtCountService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

/**
 * 保存评论数据的主要流程:<br>
 * 1. 保存原始数据<br>
 * 2. 保存用户评论主信息表(路由表), 基本信息表, 包含mid->id L0<br>
 * 3. 在路由表上创建该用户的评论索引 L0, 并更新用户的评论Si信息, 按月<br>
 * 4. 保存用户评论信息(id索引表)L1, 并更新用户评论Si信息<br>
 * 5. 保存转发微博评论 L1, 并更新微博评论Si信息<br>
 **/
public class CommentServiceImpl extends BaseStatusService implements CommentService {

	/**
	 * Every write and most reads go through this DAO; it must be injected before any comment
	 * method is called.
	 */
	private CommentShardDao commentShardDao;
	private ContentDBStorage contentDBStorage;
	private VectorDBHelper vectorDBHelper;
	private FriendService friendService;
	private CounterService counterService;
	private UserExtCountService userExtCountService;
	/**
	 * Used only by updateCommentShowCounter, to move the per-status comment count.
	 */
	private StatusCountService statusCountService;
	/**
	 * Injected by name through the annotation, and can also be set through setStrongTiesService;
	 * isCF is its only user.
	 */
	@Resource(name = "strongTieService")
	private StrongTiesService strongTiesService;

	public CommentServiceImpl() {
		super();
		// Field initializers run before this body, so cmtAssistPool already exists when it is
		// registered for stats. The pool has 10 threads and a queue of 300; when the queue is
		// full, DiscardOldestPolicy drops the oldest waiting task without error, so queued to-me
		// writes can be lost under load.
		StatLog.registerExecutor("cmt_assist_pool", cmtAssistPool);
	}

	/**
	 * Static switch shared by every instance; while it is on, insertComment and updateCommentState
	 * return -2 at once and touch no store.
	 */
	private static final Switcher degradateCommentDb = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
			.registerSwitcher("feature.comment.db.degradate", false);

	// 用于评论保存的辅助任务,如: 保存用户收到的评论
	private ThreadPoolExecutor cmtAssistPool = new TraceableThreadExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
			300), new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * The four id/mid lookups delegate to the base class, using the comment mapping types for each
	 * direction.
	 */
	@Override
	public String getMidById(long id) {
		return getBaseStatusMidById(id, Type.mapping_id_mid_comment);
	}

	@Override
	public long getIdByMid(String mid) {
		return getBaseStatusIdByMid(mid, Type.mapping_mid_id_comment);
	}

	@Override
	public Map<Long, String> getMidsByIds(List<Long> ids) {
		return getBaseStatusMidsByIds(ids, Type.mapping_id_mid_comment);
	}

	@Override
	public Map<String, Long> getIdsByMids(List<String> mids) {
		return getBaseStatusIdsByMids(mids, Type.mapping_mid_id_comment);
	}

	/**
	 * Adds the comment to the per-status index of each id in uuids, after an optional content
	 * write.
	 */
	@Override
	public int inserCommentToObject(Comment comment, List<Long> uuids) {
		// Returns 1 without writing when the comment is null, or when it has neither a source
		// status object nor a positive source status id.
		if (null == comment || (null == comment.srcStatus && comment.src_status_id_db <= 0)) return 1;
		// Content is saved here only for target_type 1 with a known source status id; other target
		// types go straight to the index writes.
		if(comment.target_type == 1 && comment.src_status_id_db > 0){
			commentShardDao.saveContent(comment);
		}
		return updateCommentToObject(comment, uuids, true);
	}

	@Override
	public int delCommentToObject(Comment comment, List<Long> uuids) {
		// Same guard as the insert path, so a null comment never reaches updateCommentToObject
		// from these callers.
		if (null == comment || (null == comment.srcStatus && comment.src_status_id_db <= 0)) return 1;
		// For target_type 1 the content row gets the new state before the per-status index rows
		// are marked.
		if(comment.target_type == 1 && comment.src_status_id_db > 0){
			commentShardDao.updateContentState(comment);			
		}
		return updateCommentToObject(comment, uuids, false);
	}

	/**
	 * Returns 1 when the loop ran or was skipped because uuids is empty, 0 when the index switch
	 * is off (nothing written), and -1 when the comment or its author is null.
	 */
	private int updateCommentToObject(Comment comment, List<Long> uuids, boolean isAdd) {
		int result = 1;
		if (null != comment && null != comment.author) {
			if (PullOnOffController.WRITE_INDEX_DB.get()) {
				// The clone carries only the fields the per-status writes read: id, flags, owner
				// uid and creation time.
				Comment commentClone = new Comment();
				commentClone.id = comment.id;
				commentClone.vflag = comment.vflag;
				commentClone.mflag = comment.mflag;
				commentClone.uid_db=comment.uid_db;
				commentClone.created_at=comment.created_at;
				Status cloneStatus = new Status();
				commentClone.srcStatus=cloneStatus;
				// One Status object is reused; each pass overwrites its id and mid with the
				// current uuid before the DAO calls, so every uuid gets its own index row and SI
				// change of +1 or -1.
				for (Long uuid : uuids) {// 新增和删除写在一起
					cloneStatus.id = uuid;
					cloneStatus.mid = uuid + "";
					if (isAdd){
						commentShardDao.saveStatusCmt(commentClone);
						commentShardDao.updateStatusCmtSI(commentClone, 1);
					} else {
						// On removal vflag is recomputed from api state 1 before the state update,
						// so every uuid's row gets the same flag.
						commentClone.vflag = StatusFlagUtil.getVflagByApiStateForComment((byte) 1);
						commentShardDao.updateStatusCmtState(commentClone);
						commentShardDao.updateStatusCmtSI(commentClone, -1);
					}
				}
			} else {
				result = 0; //index节点已经降级
			}
			return result;
		} else {
			// Logs the DB JSON of the comment, or null when the comment itself is null.
			ApiLogger.warn(new StringBuilder(256).append("Ignore comment, for author or srcStatus null, cmt=").append(comment != null ? comment.toDBJson() : null));
			return -1;
		}
	}
	
	/**
	 * Returns -2 when degraded, -1 for missing author or source status, 0 when any gated stage was
	 * skipped, else 1; the asynchronous to-me work never changes this result.
	 */
	@Override
	public int insertComment(Comment comment) {
		if (degradateCommentDb.isOpen())
			return -2;
		if (null == comment || null == comment.author || null == comment.srcStatus) {//其中一个为空, 将不会保存其他内容
			ApiLogger.warn(new StringBuilder(256).append("Ignore comment, for author or srcStatus null, cmt=").append(comment != null ? comment.toDBJson() : null));
			return -1;
		}
		long t1 = System.currentTimeMillis();//开始时间
		long t2 = 0;//id/mid保存完时间
		long t3 = 0;//内容保存完时间
		long t4 = 0;//by me保存完时间
		long t5 = 0;//to/reply me保存完时间
		long t6 = 0;//status cmt保存完时间(结束时间)
		int result = 1;
		// When the check is true, no base row or mid mapping is written here, but content and all
		// indexes below are still saved.
		if (!UuidHelper.isCommentMidAfterUpdate(comment.id)) {//对新增的mid，进行主表插入
			if (PullOnOffController.WRITE_INDEX_DB.get()) {
				commentShardDao.saveCommentBase(comment);
				commentShardDao.saveMid(comment);
			} else {
				result = 0;//index节点已经降级
			}
		}
		t2=System.currentTimeMillis();
		// The content write is gated separately from the index writes, so content can be saved
		// while indexes are degraded, and the reverse.
		if (PullOnOffController.WRITE_CONTENT_DB.get()) {
			commentShardDao.saveContent(comment);
		} else {
			result = 0;//content节点已经降级
		}
		t3=System.currentTimeMillis();
		
		Date created_at = comment.created_at;
		long cmtAuthorUid = comment.author.id;
		// Must run before the counter updates: it fills uid_db and src_status_id_db, which
		// updateCommentShowCounter reads.
		setIdForCounter(comment);
		//保存用户by me的评论Si
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			//保存用户by me的评论
			if (commentShardDao.saveTimeline(comment.id, cmtAuthorUid, created_at, Comment.CommentType.by_me, comment.state, comment.apiState)) {
				if(1 != comment.apiState){//新增和删除评论，需要更新评论数
					int countInc = 0;
					int selfInc = 0;
					// Example: apiState 3 gives countInc 1 and selfInc 0; apiState 2 gives 0 and
					// 1; any other value except 1 gives 0 and 0, so the SI row is touched but the
					// user counter is not incremented.
					if(3 == comment.apiState){
						countInc = 1;
					} else if(2 == comment.apiState){
						selfInc = 1;
					}
					//更新评论数有变化的微博索引数
					commentShardDao.updateTimelineByMeSI(cmtAuthorUid, comment.id, created_at, countInc, selfInc);
					// Both switches must be on for the external user counter; the SI row above is
					// updated either way.
					if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()){
						if(countInc == 1 || selfInc == 1) { //评论数是全量
						//更新用户by_me Counter
						userExtCountService.incr(cmtAuthorUid, Type.counter_user_comment_by_me);
						}
					}
				}
			}
		} else {
			result = 0;//index节点已经降级
		}
		t4=System.currentTimeMillis();
		
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// Only the submit happens here; the timings t4 to t5 therefore measure queuing, not
			// the to-me writes themselves.
			submitCmtToMeTask(comment);//提交异步任务
		} else {
			result = 0;//index节点已经降级
		}
		t5=System.currentTimeMillis();
		
		//写评论微博Si表
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// SI and status counter change only when the DAO reports that the per-status row was
			// saved, so a row that is not saved leaves all counts untouched.
			if (commentShardDao.saveStatusCmt(comment)) {
				if(1 != comment.apiState){
					commentShardDao.updateStatusCmtSI(comment, 1);
					updateCommentShowCounter(comment, true);
				}
			}
		} else {
			result = 0;//index节点已经降级
		}
		//保存评论微博时, 提取@用户ID并存储
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// Mentions are gated by the index switch here, while updateCommentState gates them by
			// the feature-repost switch.
			if (1 != comment.apiState) {// 假删除时, @用户不计数
				saveCmtMentions(comment);
			}
		} else {
			result = 0;//index节点已经降级
		}
		
		//保存Feature repost/comment库的数据
		if (PullOnOffController.WRITE_FEATURE_REPOST_DB.get()) {
			// Written with the author id and comment flag whatever the apiState, unlike the count
			// updates above.
			commentShardDao.saveFeatureValueById(comment.id, comment.author.id, comment.flag);
		}else {
			result = 0;//feature节点已经降级
		}
		t6=System.currentTimeMillis();
		long allTime = t6 - t1;
		// The per-stage breakdown is logged only when the whole insert exceeds the timeout; the
		// total time is recorded in StatLog on every call.
		if (allTime > Constants.OP_DB_TIMEOUT) {
			ApiLogger.logForTest(new StringBuilder(256).append("insert cmt, id/mid=").append(t2 - t1).append(", content=").append(t3 - t2).append(", by_me=")
					.append(t4 - t3).append(", to/reply_me=").append(t5 - t4).append(", status_cmt=").append(t6 - t5).append(", all=").append(allTime));
		}
		StatLog.incProcessTime("time_add_cmt", 1, allTime);
		return result;
	}

	/** @我的评论存储 */
	private void saveCmtMentions(Comment comment) {
		// An empty or null mention list writes nothing.
		if (comment.mentions != null && comment.mentions.size() > 0) {
			for (long mentionUid : comment.mentions) {
				try {
					// Each mention is saved on its own; the user's mention counter is incremented
					// only when the DAO reports a save, so a save reported as not done is not
					// counted.
					boolean saveRs = commentShardDao.saveCmtMentions(comment.id, mentionUid);
					if (saveRs) {
						if (PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {
							userExtCountService.incr(mentionUid, Type.counter_user_comment_metions);
						}
					}
				} catch (Exception e) {
					// A failure for one mentioned user is logged and the loop goes on with the
					// remaining users.
					ApiLogger.error(new StringBuilder(64).append("Error: when save cmt mention, mentionUid=").append(mentionUid).append(", cmtId=").append(comment.id), e);
				}
			}
		}
	}

	/** 启动线程处理评论-我 */
	private void submitCmtToMeTask(final Comment comment) {
		// Exceptions inside the task are caught and logged, so the Future returned by submit never
		// carries them and is not kept.
		cmtAssistPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread, concurrently with the rest of insertComment on the
					// caller's thread, which keeps using the same Comment object.
					saveCmtToMe(comment);
				} catch (Exception e) {
					ApiLogger.error(new StringBuffer(256).append("Error: when save cmtToMeTask, cmt=").append(comment.toDBJson()), e);
				}
			}
		});
	}

	/** 保存评论-我 */
	private void saveCmtToMe(Comment comment) {
		Date created_at = comment.created_at;
		long cmtAuthorUid = comment.author.id;

		//保存被评论微博作者收到评论信息
		long srcStatusAuthorUid = comment.srcStatus.author.id;
		if (srcStatusAuthorUid != cmtAuthorUid) {//评论被自己的微博, 不计入发给我的评论内
			// Friendship is checked from the recipient's side: the status author is the first
			// argument, the commenter the second.
			Comment.CommentType cmtType = getCommentType(srcStatusAuthorUid, cmtAuthorUid, comment);
			if (commentShardDao.saveTimeline(comment.id, srcStatusAuthorUid, created_at, cmtType, comment.state, comment.apiState)) {
				if(1 != comment.apiState) {//1非法,删除
					int countInc = 1;//to me 总数增加
					// Only close-friend comments touch the extended SI, and only when the
					// close-friend DB switch is on.
					if(cmtType == Comment.CommentType.to_me_by_closefriend && PullOnOffController.UPDATE_CLOSEFRIEND_DB.get()) {
						commentShardDao.updateExtCmtSI(comment, 1, 1);
					}
					//fri 属于to me cmts的subs
					int countIncByFri=Comment.CommentType.to_me_by_friend==cmtType?1:0;
					commentShardDao.updateTimelineToMeSI(srcStatusAuthorUid, comment.id, created_at, countInc, countIncByFri);
					if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {
					//更新用户Toe me Counter
						userExtCountService.incr(srcStatusAuthorUid, Type.counter_user_comment_to_me);
						if(Comment.CommentType.to_me_by_friend == cmtType) {
							//更新用户Toe me by friend Counter
							userExtCountService.incr(srcStatusAuthorUid, Type.counter_user_comment_to_me_by_friends);
						}
					}
					//更新亲密好友counter
					if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
						counterService.incrCloseFriendCommentToMeCounter(srcStatusAuthorUid);
					}
				}
			}
		}
		//保存被回复评论作者收到回复信息
		if (comment.replyComment != null) {
			// Requires replyComment to have an author; a null author would throw inside the pool
			// task and be logged.
			long replayCommentAuthorId = comment.replyComment.author.id;
			if (replayCommentAuthorId != cmtAuthorUid && replayCommentAuthorId != srcStatusAuthorUid) {//清理重复和自己回复自己信息
				// Same counting as for the status author, applied to the author of the comment
				// being replied to.
				Comment.CommentType cmtType = getCommentType(replayCommentAuthorId, cmtAuthorUid, comment);
				if (commentShardDao.saveTimeline(comment.id, replayCommentAuthorId, created_at, cmtType, comment.state, comment.apiState)) {
					if(1 != comment.apiState) {
						int countInc = 1;
						if(cmtType == Comment.CommentType.to_me_by_closefriend && PullOnOffController.UPDATE_CLOSEFRIEND_DB.get()) {
							commentShardDao.updateExtCmtSI(comment, countInc, 1);
						}
						int countIncByFri = Comment.CommentType.to_me_by_friend==cmtType?1:0;
						commentShardDao.updateTimelineToMeSI(replayCommentAuthorId, comment.id, created_at, countInc, countIncByFri);
						if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {						 	
							userExtCountService.incr(replayCommentAuthorId, Type.counter_user_comment_to_me);
							if(Comment.CommentType.to_me_by_friend == cmtType) {
								//更新用户Toe me by friend Counter
								userExtCountService.incr(replayCommentAuthorId, Type.counter_user_comment_to_me_by_friends);
							}
						}
						//更新亲密好友counter
						if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
							counterService.incrCloseFriendCommentToMeCounter(replayCommentAuthorId);
						}
					}
				}
			}			
		}
		//保存被回复用户收到回复信息
		if(comment.replyLikeUid>0){
			long replayCommentAuthorId=comment.replyLikeUid;
			if (replayCommentAuthorId != cmtAuthorUid && replayCommentAuthorId != srcStatusAuthorUid) {//清理重复和自己回复自己信息
				Comment.CommentType cmtType = getCommentType(replayCommentAuthorId, cmtAuthorUid, comment);
				if (commentShardDao.saveTimeline(comment.id, replayCommentAuthorId, created_at, cmtType, comment.state, comment.apiState)) {
					if(1 != comment.apiState) {
						int countInc = 1;
						int countIncByFri = Comment.CommentType.to_me_by_friend==cmtType?1:0;
						commentShardDao.updateTimelineToMeSI(replayCommentAuthorId, comment.id, created_at, countInc, countIncByFri);
						if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {			
							userExtCountService.incr(replayCommentAuthorId, Type.counter_user_comment_to_me);
							if(Comment.CommentType.to_me_by_friend == cmtType) {
								//更新用户Toe me by friend Counter
								userExtCountService.incr(replayCommentAuthorId, Type.counter_user_comment_to_me_by_friends);
							}
						}
						//更新亲密好友counter
						if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
							counterService.incrCloseFriendCommentToMeCounter(replayCommentAuthorId);
						}
					}
				}
			}
		}
	}

	/**
	 * Decides which to-me timeline a comment lands in: a non-friend is a stranger; a friend is a
	 * close friend only when the tie check passes and the source status flag marks it for close
	 * friends, else a plain friend.
	 */
	private Comment.CommentType getCommentType(long toUid, long cmtAuthorUid, Comment comment) {
		boolean isFriend = friendService.isFriend(toUid, cmtAuthorUid);
		if (isFriend) {
			// Reads srcStatus.flag, so the comment must carry its source status object when the
			// two users are friends.
			boolean isCloseFriend = isCF(toUid, cmtAuthorUid) && StatusFlagUtil.isCloseFriendsStatus(comment.srcStatus.flag);
			if (isCloseFriend) {
				return Comment.CommentType.to_me_by_closefriend;
			} else {
				return Comment.CommentType.to_me_by_friend;
			}
		} else {
			return Comment.CommentType.to_me_by_stranger;
		}
	}
	/**
	 * A user is treated as their own close friend without asking the tie service.
	 */
	public boolean isCF(long uid1, long uid2){
		if(uid1 == uid2){
			return true;
		}
		boolean result = strongTiesService.checkTie(uid1, uid2, UserFriendShipAttributes.FriendShipType.close);
		return result;
	}
	/**
	 * Moves the source status's comment count by one in either direction; the call is skipped
	 * unless both status counter switches are on and the status id is positive.
	 */
	private void updateCommentShowCounter(Comment comment, boolean incCounter) {
		if (PullOnOffController.USE_STATUS_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_STATUS_COUNTER_SERVICE.get()) {
			if (comment.src_status_id_db > 0) {
				Integer result = null;
				if (incCounter)
					result = statusCountService.incr(comment.src_status_id_db, com.weibo.api.data.status.service.StatusCountService.Type.COMMENT);
				else
					result = statusCountService.decr(comment.src_status_id_db, com.weibo.api.data.status.service.StatusCountService.Type.COMMENT);
				// For uids that GlobalConfig monitors, the counter result is logged along with the
				// ids, which needs srcStatus to be non-null.
				if(GlobalConfig.isMonitorUid(comment.uid_db)){
					ApiLogger.info("updateCommentCounter: uid: "+comment.uid_db+ " src_status: "+comment.src_status_id_db+" src_uid: "+comment.srcStatus.uid_db+" isInc:"+incCounter+" result: "+result);
				}
			} else {
				// A status id below 1 only produces a warning; no counter is changed.
				ApiLogger.warn(new StringBuilder("[COUNTER] incr comment src_status_id_db error:").append(comment.toString()));
			}
		}
	}
	
	/**
	 * Applies a state change from oldApiState to comment.apiState; returns -2 when degraded, 0
	 * when any gated stage was skipped, else 1.
	 */
	@Override
	public int updateCommentState(byte oldApiState, Comment comment) {
		if(degradateCommentDb.isOpen())
			return -2;
		long t1=System.currentTimeMillis();//开始时间
		long t2=0;//内容处理完时间
		long t3=0;//by me处理完时间
		long t4=0;//to me处理完时间
		long t5=0;//reply me处理完时间
		long t6=0;//status cmt处理完时间(结束时间)
		int result = 1;
		// The content row is updated first and independently of the index switch.
		if (PullOnOffController.WRITE_CONTENT_DB.get()) {
			commentShardDao.updateContentState(comment);
		} else {
			result = 0;
		}
		//仅增量更新
		if (oldApiState == comment.apiState) {
			return result;
		}
		
		// Must precede the status counter update, which needs src_status_id_db above 0.
		setIdForCounter(comment);
		
		t2=System.currentTimeMillis();
		// Needs author and srcStatus with its author set; unlike insertComment, no null check
		// guards them here.
		long cmtAuthorUid = comment.author.id;
		//更新by me的评论Si
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			if (commentShardDao.updateTimelineState(comment.id, comment.apiState, cmtAuthorUid, comment.created_at)) {
				//更新评论数有变化（总数，纯评论数)的微博索引数
				int countInc = BaseStatus.getAllIncCount(oldApiState, comment.apiState);
				int selfInc = BaseStatus.getSelfIncCount(oldApiState, comment.apiState);
				commentShardDao.updateTimelineByMeSI(cmtAuthorUid, comment.id, comment.created_at, countInc, selfInc);
				if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()){
					//更新用户by me Counter
					if(isIncrCommentCounter(oldApiState,comment)){
						userExtCountService.incr(cmtAuthorUid, Type.counter_user_comment_by_me);
					}else if(isDecrCommentCounter(oldApiState,comment)){
						userExtCountService.decr(cmtAuthorUid, Type.counter_user_comment_by_me);
					}
				}
			}
		} else {
			result = 0;
		}
		t3=System.currentTimeMillis();
		long srcStatusAuthorUid = comment.srcStatus.author.id;
		//更新被评论微博作者收到评论信息
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// Short-circuit order matters: when the commenter wrote the source status, no to-me
			// row is updated at all, matching the insert path that never wrote one.
			if (cmtAuthorUid != srcStatusAuthorUid
					&& commentShardDao.updateTimelineState(comment.id, comment.apiState, srcStatusAuthorUid, comment.created_at)) {
				int countInc = 0;
				int friInc = 0;
				// Whether the comment counted as from a friend is read from the stored timeline
				// row, so the friend sub-count is reversed the same way it was added; the
				// close-friend counter instead recomputes the type from current relations.
				boolean isFri = commentShardDao.isFromFriendCmt(srcStatusAuthorUid, comment.id, comment.created_at);
				// To-me counts follow entry into or exit from state 3 only. Example: old 1, new 3
				// gives +1; old 3, new 2 gives -1; old 1, new 2 gives neither.
				if(isIncrToMeCommentCounter(oldApiState,comment)){
					countInc = 1;
					friInc = isFri ? 1 : 0;
					//更新用户To me Counter
					if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()){
						userExtCountService.incr(srcStatusAuthorUid, Type.counter_user_comment_to_me);
						if(friInc == 1) {//更新用户to me by friend Counter
							userExtCountService.incr(srcStatusAuthorUid, Type.counter_user_comment_to_me_by_friends);
						}
					}
					//更新亲密好友counter
					CommentType cmtType = getCommentType(srcStatusAuthorUid, cmtAuthorUid, comment);
					if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
						counterService.incrCloseFriendCommentToMeCounter(srcStatusAuthorUid);
					}
				} else if(isDecrToMeCommentCounter(oldApiState,comment)){
					countInc = -1;
					friInc=isFri?-1:0;
					//更新用户To me Counter
					if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()){
						userExtCountService.decr(srcStatusAuthorUid, Type.counter_user_comment_to_me);
						if(friInc == -1) {//更新用户to me by friend Counter
							userExtCountService.decr(srcStatusAuthorUid, Type.counter_user_comment_to_me_by_friends);
						}
					}
					//更新亲密好友counter
					CommentType cmtType = getCommentType(srcStatusAuthorUid, cmtAuthorUid, comment);
					if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
						counterService.decrCloseFriendCommentToMeCounter(srcStatusAuthorUid);
					}
				}
				// Called even when both deltas stay 0, e.g. a change from 2 to 1.
				commentShardDao.updateTimelineToMeSI(srcStatusAuthorUid, comment.id, comment.created_at, countInc,friInc);
			}
		} else {
			result = 0;
		}
		t4=System.currentTimeMillis();
		//更新被回复评论作者收到回复信息
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			if (comment.replyComment!=null) {
				long replayCommentAuthorId=comment.replyComment.author.id;
				// Same exclusions as in saveCmtToMe, checked before the DAO call so excluded users
				// get no state update.
				if (replayCommentAuthorId != cmtAuthorUid
						&& replayCommentAuthorId != srcStatusAuthorUid
						&& commentShardDao.updateTimelineState(comment.id, comment.apiState, comment.replyComment.author.id, comment.created_at)) {
					int countInc = 0;
					int friInc = 0;
					// As for the status author, the stored friend flag of this recipient's row
					// decides the friend sub-count.
					boolean isFri = commentShardDao.isFromFriendCmt(comment.replyComment.author.id, comment.id, comment.created_at);
					if(isIncrToMeCommentCounter(oldApiState,comment)){
						countInc = 1;
						friInc = isFri ? 1 : 0;
						//更新用户To me Counter
						if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()){
							userExtCountService.incr(comment.replyComment.author.id, Type.counter_user_comment_to_me);
							if (friInc == 1) {// 更新用户to me by friend Counter
								userExtCountService.incr(comment.replyComment.author.id, Type.counter_user_comment_to_me_by_friends);
							}
						}
						//更新亲密好友counter
						CommentType cmtType = getCommentType(replayCommentAuthorId, cmtAuthorUid, comment);
						if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
							counterService.incrCloseFriendCommentToMeCounter(comment.replyComment.author.id);
						}
					}else if(isDecrToMeCommentCounter(oldApiState,comment)){
						countInc = -1;
						friInc = isFri ? -1 : 0;
						//更新用户To me Counter
						if(PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()){
							userExtCountService.decr(comment.replyComment.author.id, Type.counter_user_comment_to_me);
							if (friInc == -1) {// 更新用户to me by friend Counter
								userExtCountService.decr(comment.replyComment.author.id, Type.counter_user_comment_to_me_by_friends);
							}
						}
						//更新亲密好友counter
						CommentType cmtType = getCommentType(replayCommentAuthorId, cmtAuthorUid, comment);
						if(PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_CLOSEFRIEND_COUNTER_SERVICE.get() && cmtType == Comment.CommentType.to_me_by_closefriend){
							counterService.decrCloseFriendCommentToMeCounter(comment.replyComment.author.id);
						}
					}
					commentShardDao.updateTimelineToMeSI(comment.replyComment.author.id, comment.id, comment.created_at, countInc,friInc);
				}
			}
		} else {
			result = 0;
		}
		//更新评论微博Si表
		t5=System.currentTimeMillis();
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// The per-status count follows transitions into and out of state 1, unlike the to-me
			// counts, which follow state 3.
			if (commentShardDao.updateStatusCmtState(comment)){
				int countInc = 0;
				if (isIncrCommentCounter(oldApiState, comment)) {
					countInc = 1;
				} else if (isDecrCommentCounter(oldApiState, comment)) {
					countInc = -1;
				}
				// The SI row is updated even with a delta of 0; the external status counter is
				// moved only when the delta is non-zero.
				commentShardDao.updateStatusCmtSI(comment, countInc);
				if (countInc != 0) {
					updateCommentShowCounter(comment, countInc > 0);
				}
			}
		} else {
			result = 0;//index节点已经降级
		}
		//更新@我的评论数
		if (PullOnOffController.WRITE_FEATURE_REPOST_DB.get()) {
			// Mentions are reconciled on every state change, without comparing with the old state.
			updateCmtMentions(comment);
		} else {
			result = 0;//feature节点已经降级
		}
		t6=System.currentTimeMillis();
		long allTime = t6 - t1;
		if (t6-t1 > Constants.OP_DB_TIMEOUT) {
			ApiLogger.logForTest(new StringBuilder(256).append("update dm state, content=").append(t2 - t1).append(", by_me=").append(t3 - t2).append(", to_me=")
					.append(t4 - t3).append(", reply_me=").append(t5 - t4).append(", status_cmt=").append(t6 - t5).append(", all=").append(allTime));
		}
		StatLog.incProcessTime("time_update_cmt_state", 1, allTime);
		return result;
	}

	/** 是否应该增加评论计数 */
	private boolean isIncrCommentCounter(int oldApiState, Comment comment) {
		// Example: old 1 to new 3 or 2 is true; old 2 to new 3 is false.
		return 1 == oldApiState && 1 != comment.apiState;
	}

	/** 是否应该减少评论计数 */
	private boolean isDecrCommentCounter(int oldApiState, Comment comment) {
		// Example: old 3 to new 1 is true; old 1 to new 1 never reaches here because of the early
		// return.
		return 1 == comment.apiState && 1 != oldApiState;
	}
	/** 是否评论应该增加收信计数*/
	private boolean isIncrToMeCommentCounter(int oldApiState, Comment comment) {
		// True only when the new state is 3 and the old one was not.
		return 3 != oldApiState && 3 == comment.apiState;
	}

	/** 是否评论应该减少收信计数 */
	private boolean isDecrToMeCommentCounter(int oldApiState, Comment comment) {
		// True only when the old state was 3 and the new one is not.
		return 3 != comment.apiState && 3 == oldApiState;
	}

	/** 更新@我的评论信息 */
	private void updateCmtMentions(Comment comment) {
		if (comment.mentions == null || comment.mentions.size() == 0)
			return;
		if(3 != comment.apiState){
			for (long mentionUid : comment.mentions) {
				// A failing delete is not caught here and stops the loop, unlike the save loop
				// below, which logs and goes on.
				boolean delRs = commentShardDao.deleteCmtMentions(comment.id, mentionUid);
				if(delRs && PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {
					//更新@我的评论数
					userExtCountService.decr(mentionUid, Type.counter_user_comment_metions);
				}
			}
		} else if(3 == comment.apiState){
			for (long mentionUid : comment.mentions) {
				try {
					// The user's mention counter is incremented only when the DAO reports a save,
					// so the counter change follows whether the row changed.
					boolean addRs = commentShardDao.saveCmtMentions(comment.id, mentionUid);
					if(addRs && PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {
						//更新@我的评论数
						userExtCountService.incr(mentionUid, Type.counter_user_comment_metions);
					}
				} catch (Exception e) {
					ApiLogger.error(new StringBuilder(64).append("Error: when saveCmtMention in updateCommentState, mentionUid=").append(mentionUid).append(", mctId=").append(comment.id), e);
				}
			}
		}
	}

	/**
	 * Returns 1 when the timeline row for rUid was saved and -1 otherwise; the counter is
	 * incremented only on a successful save.
	 */
	@Override
	public int insertCommonCmt(long cmtId, long statusId, long sUid, long rUid) {
		long t1 = System.currentTimeMillis();// 开始时间
		long t2 = 0;// db处理完时间
		long t3 = 0;// count处理完，结束时间
		int result = 1;
		// 保存关系链评论timeline
		boolean saveDbResult = commentShardDao.saveCommonCmtTimeline(cmtId, statusId, sUid, rUid);
		t2 = System.currentTimeMillis();
		// 设置CommonCmtCount
		if (saveDbResult && PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get()) {
			counterService.incrCommonCmtToMeCounter(rUid);
		}
		t3 = System.currentTimeMillis();
		long allTime = t3 - t1;
		if (allTime > Constants.OP_DB_TIMEOUT) {
			ApiLogger.logForTest(new StringBuilder(64).append("insert commonCmt, db=").append(t2 - t1).append(", count=").append(t3 - t2).append(", all=").append(allTime));
		}
		StatLog.incProcessTime("time_add_commonCmt", 1, allTime);
		if (!saveDbResult) {
			result = -1;
		}
		return result;
	}

	/**
	 * Mirrors insertCommonCmt: 1 when the row was deleted, -1 otherwise, and the counter is
	 * decremented only after a successful delete.
	 */
	@Override
	public int deleteCommonCmt(long rUid, long cmtId) {
		long t1 = System.currentTimeMillis();// 开始时间
		long t2 = 0;// db处理完时间
		long t3 = 0;// count处理完，结束时间
		int result = 1;
		// 删除关系链评论timeline
		boolean deleteResult = commentShardDao.deleteCommonCmtTimeline(rUid, cmtId);
		t2 = System.currentTimeMillis();
		// 设置CommonCmtCount
		if (deleteResult && PullOnOffController.USE_CLOSEFRIEND_COUNTER_SERVICE.get()) {
			counterService.decrCommonCmtToMeCounter(rUid);
		}
		t3 = System.currentTimeMillis();
		long allTime = t3 - t1;
		if (allTime > Constants.OP_DB_TIMEOUT) {
			ApiLogger.logForTest(new StringBuilder(64).append("delete commonCmt, db=").append(t2 - t1).append(", count=").append(t3 - t2).append(", all=").append(allTime));
		}
		StatLog.incProcessTime("time_delete_commonCmt", 1, allTime);
		if (!deleteResult) {
			result = -1;
		}
		return result;
	}

	/**
	 * Reads the protobuf content from the inherited content storage proxy; ids below 1 return null
	 * without a lookup.
	 */
	@Override
	public Comment getComment(long id) {
		if (id < 1)
			return null;
		String key = StorageAble.getCacheKey(id, Type.content_id_comment_pb);
		return CommentPBUtil.parseFromPB(commentContentStorageProxy.get(key));
	}

	@Override
	public Map<Long, Comment> getComments(long[] ids) {
		// The ids array must not be null; each id maps to one cache key at the same index, so
		// results can be matched by position.
		int len = ids.length;
		String[] keys = new String[len];
		for (int i = 0; i < len; i++) {
			keys[i] = StorageAble.getCacheKey(ids[i], Type.content_id_comment_pb);
		}
		Map<String, byte[]> values = commentContentStorageProxy.getMulti(keys);
		Map<Long, Comment> map = new HashMap<Long, Comment>();
		for (int i = 0; i < len; i++) {
			// Keys with no value, or values that parse to null, are left out, so the map can hold
			// fewer entries than ids.
			byte[] v = values.get(keys[i]);
			Comment comment = CommentPBUtil.parseFromPB(v);
			if (comment != null) {
				// Keyed by the parsed comment's own id; duplicate ids in the request collapse into
				// one entry.
				map.put(comment.id, comment);
			}
		}
		return map;
	}

	/**
	 * Sums the count across all monthly SI rows; the -1 argument is passed to the DAO for every
	 * month lookup.
	 */
	@Override
	public int getUserCmtsCount(long uid, CommentType cmtType) {
		int cmtCount = 0;
		if (CommentType.by_me == cmtType) {
			List<MonthTableWithSelfSI> sis = commentShardDao.getTimelineByMeSI(uid, -1);
			if (sis != null && sis.size() > 0) {
				for (MonthTableWithSelfSI si : sis) {
					cmtCount += si.getCount(); // 累加总数
				}
			}
		} else {
			// Each to-me type reads a different part of the same monthly rows; an empty or null
			// list returns 0 for any type.
			List<MonthTableCmtToMeSI> sis = commentShardDao.getTimelineToMeSI(uid, -1);
			if (sis != null && sis.size() > 0) {
				for ( MonthTableCmtToMeSI si : sis) {
					if(CommentType.to_me_all == cmtType){
						cmtCount += si.getCount(); // 累加总数
					}else if(CommentType.to_me_by_friend == cmtType){
						cmtCount += si.getCountByFriend();
					}else if(CommentType.to_me_by_stranger == cmtType){
						// Example: a month with count 10 and countByFriend 4 adds 6 stranger
						// comments.
						cmtCount += si.getCount()-si.getCountByFriend();
					}else{
						// A type outside to_me_all, to_me_by_friend and to_me_by_stranger (such as
						// to_me_by_closefriend) throws, but only when at least one SI row exists.
						ApiLogger.error(new StringBuilder(32).append("Unknow cmtType:").append(cmtType).append(", uid=").append(uid));
						throw new IllegalArgumentException(new StringBuilder(32).append("Unknow cmtType:").append(cmtType).toString());
					}
				}
			}
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(64).append("Load cmtsCount, cmtType:").append(cmtType).append(", uid=").append(uid));
		}
		return cmtCount;
	}

	@Override
	public int getUserCmtMentionsCount(long uid) {
		int mentionCount = commentShardDao.getCmtMentionsCount(uid);
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(48).append("Load cmtMentionCount, uid=").append(uid));
		}
		return mentionCount;

	}

	@Override
	public int getCmtCountFromDb(long statusId) {
		// Adds up the monthly per-status SI rows; negative month counts are treated as 0.
		List<MonthTableSI> sis = commentShardDao.getStatusCmtSI(statusId, -1);
		int count = 0;
		if (sis != null && sis.size() > 0) {
			for (MonthTableSI si : sis) {
				// Example: months of 5, -2 and 3 give 8, not 6.
				count += (si.getCount() >= 0) ? si.getCount() : 0;
			}
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(64).append("Load comment count , uid=").append(statusId).append(", c=").append(count));
		}
		return count;
	}

	/**
	 * Refreshes state, apiState and mentions in place from the raw DB row; when no row is found
	 * the comment is left unchanged.
	 */
	@Override
	public void loadCommentStateAndMentions(Comment comment) {
		Comment rawCmtFrmDb = commentShardDao.getRawComment(comment.id);
		if (rawCmtFrmDb != null) {
			comment.state = rawCmtFrmDb.state;
			comment.apiState = rawCmtFrmDb.apiState;
			comment.mentions = rawCmtFrmDb.mentions;
		}
	}

	@Override
	public Comment getDeletedCommentFrmDB(long id) {
		// Loads the raw row with the DAO's extra boolean flag set, then lets ContentDBStorage
		// attach the remaining data.
		Comment rawComment = commentShardDao.getRawComment(id, true);
		Comment cmt = contentDBStorage.loadCommentAttach(rawComment);
		return cmt;
	}

	@Override
	public List<Long> getTailCommentIdsOfStatus(long statusId, long sinceId, long maxId, int offset, int count, boolean isAsc) {
		return vectorDBHelper.getTailStatusCommentIds(statusId, sinceId, maxId, offset, count, isAsc);
	}

	@Override
	public List<Long> getTailCommenInIds(long uid, long sinceId, long maxId, int offset, int count, CommentType cmtType) {
		return vectorDBHelper.getTailCommentInAscIds(uid, sinceId, maxId, offset, count, cmtType);
	}

	@Override
	public List<Long> getTailCommenOutIds(long uid, long sinceId, long maxId, int offset, int count, boolean showSelf) {
		return vectorDBHelper.getTailCommentOutIdsAsc(uid, sinceId, maxId, offset, count, showSelf);
	}

	@Override
	public List<Long> getTailCommentTimeline(long uid, long sinceId, long maxId, int offset, int count) {
		return vectorDBHelper.getTailCmtTimelineIdsAsc(uid, sinceId, maxId, offset, count);
	}

	/**
	 * Returns the actual items of the mention vector, or null when the DAO returns no vector.
	 */
	@Override
	public long[] getTailCommentMention(long uid, long sinceId, long maxId, int offset, int count) {
		VectorItem vi = commentShardDao.getCmtMentions(uid, sinceId, maxId, offset, count);
		return vi != null ? vi.getActualItems() : null;
	}

	@Override
	public String getApproachMidById(long id, boolean isAsc) {
		return commentShardDao.getApproachMidById(id, isAsc);
	}

	@Override
	public Map<String, Long> getUidsByCommentIds(String[] cids) {
		return commentShardDao.getUidsByCommentIds(cids);
	}

	public void setCommentShardDao(CommentShardDao commentShardDao) {
		this.commentShardDao = commentShardDao;
	}

	public void setContentDBStorage(ContentDBStorage contentDBStorage) {
		this.contentDBStorage = contentDBStorage;
	}

	public void setVectorDBHelper(VectorDBHelper vectorDBHelper) {
		this.vectorDBHelper = vectorDBHelper;
	}

	public void setFriendService(FriendService friendService) {
		this.friendService = friendService;
	}

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}

	public CommentShardDao getCommentShardDao() {
		return commentShardDao;
	}

	public VectorDBHelper getVectorDBHelper() {
		return vectorDBHelper;
	}

	public FriendService getFriendService() {
		return friendService;
	}

	public CounterService getCounterService() {
		return counterService;
	}

	public UserExtCountService getUserExtCountService() {
		return userExtCountService;
	}

	public void setUserExtCountService(UserExtCountService userExtCountService) {
		this.userExtCountService = userExtCountService;
	}

	public StatusCountService getStatusCountService() {
		return statusCountService;
	}

	public void setStatusCountService(StatusCountService statusCountService) {
		this.statusCountService = statusCountService;
	}

	/**
	 * Setter for the field the annotation already injects by name.
	 */
	public void setStrongTiesService(StrongTiesService strongTieService) {
		this.strongTiesService = strongTieService;
	}
	/**
	 * Fills the two ids the counters use when they are below 1: the owner from the author, the
	 * source status id from srcStatus.
	 */
	private void setIdForCounter(Comment comment) {
		if (comment.uid_db < 1) {
			comment.uid_db = comment.author.id;
		}
		if (comment.src_status_id_db < 1) {
			if (null == comment.srcStatus) {
				ApiLogger.error("comment srcStatus is null, id:" + comment.id
						+ " mid:" + comment.mid + " uid:"+ comment.uid_db);
			}
			// Requires srcStatus to be set whenever src_status_id_db is below 1.
			comment.src_status_id_db = comment.srcStatus.id;
		}
	}

	@Override
	public List<IdFlag> getTailCommonCmtIds(long uid, long sinceId, long maxId, int offset, int count) {
		return vectorDBHelper.getTailCommonCmtIds(uid, sinceId, maxId, offset, count);
	}

	/** 获取微博下id小于curCid的所有评论的uid */
	@Override
	public Set<Long> getStatusAllCmtUids(long statusId, long curCid) {
		Set<Long> uids = new HashSet<Long>();
		String statusCmtKey = StorageAble.getCacheKey(statusId, Type.vector_status_comments);
		// Read from the vector cache without storing a fetched value back; a missing vector
		// returns an empty set.
		VectorItem scVector = vector3StorageProxy.getNotSetBack(statusCmtKey);
		if (null == scVector)
			return uids;
		long[] ids = scVector.getActualItems();
		if (scVector.getLen() == 0)
			return uids;
		int index = 0;
		// 统计小于curCid的评论id个数
		for (long id : ids) {
			if (id >= curCid)
				break;
			index++;
		}
		// When at least one leading id is below curCid, the tail read starts after those ids;
		// otherwise it starts after the whole cached vector.
		int offset = ids.length;
		if (index > 0) {
			long[] tempIds = new long[index];
			System.arraycopy(ids, 0, tempIds, 0, index);
			fetchCommentUids(tempIds, uids);
			offset = tempIds.length;
		}
		// The tail store is read only when the cached vector is at least MAX_RETURN_COUNT long.
		if (scVector.getLen() >= Constants.MAX_RETURN_COUNT) {
			fetchTailUids(statusId, uids, offset, curCid);
		}
		return uids;
	}

	/**
	 * Pages through the tail store in pages of MAX_RETURN_COUNT ids, advancing offset by the page
	 * size, until a page comes back short or empty or offset reaches MAX_TAIL_RETURN_COUNT.
	 */
	private void fetchTailUids(long statusId, Set<Long> uids, int offset, long maxId) {
		List<Long> ids;
		do {
			// maxId bounds each page to ids before the current comment, with no lower bound.
			ids = getTailCommentIdsOfStatus(statusId, 0, maxId, offset, Constants.MAX_RETURN_COUNT, false);
			if (ids.isEmpty())
				break;
			fetchCommentUids(ArrayUtil.toLongArr(ids), uids);
			offset += ids.size();
		} while (ids.size() >= Constants.MAX_RETURN_COUNT && offset < Constants.MAX_TAIL_RETURN_COUNT);
	}

	/**
	 * Loads the comments in one multi-get and adds each owner uid; the set drops duplicates, and
	 * ids that fail to load add nothing.
	 */
	private void fetchCommentUids(long[] ids, Set<Long> uids) {
		Map<Long, Comment> map = getComments(ids);
		for (Comment comment : map.values()) {
			uids.add(comment.uid_db);
		}
	}
}
