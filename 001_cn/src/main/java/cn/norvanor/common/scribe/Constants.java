/*
 * Empty class in the scribe package; it declares no constants or members.
 */
package cn.norvanor.common.scribe;

public class Constants {
}
