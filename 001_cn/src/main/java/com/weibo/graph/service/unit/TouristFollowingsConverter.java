/*
 * Serializes a tourist's followings to bytes with the same layout as the privates converter:
 * version 1.0.0, the write time in seconds, the tourist id, the count, then a target id and time
 * for each entry. Reading returns null once the write time is more than 1296000 seconds old. Any
 * other read or write failure surfaces as ClassCastException.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.TouristFollowing;
import com.weibo.graph.model.TouristFollowings;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.serialization.Version;

import java.nio.ByteBuffer;

public class TouristFollowingsConverter implements ObjectToObjectConvertable<byte [], TouristFollowings> {

private final Version currentVersion = Version.tag(1, 0, 0);

	private final static long enforcedExpiredSeconds = 1296000L;
	
	/**
	 * Expires only when strictly more than the window has passed; an age of exactly 1296000
	 * seconds still decodes.
	 */
	private boolean needEnforceExpiring(long cachedSeconds) {
		//FIXME not rely on the System Time
		return (SecondTimer.currentTimeSeconds() - cachedSeconds) > enforcedExpiredSeconds;
	}
	
	@Override
	public TouristFollowings from(byte[] value) throws ClassCastException {
		ByteBuffer space = 
				ByteBuffer.wrap(Preconditions.checkNotNull(value, "value"));
		try 
		{
			byte [] bytesVersion = new byte[3];
			space.get(bytesVersion);
			Version cachedVersion = Version.from(bytesVersion);
			if(!currentVersion.equals(cachedVersion)) 
			{
				// The first catch below rethrows this unchanged, so the version message reaches
				// the caller as is.
				throw new ClassCastException("current version=1.0.0 but cached version=" + cachedVersion.string());
			}
			
			long cachedSeconds = space.getLong();
			if(needEnforceExpiring(cachedSeconds)) 
			{
				return null;
			}
			
			IdUser tourist = new IdUser(space.getLong());
			int size = space.getInt();
			TouristFollowings touristFollowings = TouristFollowings.forTourist(tourist, size);
			
			for(int i = 0; i < size; ++i) 
			{
				IdUser target = new IdUser(space.getLong());
				MillisecondsTime time = MillisecondsTime.time(space.getLong());
				TouristFollowing t = TouristFollowing.touristFollowingFor(tourist, target, time);
				touristFollowings.add(t);
			}
			
			return touristFollowings;
		}
		catch(ClassCastException e) 
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new ClassCastException(e.getMessage());
		}
	}

	@Override
	public byte[] to(TouristFollowings value) throws ClassCastException {
		int n = Preconditions.checkNotNull(value, "value must not be null").size();
		// Checks every entry's time before encoding, so a missing time fails as
		// NullPointerException with this message instead of being turned into ClassCastException
		// inside the try.
		for(TouristFollowing t : value)
		{
			Preconditions.checkNotNull(t.time(), "value target must have a specified time");
		}
		
		// The header is 3 + 8 + 8 + 4 = 23 bytes, plus 16 bytes for each entry, so three
		// followings need 71 bytes.
		ByteBuffer space = ByteBuffer.allocate(3 + Long.BYTES + Long.BYTES + 
				Integer.BYTES + (Long.BYTES + Long.BYTES) * n);
		
		try 
		{
			space.put(currentVersion.bytes())
					.putLong(SecondTimer.currentTimeSeconds())
					.putLong(value.tourist().userId())
					.putInt(n);
			for(TouristFollowing t : value) 
			{
				space.putLong(t.target().userId()).putLong(t.time().timestamp());
			}
			
			return space.array();
		} 
		catch(Exception e)
		{
			throw new ClassCastException(e.getMessage());
		}
	}
	
}
