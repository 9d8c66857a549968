/*
 * Passes each mail statistic operation for a user straight to UserStatDao and returns the DAO's
 * boolean unchanged; the DAO must be set through setUserStatDao before any call.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.dao.UserStatDao;
import cn.galvevio.api.user.service.UserStatService;

public class UserStatServiceImpl implements UserStatService{
	
	private UserStatDao userStatDao;
	
	public void setUserStatDao(UserStatDao userStatDao) {
		this.userStatDao = userStatDao;
	}

	@Override
	public boolean addMailStat(long uid,String newMail){
		return userStatDao.addMailStat(uid, newMail);
	}
	
	@Override
	public boolean deleteFromMailStat(long uid,String oldMail){
		return userStatDao.deleteFromMailStat(uid,oldMail);	
	}

	@Override
	public boolean addRegMailForSend(long uid,String email) {
		return userStatDao.addRegMailForSend(uid, email);
	}


}
