/*
 * Reads and writes a user's active-tag counters as a hash keyed by the user id in sharded Redis
 * nodes obtained from userActiveTagShardingSupport. A read picks one live replica, and each hash
 * field is translated through UserActiveTag.getConfigMap2() into a property holding an integer
 * value. A write pushes the whole property map to every live writer node. Both methods catch all
 * exceptions and log them instead of throwing.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.model.UserActiveTag;
import cn.galvevio.api.user.service.UserActiveTagService;
import cn.galvevio.api.user.storage.redis.sharding.UserActiveTagShardingSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("userActiveTagService")
public class UserActiveTagServiceImpl implements UserActiveTagService {
	
	@Resource(name="userActiveTagShardingSupport")
	UserActiveTagShardingSupport userActiveTagShardingSupport;

	
	public  void  setUserActiveTagShardingSupport(
			UserActiveTagShardingSupport userActiveTagShardingSupport){
		this.userActiveTagShardingSupport=userActiveTagShardingSupport;
	}
	
	@Override
	public UserActiveTag getUserActiveTag(String uid) {
		List<JedisPort> readnodes = userActiveTagShardingSupport
				.getReader(uid);
		Map<byte[],byte[]> dataTags = new HashMap<byte[],byte[]> ();
		UserActiveTag  userActiveTag=new UserActiveTag(uid);
		try{
			// The first reader is preferred; if it is null or not alive, the second is tried, and
			// if neither is usable the empty tag is returned.
			JedisPort reader=readnodes.get(0);
			if(reader==null||!reader.isAlive()){
				reader=readnodes.get(1);
			}
			if(reader!=null&&reader.isAlive()){
				  // The key and field names are converted with String.getBytes, which uses the
				  // platform default charset, so reads and writes must agree on it.
				  dataTags=reader.hgetAll(uid.getBytes());
				  if(dataTags!=null&&dataTags.size()>0){
					  for(Map.Entry<byte[],byte[]> resultEntry:dataTags.entrySet()){
						  String field=new String(resultEntry.getKey());
						  // Each stored value must be a decimal integer; a parse failure aborts
						  // the loop through the catch, leaving the fields read so far set.
						  Integer value=Integer.parseInt(new String(resultEntry.getValue()));
						  userActiveTag.setProperty(UserActiveTag.getConfigMap2().get(field), value);
					  }
				  }
				}
		}catch (Exception e) {
			// On any error the partially filled tag is still returned, so callers cannot tell a
			// failed read from a user with no data.
			ApiLogger.error("getUserActiveTag uid:"+uid+ e);
		}
		return userActiveTag;
	}

	@Override
	public List<UserActiveTag> getUserActiveTag(String[] uids) {
		return null;
	}

	@Override
	public boolean setUserActiveTag(String uid,UserActiveTag tag) { 
		List<JedisPort> nodes = userActiveTagShardingSupport
				.getWriter(uid);
		 
		int count = 0;
		try {
			// Every property value is stored as its String.valueOf text, which is what
			// getUserActiveTag later parses back as an integer.
			Map<byte[],byte[]> fieldDataMap = new HashMap<byte[],byte[]> ();
			for (String field : tag.getProperties().keySet()) {
				fieldDataMap.put(field.getBytes(), String.valueOf(tag.getProperties().get(field)).getBytes());
			}
			// Nodes that are null or not alive are skipped instead of failing the write.
			for (int i = 0; i < nodes.size(); i++) {
				JedisPort writer = nodes.get(i);
				if (writer != null && writer.isAlive()) {
					boolean result = writer.hmset(uid,fieldDataMap);
					if (result) {
						count++;
					}
				}
			}
			// One info line is logged per field after the writes, even when no node accepted them.
			for (String field : tag.getProperties().keySet()) {
				ApiLogger.info(new StringBuilder()
				.append("saveUserUnreadCount userId:")
				.append(uid)
				.append(",")
				.append(" field:")
				.append(field)
				.append(",value:")
				.append(tag.getProperties().get(field)).toString());
			}
		} catch (Exception e) {
			ApiLogger.error("setUserActiveTag uid:" + uid +"userTag:"+tag.toJsonString()
					+ e);
			return false;
		}
		// Success needs at least one node to accept the hash: with three writers of which one is
		// down and two return true, count is 2 and the result is true.
		return count >= 1;
	}
}
