/*
 * Adds or deletes mail statistics entries and queues a registration mail, per uid and address.
 */
package cn.galvevio.api.user.dao;

public interface UserStatDao {
	public boolean deleteFromMailStat(long uid, String mail);

	public boolean addMailStat(long uid, String mail);

	public boolean addRegMailForSend(long uid, String mail);
}
