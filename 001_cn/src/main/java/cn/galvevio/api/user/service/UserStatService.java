package cn.galvevio.api.user.service;

/**
 * Maintains the mail lists used for inbound mail, the blacklist and registration mail sending.
 */
public interface UserStatService {

	
	/**
	 * 插入收信邮件列表
	 * @param domain
	 * @param mail
	 * @return
	 */
	public boolean addMailStat(long domain, String mail);
	
	/**
	 * 删除黑名单邮件列表
	 * @param sid
	 * @param mail
	 * @return
	 */
	public boolean deleteFromMailStat(long sid, String mail);
	
	/**
	 * 插入发信邮件列表
	 * @param sid
	 * @param mail
	 * @return
	 */
	public boolean addRegMailForSend(long sid, String mail);
	
	
	
}
