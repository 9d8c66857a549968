package cn.galvevio.dm.model;

public enum SysMsgPushType {

	PUSH_BOTH(0), //两个人都推送
	PUSH_OWNER(1), //只推送给owneruid
	PUSH_OTHER(2);//只推送给otheruid
	
	private final int value;
	SysMsgPushType(int value) {
		this.value = value;
	}
	public int get(){
		return value;
	}
}
