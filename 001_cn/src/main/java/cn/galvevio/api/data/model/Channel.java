/*
 * Immutable description of one database channel: an id, split and hash indicators, and the
 * JdbcTemplate that reaches it. The constructor rejects a null template and negative indicators.
 * Each indicator is formatted lazily as a hex string of at least two digits and cached in a
 * volatile field; a race only means the same string is computed twice. equals and hashCode cover
 * the id, both indicators and the template.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

public class Channel {
	public final long id;
	
	public final int splitIndicator;
	
	public final int hashIndicator;
	
	public final JdbcTemplate channel;
	
	private volatile String splitStr;
	private volatile String hashStr;

	/**
	 * Creates a channel.
	 *
	 * @param id              the channel's id.
	 * @param splitIndicator  the split indicator for this channel.
	 * @param hashIndicator   the hash indicator for this channel.
	 * @param channel       the connection pool for this channel.
	 * @throws NullPointerException     channel is null
	 * @throws IllegalArgumentException splitIndicator is less than 0; hashIndicator is less than 0。
	 */
	public Channel(long id, int splitIndicator, int hashIndicator, JdbcTemplate channel) throws NullPointerException, IllegalArgumentException {
		if (null == channel) {
			throw new NullPointerException("channel must not be null");
		}

		if (splitIndicator < 0) {
			throw new IllegalArgumentException("splitIndicator must not be less than 0");
		}

		if (hashIndicator < 0) {
			throw new IllegalArgumentException("hashIndicator must not be less than 0");
		}

		this.id = id;
		this.splitIndicator = splitIndicator;
		this.hashIndicator = hashIndicator;
		this.channel = channel;
	}

	/**
	 * Computed on first call and cached: splitIndicator 10 gives "0a", 255 gives "ff" and 256
	 * gives "100".
	 */
	public String getHexSplit() {
		String result = this.splitStr;

		if (null == this.splitStr) {
			this.splitStr = result = this.computeHashStrValue(this.splitIndicator);
		}

		return result;
	}

	public String getHexHash() {
		String result = this.hashStr;

		if (null == result) {
			this.hashStr = result = this.computeHashStrValue(this.hashIndicator);
		}

		return result;
	}

	/**
	 * Only a single hex digit gets a leading zero, and longer values are kept whole, so 4096 gives
	 * "1000"; the constructor has already rejected negative values.
	 */
	protected String computeHashStrValue(int value) {
		StringBuilder result = new StringBuilder(2);
		String  hex    = Long.toHexString(value);
		if (hex.length() == 1) {
			result.append(0);
		}
		result.append(hex);
		return result.toString();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof Channel)) {
			return false;
		}
		Channel target = (Channel) object;
		// Equality also depends on JdbcTemplate.equals, since channel is compared with equals
		// rather than by reference.
		return target.id == this.id
				&& target.hashIndicator == this.hashIndicator
				&& target.splitIndicator == this.splitIndicator
				&& target.channel.equals(this.channel);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (int) (this.id ^ (this.id >>> 32));
		result = 31 * result + this.splitIndicator;
		result = 31 * result + this.hashIndicator;
		result = 31 * result + this.channel.hashCode();
		return result;
	}

	public String toString() {
		StringBuilder string = new StringBuilder();
		string.append(this.getClass().getSimpleName()).append("=").append("[");
		string.append("id = ").append(this.id).append(", ");
		string.append("splitIndicator = ").append(this.splitIndicator).append(", ");
		string.append("hashIndicator = ").append(this.hashIndicator).append(", ");
		string.append("channel = ").append(this.channel);
		string.append("]");
		return string.toString();
	}
}
