package cn.galvevio.api.data.model;

/**
 * Flags of positive (actively pushed) recommendations in the feed.
 */
public final class PositiveRecomFlag {

	private PositiveRecomFlag() {
	}

	/**
	 * What a positive recommendation recommended; the value is the read type kept with each read
	 * record.
	 */
	public static enum PositiveRecomType {
		/**
		 * These values are stored with read records, so renumbering them breaks stored data.
		 */
		status(1), user(2), object(3);

		private final int value;

		private PositiveRecomType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any value other than 1, 2 or 3 is invalid.
		 */
		public static boolean isValidType(int value) {
			for (PositiveRecomType type : values()) {
				if (type.value == value) {
					return true;
				}
			}
			return false;
		}
	}
}
