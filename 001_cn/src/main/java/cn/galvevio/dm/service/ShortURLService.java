package cn.galvevio.dm.service;

import com.weibo.api.core.model.AuthUser;

public interface ShortURLService {
	
	/**
	 * 检测输入url 是否是我们短域名或普通域名 或者未知 域名都会将url 生成短地址，并返回短地址
	 * @param user
	 * @param longUrl
	 * @return
	 */
	public String checkAndConvertToShortUrl(AuthUser user, String longUrl);

}
