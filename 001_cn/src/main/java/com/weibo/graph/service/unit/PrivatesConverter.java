/*
 * Encodes a Privates list into bytes and back, stamping each encoding with the current time in
 * seconds so that stale data can be dropped on read. The layout is three version bytes, the write
 * time, the source user id, the entry count, then a target id and a millisecond time for each
 * entry. Decoding returns null instead of a value once the stamp is older than the enforced
 * window, so callers must treat null as a miss.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.commons.util.SecondTimer;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.serialization.Version;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrivatesConverter implements ObjectToObjectConvertable<byte [], Privates> {

	private final Version currentVersion = Version.tag(2, 0, 1);

	/**
	 * 1296000 seconds is fifteen days; a value written at second 1000 is dropped from second
	 * 1297001 on, because the test is strictly greater.
	 */
	private final static long enforcedExpiredSeconds = 1296000L;
	
	@Override
	@Nullable
	public Privates from(@Nonnull byte [] value) throws ClassCastException {
		ByteBuffer space = 
				wrapSpace(Preconditions.checkNotNull(value, "value"));
		try 
		{
			byte [] bytesVersion = new byte[3];
			space.get(bytesVersion);
			Version cachedVersion = Version.from(bytesVersion);
			if(!currentVersion.equals(cachedVersion)) 
			{
				// This exception is caught below and rethrown as a new ClassCastException with the
				// same message.
				throw new ClassCastException("current version=2.0.1 but cached version=" + cachedVersion.string());
			}
			
			long cachedSeconds = space.getLong();
			if(needEnforceExpiring(cachedSeconds)) 
			{
				return null;
			}
			
			IdUser source = new IdUser(space.getLong());
			int size = space.getInt();
			Privates privates = Privates.forSource(source, size);
			
			for(int i = 0; i < size; ++i) 
			{
				IdUser target = new IdUser(space.getLong());
				MillisecondsTime time = MillisecondsTime.time(space.getLong());
				Private p = Private.privateFor(source, target, time);
				privates.add(p);
			}
			
			return privates;
		} 
		catch(Exception e)
		{
			throw new ClassCastException(e.getMessage());
		}
	}

	private boolean needEnforceExpiring(long cachedSeconds) {
		//FIXME not rely on the System Time
		return (SecondTimer.currentTimeSeconds() - cachedSeconds) > enforcedExpiredSeconds;
	}

	private ByteBuffer wrapSpace(byte [] value) {
		return ByteBuffer.wrap(value);
	}

	private ByteBuffer allocateSpace(int n) {
		// For two entries: 3 + 8 + 8 + 4 + 2 × 16 = 55 bytes, exactly what to() writes.
		return ByteBuffer.allocate(3 + Long.BYTES + Long.BYTES + 
				Integer.BYTES + (Long.BYTES + Long.BYTES) * n);
	}
	
	@Override
	@Nonnull
	public byte[] to(@Nonnull Privates value) throws ClassCastException {
		int n = Preconditions.checkNotNull(value, "value").size();
		ByteBuffer space = allocateSpace(n);
		
		try 
		{
			space.put(currentVersion.bytes()).putLong(SecondTimer.currentTimeSeconds()).putLong(value.source().userId()).putInt(n);
			for(Private p : value) 
			{
				space.putLong(p.target().userId()).putLong(p.time().timestamp());
			}
			return space.array();
		} 
		catch(Exception e)
		{
			throw new ClassCastException(e.getMessage());
		}
	}

}
