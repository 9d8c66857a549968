package cn.galvevio.api.data;

/**
 * Attitude kinds, each with a numeric type code from 1 to 5.
 */
public enum AttitudeCounterType {

	smile(1), // 开心
	naughty(2), // 淘气
	surprise(3), // 惊讶
	sad(4), // 悲伤
	heart(5); // 心

	AttitudeCounterType(int mask) {
		this.type = mask;
	}

	public int getType() {
		return type;
	}

	/**
	 * The setter changes the shared enum constant for every user of this code.
	 */
	public void setType(int mask) {
		this.type = mask;
	}

	private int type;
}
