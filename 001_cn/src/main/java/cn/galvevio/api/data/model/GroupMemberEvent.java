/*
 * Three kinds of member change, each returning a fixed integer: add gives 2, delete gives 0,
 * modify gives 1.
 */
package cn.galvevio.api.data.model;

public enum GroupMemberEvent
{
	GROUP_MEMBER_REASON_ADD{
		@Override
		public final int getRepresentingIntegerValue()
		{
			return 2;
		}
	},
	GROUP_MEMBER_REASON_DELETE{
		@Override
		public final int getRepresentingIntegerValue()
		{
			return 0;
		}		
	},
	GROUP_MEMBER_REASON_MODIFY{
		@Override
		public final int getRepresentingIntegerValue()
		{
			return 1;
		}		
	};
	
	public abstract int getRepresentingIntegerValue();

}
