package cn.galvevio.dm.model;

public enum SignalScope {
	SINGLE(0), //群信号只在单人会话内展示
	GROUP(1), //群信号只在群组会话内展示
	SINGLE_AND_GROUP(2), //群信号在单人会话和群组会话内都展示
	OTHER(10);
	
	private final int value;
	SignalScope(int value) {
		this.value = value;
	}
	public int get(){
		return value;
	}
	
	public static SignalScope valueOf(int value){
		for(SignalScope type : SignalScope.values()){
			if(value==type.value)
				return type;
		}
		return SignalScope.OTHER;
	}
}
