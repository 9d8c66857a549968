package cn.galvevio.api.data.model;

/**
 * A user who asked not to be mentioned by a status (and, through rootId, by its whole repost
 * thread).
 */
public class ExcludedMention {

	/** the status */
	private Long id;

	/** root of the status's repost thread, 0 when the status is an original */
	private Long rootId;

	/** the excluded user */
	private long uid;

	/**
	 * Takes primitives, so id and rootId are never null when built here; a rootId of 0 marks an
	 * original.
	 */
	public ExcludedMention(long id, long rootId, long uid) {
		this.id = id;
		this.rootId = rootId;
		this.uid = uid;
	}

	public Long getId() {
		return id;
	}

	public Long getRootId() {
		return rootId;
	}

	public long getUid() {
		return uid;
	}

	@Override
	public String toString() {
		return new StringBuilder(64).append("{id=").append(id).append(",rootId=").append(rootId).append(",uid=")
				.append(uid).append("}").toString();
	}
}
