/*
 * Constants for lists: states, modes, text limits, count caps and push-search codes. It also has
 * three predicates that each test a mode against one constant.
 */
package cn.galvevio.api.data;

public class ListConsts {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_DELETED = 1;
	/**
	 * -1 is the "any" value for state and for mode alike, separate from the real values 0 and 1.
	 */
	public static final int STATE_ALL = -1;
	public static final int MODE_SYSTEM = 0;
	public static final int MODE_PUBLIC = 1;
	public static final int MODE_ALL = -1;

	public static final String PROFILE_IMAGE_50 = "wap50_pic";

	public static final String MODE_SYSTEM_STR = "system";
	public static final String MODE_PUBLIC_STR = "public";
	public static final String MODE_PRIVATE_STR = "private";

	public static final int LIST_PER_PAGE = 20;
	public static final int MAX_NAME_LEN = 16;
	public static final int MAX_DESCRIPTION_LEN = 70;
	public static final int MAX_TAGS_COUNT = 10;
	public static final int MAX_TAGS_LEN = 7;
	public static final int MAX_USER_LIST_COUNT = 20;

    public static final int MAX_SYSTEM_LIST_COUNT = 2000;
    public static final int MAX_PUBLIC_LIST_COUNT = 4000;


    /**
     * One-letter operation codes for add, update and delete, plus two codes that pick which count
     * changed.
     */
    public static class PushSearch{
		public static final String ADD = "A";
        public static final String UPDATE = "U";
        public static final String DELETE = "D";

        public static final String MEMBER_COUNT = "1";
        public static final String SUBSCRIBER_COUNT = "2";

    }

	public static final int maxListObjectCreateIpLimit = 4000;
	public static final int maxListObjectCreateWLLimit = 4000;
	
	/**
	 * True only for MODE_SYSTEM (0); every other int, including -1, gives false.
	 */
	public static boolean isSystemMode(int mode) {
		switch (mode) {
			case MODE_SYSTEM : {
				return true;
			}
			default : {
				return false;
			}
		}
	}
	
	/**
	 * True only for MODE_PUBLIC (1).
	 */
	public static boolean isPublicMode(int mode) {
		switch (mode) {
			case MODE_PUBLIC : {
				return true;
			}
			default : {
				return false;
			}
		}
	}
	
	/**
	 * True only for the MODE_ALL value -1, not for 0 or 1.
	 */
	public static boolean isAllMode(int mode) { 
		switch (mode) {
			case MODE_ALL : {
				return true;
			}
			default : {
				return false;
			}
		}
	}
}
