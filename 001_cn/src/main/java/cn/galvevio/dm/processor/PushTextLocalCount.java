package cn.galvevio.dm.processor;

import cn.galvevio.dm.model.DirectMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushTextLocalCount {
	public long  lastPushTime = 0L;
	public String  pushText;
	public DirectMessage dm;
	public Set<Long> pushUids;
	/**
	 * 是否处于推送的处理过程中
	 */
	public boolean push;
	
	public PushTextLocalCount() {
		super();
		lastPushTime = System.currentTimeMillis();
		pushUids = new HashSet<Long>();
		push = false;
	}
	
	/**
	 * 从pushUids列表中去重保存UID
	 * @param uid
	 */
	public void add(long uid) {
		pushUids.add(uid);
	}
	/**
	 * 
	 * 清空pushUids列表里的所有uid并重新记录push的最新时间
	 */
	public void clear(){
		lastPushTime = System.currentTimeMillis();
	 	pushUids.clear();
	 	push = false;
	}
	
	/**
	 * 返回PushUids的列表
	 * @return
	 */
	public List<Long> getUids(){
		List<Long> uids = new ArrayList<Long>();
		for (Long uid : pushUids) {
			uids.add(uid);
		}
		return uids;
	}
	
	/**
	 * 将传进来的push(boolean)赋值，并单独保存推送文本和私信，方便处理
	 * @param push
	 * @param pushText
	 * @param dm
	 */
	public void setPush(boolean push , String pushText,DirectMessage dm){
		this.push = push;
		this.pushText = pushText;
		this.dm = dm;
	}
	
	/**
	 * 查询是否需要继续处理
	 * @return boolean
	 */
	public boolean goOnPush(){
		return push;
	}
	
	/**
	 * 判断是否需要push的逻辑控制
	 * @param textLength 文本的长度
	 * @return boolean
	 */
	public boolean needToPush(int textLength){
		if(System.currentTimeMillis() - lastPushTime > 4500){
			return true;
		}else if(pushUids.size() >= (1648 - textLength) / (11)){
			return true;
		}else{
			return false;
		}
	}
	
}
