package cn.galvevio.dm.model;

public enum MsgStatus {
	unread((byte)0),	read((byte)1);
	
	private final byte value;
	MsgStatus(byte value) {
		this.value = value;
	}
	public byte get(){
		return value;
	}
	
	public static MsgStatus valueOf(byte value){
		for(MsgStatus type : MsgStatus.values()){
			if(value==type.value)
				return type;
		}
		return MsgStatus.unread;
	}

}
