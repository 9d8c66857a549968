/*
 * Each constant carries an int code, and its isVisible is true only when the setting's visible
 * field equals that code.
 */
package cn.galvevio.api.user.model;

public enum UserActivityVisibility {

	PUBLIC(0){
		public boolean isVisible(UserActivityPrivacy uap){
			return uap.getVisible() == value;
		}
	},
	PRIVATE(1){
		public boolean isVisible(UserActivityPrivacy uap){
			return uap.getVisible() == value;
		}
	},
	CLOSEFRIENDS(2){
		public boolean isVisible(UserActivityPrivacy uap){
			return uap.getVisible() == value;
		}
		
	},
	GROUPS(3){
		public boolean isVisible(UserActivityPrivacy uap){
			return uap.getVisible() == value;
		}
	};
	
	/**
	 * Compared directly against UserActivityPrivacy.getVisible().
	 */
	int value;
	
	UserActivityVisibility(int value){
		this.value = value;
	}
	
	public abstract boolean isVisible(UserActivityPrivacy uap);
}
