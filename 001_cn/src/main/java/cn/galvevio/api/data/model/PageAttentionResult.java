package cn.galvevio.api.data.model;

import cn.galvevio.api.data.Constants;

/**
 * A page of a user's page (object) attentions: besides the ids, add times and cursor of an
 * AttentionResult, the object type of each id, index-aligned with the ids.
 */
public class PageAttentionResult<T> extends AttentionResult<T> {

	private static final long serialVersionUID = 5016813815096862437L;

	/**
	 * Shared empty result; like the one of AttentionResult its total cannot be changed.
	 */
	public static PageAttentionResult<long[]> DEFAULT_ATTENTION_IDS_RESULT = new PageAttentionResult<long[]>(
			new long[0], Constants.CURSOR_NO_RECORD) {
		private static final long serialVersionUID = -3305861233785290457L;

		// Does nothing, so a caller setting the total on the shared instance cannot change it for
		// everyone else.
		@Override
		public void setTotalNumber(int totalNumber) {
		}
	};

	/**
	 * Holds one entry per id at the same index, and stays null until set.
	 */
	private int[] types;

	public PageAttentionResult() {
	}

	public PageAttentionResult(T attentions, int nextCursor) {
		super(attentions, nextCursor);
	}

	public int[] getTypes() {
		return types;
	}

	public void setTypes(int[] types) {
		this.types = types;
	}
}
