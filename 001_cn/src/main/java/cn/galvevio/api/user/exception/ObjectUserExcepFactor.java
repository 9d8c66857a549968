/*
 * Defines the fixed errors for object-user operations as shared constants. Each returns HTTP 400
 * with an English and a Chinese message, and all are built through the one protected constructor.
 */
package cn.galvevio.api.user.exception;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

public class ObjectUserExcepFactor extends ExcepFactor {

	private static final long serialVersionUID = 4838433429218508760L;
	public static final ObjectUserExcepFactor E_OBJECTUSER_NOTEXIST = new ObjectUserExcepFactor(HttpStatus.BAD_REQUEST, 1,
			"the objectuser does not exists", "node_id 不正确!");
	public static final ObjectUserExcepFactor E_NOTMANAGER_OF_OBJECTUSER = new ObjectUserExcepFactor(HttpStatus.BAD_REQUEST, 2,
			"The user is not owner and manager of the objectuser.", "当前用户不是该对象的所有者和管理者.");
	public static final ObjectUserExcepFactor E_NOTCORRECT_OF_OWNERUID = new ObjectUserExcepFactor(HttpStatus.BAD_REQUEST, 3,
			"The owneruid or manageruid is nonexistent.", "输入的所有者的id不存在.");
	
	public static final ObjectUserExcepFactor E_REMARKNAME_INVALID_LIMIT = new ObjectUserExcepFactor(HttpStatus.BAD_REQUEST, 4,
			"this remarkname is invalid!", "此备注名称不合法");
	
	protected ObjectUserExcepFactor(final HttpStatus httpStatusCode, final int errorCodeV4,
			final String errorMsg, final String errorMsgCn) {
		// Every constant here passes the same leading value 12 to ExcepFactor. The constants
		// differ only in status, their numbers 1 to 4 and their messages. A new constant should
		// take the next free number.
		super(12, httpStatusCode, errorCodeV4, errorMsg, errorMsgCn);
	}

}
