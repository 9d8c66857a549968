/*
 * Kinds of ids; STATUS and COMMENT choose which batch conversion an id goes to.
 */
package cn.galvevio.api.idsmapping;

public enum Type {
	STATUS,
	COMMENT,
	OHTER
}
