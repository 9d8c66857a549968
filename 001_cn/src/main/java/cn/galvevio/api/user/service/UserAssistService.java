/*
 * Adds a temporary nick for a uid at the given Date and returns a String; sendMcqToAdmin takes no
 * arguments.
 */
package cn.galvevio.api.user.service;

import java.util.Date;

public interface UserAssistService {
	String addTmpNick(String nick,long uid,Date now);
	
	void sendMcqToAdmin();
}
