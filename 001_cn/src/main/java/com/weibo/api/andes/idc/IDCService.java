/*
 * Single call that returns the IDC label for this host.
 */
package com.weibo.api.andes.idc;

/**
 * idc服务
 *
 */
public interface IDCService {

	String getIDC();

}
