/*
 * Converts a Mutes list to and from a fixed binary layout: three version bytes, the source user id
 * as a long, the entry count as an int, then a target id and a timestamp for each mute. The scope
 * is not written; decoding takes it from this converter, so bytes must be read back by a converter
 * built with the same scope. An empty array stands for a null value in both directions.
 */
package com.weibo.graph.service.unit;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.serialization.Version;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MutesConverter extends EnforcedInvalidationConverter<Mutes> {

	/**
	 * Decoding refuses any other version with ClassCastException, so changing the layout needs a
	 * new tag here.
	 */
	private final Version currentVersion = Version.tag(2, 0, 0);
	
	private final Mute.Scope scope;
	
	public MutesConverter(Mute.Scope scope) {
		super(1296000, 
				TimestampHeaderFormat.LongTimestampHeaderFormat);
		this.scope = Preconditions.checkNotNull(scope, "scope");
	}

	@Override
	@Nullable
	protected Mutes handleFrom(@Nonnull byte [] value) throws ClassCastException {
		if(value.length == 0) return null;
		
		try 
		{
			ByteBuffer data = ByteBuffer.wrap(value);
			
			byte [] bytesVersion = new byte[3];
			data.get(bytesVersion);
			
			Version version = Version.from(bytesVersion);
			if(!currentVersion.equals(version)) 
			{
				throw new ClassCastException(String.format("current version=%s but cached version=%s", currentVersion, version));
			}
			
			IdUser user = new IdUser(data.getLong());
			int size = data.getInt();
			Mutes mutes = Mutes.forSource(user, size);
			for (int i = 0; i < size; ++i) 
			{
				mutes.add(Mute.maskFor(user, new IdUser(data.getLong()), scope, MillisecondsTime.time(data.getLong())));
			}
			
			return mutes;
		} 
		catch(ClassCastException e) 
		{
			throw e;
		}
		catch(Exception e) 
		{
			// Buffer underflow on truncated data lands here and leaves as ClassCastException
			// carrying the original message.
			throw new ClassCastException(e.getMessage());
		}
	}

	@Override
	@Nonnull
	protected byte[] handleTo(@Nullable Mutes value) throws ClassCastException {
		if(value == null) return new byte[0];
		
		try 
		{
			// Sizes the buffer exactly: for two mutes, 3 + 8 + 4 + 2 × 16 = 47 bytes, so array()
			// returns the whole buffer with nothing spare.
			ByteBuffer data = ByteBuffer.allocate(3 + Long.BYTES + Integer.BYTES + (Long.BYTES + Long.BYTES) * value.size());
			data.put(currentVersion.bytes());
			data.putLong(value.source().userId());
			data.putInt(value.size());
			for(Mute mute : value) 
			{
				data.putLong(mute.target().userId())
					.putLong(mute.time().timestamp());
			}
			
			return data.array();
		}
		catch(Exception e)
		{
			throw new ClassCastException(e.getMessage());
		}
	}

}
