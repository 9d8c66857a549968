/*
 * Contract to read, initialise and set a per-user state among three values.
 */
package cn.galvevio.api.data;

public interface Push360Pulgin {
	enum STATE{
		init,
		recommended,
		non_exist,
	}
	
	STATE checkUserState(long userID);
	
	STATE checkAndInitUserState(long userID);
	
	void changeUserState(long userID, STATE state);
}
