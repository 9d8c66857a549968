/*
 * Mutable bean holding nid, name and blogaddr, each filled through its setter; toString builds its
 * text by reflection, using NoNullFieldToStringStyle.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.user.util.NoNullFieldToStringStyle;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 认领对象（object user）的扩展资料，取自其 other 字段
 */
public class OUserExt implements Serializable {

	private static final long serialVersionUID = 7775406130216453398L;

	/**
	 * Primitive, so it reads 0 until setNid is called, unlike the two String fields, which stay
	 * null.
	 */
	private long nid;

	/**
	 * 个性化地址
	 */
	private String name;

	private String blogaddr;

	public long getNid() {
		return nid;
	}

	public void setNid(long nid) {
		this.nid = nid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBlogaddr() {
		return blogaddr;
	}

	public void setBlogaddr(String blogaddr) {
		this.blogaddr = blogaddr;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, NoNullFieldToStringStyle.getInstance());
	}
}
