package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

/**
 * A status tag of a user. Tag ids count up per user; isNew tells whether the tag was just created
 * rather than found among the user's tags.
 */
public class Mtag implements Serializable {

	private static final long serialVersionUID = 4963279125462312507L;

	/** the owner, 0 when not known */
	public long uid;

	public int id;

	public String name;

	/**
	 * Both constructors leave isNew true, so a tag built here counts as new until it is set false.
	 */
	public boolean isNew = true;

	public Mtag(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Mtag(long uid, int id, String name) {
		this(id, name);
		this.uid = uid;
	}

	/**
	 * Only id and name are written; uid and isNew are not part of the JSON.
	 */
	public JsonBuilder toJsonObj() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("id", id);
		jb.append("name", name);
		return jb.flip();
	}
}
