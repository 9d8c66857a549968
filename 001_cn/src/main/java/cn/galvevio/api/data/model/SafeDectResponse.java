package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * The anti-spam check's notice attached to a firehose message.
 */
public class SafeDectResponse implements Serializable {

	/**
	 * Fixed so serialized forms stay readable as the class changes.
	 */
	private static final long serialVersionUID = 1940582839627373006L;
}
