/*
 * Tag entity. The no-argument constructor suits code that fills every field through setters, and
 * the two-argument one suits a new tag whose id and weight are still 0. equals and hashCode use id
 * alone.
 */
package cn.galvevio.api.user.model;

import java.io.Serializable;

/**
 * 用户标签。weight为使用该标签的人数，flag为标签的类别标记（0为普通标签）
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = -2935478710254927460L;

	private long id;

	private String content;

	private int weight;

	private int flag;

	public Tag() {
	}

	/**
	 * 新建标签，id和weight在入库时设置
	 */
	public Tag(String content, int flag) {
		this.content = content;
		this.flag = flag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 同id即同一标签（weight、flag随使用变化，分别读出的同一标签也相等）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Before ids are assigned, all new tags have id 0 and so compare equal. Example: new
		// Tag("a", 0) and new Tag("b", 0) are equal, and a HashSet would keep only one of them.
		return this.id == ((Tag) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int in the same way as Long.hashCode, matching the id-only
		// equals.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return "Tag [id=" + id + ", content=" + content + ", weight=" + weight + ", flag=" + flag + "]";
	}
}
