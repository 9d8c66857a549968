package cn.galvevio.api.commons.util;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 生成平台64位id，布局见UuidHelper：seconds since UuidHelper.START_SECONDS from bit 22, the idc
 * in bits 18-21 and a sequence in bits 0-17, so ids grow with time and UuidHelper reads the time
 * back from them.
 * <p>
 * The idc comes from the setting uuid.idc (0 to 15, default 0); every process that issues ids at
 * the same time needs its own value.
 */
public class UuidFactory {

	private static final String IDC_KEY = "uuid.idc";
	private static final int IDC_SHIFT = 18;
	private static final long MAX_IDC = 0xFL;
	/**
	 * 2^18 - 1 = 262143, the largest value the 18 sequence bits hold.
	 */
	private static final long MAX_SEQUENCE = (1L << IDC_SHIFT) - 1;

	private final long idc;

	private long lastSecond = -1L;
	private long sequence;

	public UuidFactory() {
		long value = NumberUtils.toLong(GlobalConfig.getProperty(IDC_KEY), 0L);
		// An idc above 15 would spill into the time bits: 16 shifted by 18 sets bit 22.
		if (value < 0 || value > MAX_IDC) {
			ApiLogger.warn("UuidFactory: " + IDC_KEY + "=" + value + " is out of 0.." + MAX_IDC + ", 0 used");
			value = 0L;
		}
		this.idc = value;
	}

	/**
	 * Ids of one factory are strictly increasing. When the clock goes back the last second keeps
	 * being used; once its 262144 sequence numbers are spent IdCreateFalseException is thrown.
	 */
	public synchronized long nextId() {
		long second = System.currentTimeMillis() / 1000L;
		// A clock that went back gives second <= lastSecond, so the old second stays in the id and
		// ids keep increasing.
		if (second > lastSecond) {
			lastSecond = second;
			sequence = 0L;
		} else if (sequence < MAX_SEQUENCE) {
			sequence++;
		} else {
			throw new IdCreateFalseException("uuid sequence exhausted for second " + lastSecond + ", idc=" + idc
					+ ", clock=" + second);
		}
		// One second after START_SECONDS with idc 2 and sequence 5: (1 << 22) | (2 << 18) | 5 =
		// 4718597.
		return ((lastSecond - UuidHelper.START_SECONDS) << UuidHelper.TIME_SHIFT) | (idc << IDC_SHIFT) | sequence;
	}
}
