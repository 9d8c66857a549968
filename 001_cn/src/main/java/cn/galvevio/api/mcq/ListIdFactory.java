/*
 * Empty deprecated class with no members.
 */
package cn.galvevio.api.mcq;

@Deprecated
public class ListIdFactory {
	
}
