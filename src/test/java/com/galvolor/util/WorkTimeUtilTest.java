package com.galvolor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorkTimeUtilTest {

	@Test
	public void countsWorkHoursInDaysOfEightHours() {
		assertEquals("2.4", WorkTimeUtil.hourToDay("20"));
		assertEquals("0.0", WorkTimeUtil.hourToDay("2.5"));
		assertEquals("1.5", WorkTimeUtil.minusWorkHour("3.2", "1.5"));
		assertEquals(24, WorkTimeUtil.parseWorkHour("3"));
		assertEquals(20, WorkTimeUtil.parseWorkHour("2.4"));
		assertEquals(0, WorkTimeUtil.parseWorkHour("two"));
		assertEquals(0, WorkTimeUtil.parseWorkHour(null));
	}
}
