package cn.galvevio.api.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An id-value vector (the spec vectors of CacheVectorItemUtil) that keeps each value once: adding an
 * id with a value another id holds drops that other id, wherever the value stands among the values.
 */
public class DoubleLongitudeVectorItemTest {

	@Test
	public void addingWithUniqueValuesDropsTheIdThatHeldTheValue() {
		DoubleLongitudeVectorItem vector = new DoubleLongitudeVectorItem(false);
		vector.addItem(1L, 50L);
		vector.addItem(2L, 30L);
		vector.addItem(3L, 10L);
		vector.addItem(4L, 40L);

		vector.addItem(5L, 10L, true);
		assertEquals(4, vector.getLen());
		assertEquals(0L, vector.getFlag(3L));
		assertEquals(10L, vector.getFlag(5L));
	}
}
