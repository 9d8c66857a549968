/*
 * Translates a visibility value between two numbering schemes by indexing a lookup table. Both
 * constants use {2, 1, 0} in each direction, so 0 and 2 swap and 1 stays 1.
 */
package cn.galvevio.api.user.util;

public enum UserEduCareerVisibleFactor {
	
	EduVisible(new int[]{2,1,0},new int[]{2,1,0}),
	CareerVisible(new int[]{2,1,0},new int[]{2,1,0});
	
	int[] apiIndex;
	int[] iIndex;
	
	private UserEduCareerVisibleFactor(int[] apiIndex ,int[] iIndex )
	{
		this.apiIndex = apiIndex;
		this.iIndex = iIndex;
	}
	
	public int apiToI(int value)
	{
		// Out-of-range input is treated as 2, which maps to 0.
		if (value < 0 || value >= apiIndex.length){
			value = 2;
		}
		return apiIndex[value];
	}
	
	public int iToApi(int value)
	{
		// Out-of-range input is treated as 0, which maps to 2.
		if (value < 0 || value >= iIndex.length){
			value = 0;
		}
		return iIndex[value];
	}
}
