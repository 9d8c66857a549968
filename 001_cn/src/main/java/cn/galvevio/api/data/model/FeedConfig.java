package cn.galvevio.api.data.model;

/**
 * One feed strategy setting of the feedconfig table, a value stored under a type and a name.
 */
public class FeedConfig {

	private String type;

	private String name;

	private String value;

	public FeedConfig(String type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	/**
	 * Arguments of the save statement, in the order type, name, value.
	 */
	public Object[] toSqlArgsArray() {
		// The order must match the placeholders of the save statement; reordering it would swap
		// columns without any error.
		return new Object[] { type, name, value };
	}
}
