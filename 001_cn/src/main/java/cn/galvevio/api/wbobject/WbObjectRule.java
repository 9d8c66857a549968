/*
 * Mutable holder for an object type's rule: domain, type id and name, plus show, action,
 * inheritance and share settings, and a uid that only the setter assigns. Field initialisers
 * supply defaults from ObjectConstants, and any constructor that omits a value leaves that default
 * in place.
 */
package cn.galvevio.api.wbobject;

public class WbObjectRule {

	private String domainId;
	private int typeId;
	/**
	 * These defaults apply to the no-argument constructor and to every field a constructor does
	 * not set.
	 */
	private int showStatus = ObjectConstants.ShowType.pcUnshow_mobileUnshow;
	private String typeName;
	private String actStatus = ObjectConstants.ActType.nonstatus.getType();
	private int inherit = ObjectConstants.InheritType.uninherit;
	/**
	 * No constructor sets uid, so it stays 0 until setUid is called.
	 */
	private long uid;
	private String shareStatus = ObjectConstants.ShareStatus.defaultShareType;

	/**
	 * Parameter order differs from the other constructors: showStatus comes before typeName, and
	 * only this constructor sets shareStatus.
	 */
	public WbObjectRule(String domainId, int typeId, int showStatus,
			String typeName, String actStatus, int inherit, String shareStatus) {
		this.domainId = domainId;
		this.typeId = typeId;
		this.showStatus = showStatus;
		this.typeName = typeName;
		this.actStatus = actStatus;
		this.inherit = inherit;
		this.shareStatus = shareStatus;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(int showStatus) {
		this.showStatus = showStatus;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getShareStatus() {
		return shareStatus;
	}

	public void setShareStatus(String shareStatus) {
		this.shareStatus = shareStatus;
	}

	public String getActStatus() {
		return actStatus;
	}

	public void setActStatus(String actStatus) {
		this.actStatus = actStatus;
	}

	public int getInherit() {
		return inherit;
	}

	public void setInherit(int inherit) {
		this.inherit = inherit;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public WbObjectRule() {
	}

	/**
	 * Leaves shareStatus at its default.
	 */
	public WbObjectRule(String domainId, int typeId, String typeName,
			int showType, String actStatus, int inherit) {
		this.domainId = domainId;
		this.typeId = typeId;
		this.typeName = typeName;
		this.showStatus = showType;
		this.actStatus = actStatus;
		this.inherit = inherit;
	}

	/**
	 * Leaves actStatus, inherit and shareStatus at their defaults.
	 */
	public WbObjectRule(String domainId, int typeId, String typeName,
			int showType) {
		this.domainId = domainId;
		this.typeId = typeId;
		this.typeName = typeName;
		this.showStatus = showType;
	}

}
