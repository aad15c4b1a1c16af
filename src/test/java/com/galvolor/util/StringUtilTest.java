package com.galvolor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void findsAStringInAnArray() {
		assertTrue(StringUtil.isIn("b", new String[] { "a", "b" }));
		assertFalse(StringUtil.isIn("B", new String[] { "a", "b" }));
		assertFalse(StringUtil.isIn("a", new String[0]));
	}
}
