package cn.galvevio.api.data.model;

/**
 * A key/value row of the message bus table shared between IDCs.
 */
public class IdcMessageBus {

	/**
	 * There is no constructor, so key and value stay null until set.
	 */
	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
