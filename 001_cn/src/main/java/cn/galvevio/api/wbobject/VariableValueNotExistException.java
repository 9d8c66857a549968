/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package cn.galvevio.api.wbobject;

public class VariableValueNotExistException extends Exception {

	private static final long serialVersionUID = -4040164008122058955L;

	public VariableValueNotExistException(String msg) {
		super(msg);
	}
}
