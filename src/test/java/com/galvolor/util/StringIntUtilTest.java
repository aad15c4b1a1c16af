/*
 * Checks StringIntUtil parsing with a fallback of 0, zero padding, and substring that never
 * throws. It also checks writing amounts in Chinese numerals, grouped by four digits, with the
 * decimal part cut without rounding.
 */
package com.galvolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class StringIntUtilTest {

	@Test
	public void parsesNumbersWithAZeroFallback() {
		assertEquals(12, StringIntUtil.toInt("12"));
		assertEquals(0, StringIntUtil.toInt("twelve"));
		assertEquals(0, StringIntUtil.toInt(null));
		assertTrue(StringIntUtil.isNumber("-3"));
		assertFalse(StringIntUtil.isNumber("1.5"));
		// Eleven digits exceed the int range, and 1.5 has a fraction.
		assertFalse(StringIntUtil.isNumber("99999999999"));
	}

	@Test
	public void padsWithZerosAndCutsSafely() {
		assertEquals("00042", StringIntUtil.intToStringWidth(42, 5));
		// A width smaller than the number does not cut it.
		assertEquals("123456", StringIntUtil.intToStringWidth(123456, 3));
		assertEquals("007", StringIntUtil.stringWidth("7", 3));
		assertEquals("bc", StringIntUtil.substring("abc", 1));
		// An index at or past the end gives empty instead of throwing.
		assertEquals("", StringIntUtil.substring("abc", 3));
		assertEquals("", StringIntUtil.substring("abc", 5));
	}

	@Test
	public void writesSmallAmountsInChineseNumerals() {
		assertEquals("零", StringIntUtil.toTaiwanMoney("0"));
		// Surrounding spaces are ignored.
		assertEquals("貳拾伍", StringIntUtil.toTaiwanMoney(" 25 "));
		// An inner zero is written once as 零; the trailing zeros of 200 are dropped.
		assertEquals("壹百零柒", StringIntUtil.toTaiwanMoney("107"));
		assertEquals("貳百", StringIntUtil.toTaiwanMoney("200"));
	}

	@Test
	public void writesAmountsInChineseNumeralsByGroupsOfFour() {
		// 10|0010 gives 壹拾萬 then 零壹拾, and the decimals follow 點 one digit at a time.
		assertEquals("壹拾萬零壹拾點伍陸", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("100010.56"), 2));
		assertEquals("壹仟貳百", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("1200"), 0));
		assertEquals("壹億", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("100000000"), 0));
		assertEquals("壹萬零伍百", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("10500"), 0));
		// A run of zeros across a four-digit group still gives a single 零.
		assertEquals("壹億零壹", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("100000001"), 0));
		assertEquals("壹拾貳萬參仟肆百伍拾陸", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("123456"), 0));
		assertEquals("壹仟零伍", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("1005"), 0));
		// Decimals are cut, not rounded: 12.509 to two places is 12.50, written 伍零.
		assertEquals("壹拾貳點伍零", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("12.509"), 2));
		// Scale 0 drops .5 rather than rounding up to 13.
		assertEquals("壹拾貳", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("12.5"), 0));
		assertEquals("零", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("0"), 0));
		assertEquals("零點伍", StringIntUtil.convertNumberToTaiwanNumber(new BigDecimal("0.5"), 1));
	}
}
