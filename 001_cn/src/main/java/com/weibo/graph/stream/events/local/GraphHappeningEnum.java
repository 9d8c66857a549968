/*
 * Enumerates the kinds of change an event can describe, each with an int code and a lowercase
 * descriptive name; valueOf and valueOfDescriptiveName map either form back to a constant. INSERT,
 * DELETE and UPDATE each report exactly one of insertion, deletion or modification. NOOP,
 * SCRUTINIZE and MANIPULATE report none of these and mark themselves user-defined instead. Each
 * constant supplies its own overrides in a constant body.
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.Happening;
import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

public enum GraphHappeningEnum implements Happening {
	NOOP(0) {
		
		@Override
		public String descriptiveName() {
			return NOOP_DESCRIPTIVE_NAME;
		}

		@Override
		public boolean isInsertion() {
			return false;
		}

		@Override
		public boolean isModification() {
			return false;
		}

		@Override
		public boolean isDeletion() {
			return false;
		}

		@Override
		public boolean isUserDefined() {
			return true;
		}
		
	},
	INSERT(1) {
		@Override
		public String descriptiveName() {
			return INSERT_DESCRIPTIVE_NAME;
		}

		@Override
		public boolean isInsertion() {
			return true;
		}

		@Override
		public boolean isModification() {
			return false;
		}

		@Override
		public boolean isDeletion() {
			return false;
		}

		@Override
		public boolean isUserDefined() {
			return false;
		}
		
	},
	DELETE(2) {
		
		@Override
		public String descriptiveName() {
			return DELETE_DESCRIPTIVE_NAME;
		}

		@Override
		public boolean isInsertion() {
			return false;
		}

		@Override
		public boolean isModification() {
			return false;
		}

		@Override
		public boolean isDeletion() {
			return true;
		}

		@Override
		public boolean isUserDefined() {
			return false;
		}

	},
	UPDATE(3) {

		@Override
		public String descriptiveName() {
			return UPDATE_DESCRIPTIVE_NAME;
		}

		@Override
		public boolean isInsertion() {
			return false;
		}

		@Override
		public boolean isModification() {
			return true;
		}

		@Override
		public boolean isDeletion() {
			return false;
		}

		@Override
		public boolean isUserDefined() {
			return false;
		}

	},
	SCRUTINIZE(4) {
		
		@Override
		public String descriptiveName() {
			return SCRUTINIZE_DESCRIPTIVE_NAME;
		}

		@Override
		public boolean isInsertion() {
			return false;
		}

		@Override
		public boolean isModification() {
			return false;
		}

		@Override
		public boolean isDeletion() {
			return false;
		}

		@Override
		public boolean isUserDefined() {
			return true;
		}

	},
	MANIPULATE(5) {
		
		@Override
		public String descriptiveName() {
			return MANIPULATE_DESCRIPTIVE_NAME;
		}

		@Override
		public boolean isInsertion() {
			return false;
		}

		@Override
		public boolean isModification() {
			return false;
		}

		@Override
		public boolean isDeletion() {
			return false;
		}

		@Override
		public boolean isUserDefined() {
			return true;
		}

	};
	
	/**
	 * These names are used both by descriptiveName() and by valueOfDescriptiveName(), so changing
	 * one here changes both the name each constant reports and the name that lookup accepts.
	 */
	private static final String NOOP_DESCRIPTIVE_NAME = "noop";
	private static final String INSERT_DESCRIPTIVE_NAME = "insert";
	private static final String DELETE_DESCRIPTIVE_NAME = "delete";
	private static final String UPDATE_DESCRIPTIVE_NAME = "update";
	private static final String SCRUTINIZE_DESCRIPTIVE_NAME = "scrutinize";
	private static final String MANIPULATE_DESCRIPTIVE_NAME = "manipulate";
	
	private final int value;
	
	private GraphHappeningEnum(int value) {
		this.value = value;
	}
	
	/**
	 * Final, so no constant body can override the code.
	 */
	public final int value() {
		return value;
	}
	
	/**
	 * Codes 0 to 5 follow declaration order; any other code returns null.
	 */
	public static GraphHappeningEnum valueOf(int value) {
		switch (value) {
		case 0:
			return NOOP;
		case 1:
			return INSERT;
		case 2:
			return DELETE;
		case 3:
			return UPDATE;
		case 4:
			return SCRUTINIZE;
		case 5:
			return MANIPULATE;
		default:
			return null;
		}
	}
	
	/**
	 * Null is rejected up front. Matching is exact and case-sensitive, so "insert" returns INSERT
	 * while "Insert" falls through to null.
	 */
	public static GraphHappeningEnum valueOfDescriptiveName(String descriptiveName) {
		String innerName = GenericUtil.checkNotNull(
				descriptiveName, "descriptiveName must not be null");
		
		if (NOOP_DESCRIPTIVE_NAME.equals(innerName)) 
			return NOOP;
		if (INSERT_DESCRIPTIVE_NAME.equals(innerName))
			return INSERT;
		if (DELETE_DESCRIPTIVE_NAME.equals(innerName))
			return DELETE;
		if (UPDATE_DESCRIPTIVE_NAME.equals(innerName))
			return UPDATE;
		if (SCRUTINIZE_DESCRIPTIVE_NAME.equals(innerName))
			return SCRUTINIZE;
		if (MANIPULATE_DESCRIPTIVE_NAME.equals(innerName))
			return MANIPULATE;
		return null;
	}
	
	/**
	 * Shows both the constant name and its numeric code.
	 */
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("happening", super.toString())
				.add("value", value).toString();
	}
	
	/**
	 * Each constant implements this, and the string it returns is the one valueOfDescriptiveName
	 * accepts for that constant.
	 */
	public abstract String descriptiveName();

}
