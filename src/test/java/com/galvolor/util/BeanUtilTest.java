/*
 * Checks BeanUtil.copyProperties filling a bean from a form post, a multipart post, a Map and
 * Properties, and BeanUtil.toProperties writing a bean out. Request and Properties values are text
 * parsed into each property's type. A value that does not parse leaves its property null without
 * stopping the others. Map values are not parsed from text. The Properties round trip shows how
 * Boolean and null properties are written.
 */
package com.galvolor.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.oreilly.servlet.MultipartRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class BeanUtilTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only wrapper and object types, so a property that gets no usable value can stay null.
	 */
	public static class Form {
		private String name;
		private Integer age;
		private Double score;
		private BigDecimal amount;
		private Float rate;
		private Boolean active;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public Double getScore() { return score; }
		public void setScore(Double score) { this.score = score; }
		public BigDecimal getAmount() { return amount; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public Float getRate() { return rate; }
		public void setRate(Float rate) { this.rate = rate; }
		public Boolean getActive() { return active; }
		public void setActive(Boolean active) { this.active = active; }
	}

	/**
	 * age is a parameter because some sources give no value or an unparsable one for it.
	 */
	private static void assertFilled(Form form, Integer age) {
		assertEquals("王小明", form.getName());
		assertEquals(age, form.getAge());
		assertEquals(Double.valueOf(9.5), form.getScore());
		assertEquals(new BigDecimal("12.30"), form.getAmount());
		assertEquals(Float.valueOf(0.5f), form.getRate());
		assertEquals(Boolean.TRUE, form.getActive());
	}

	@Test
	public void fillsABeanFromAFormPostLeavingAValueThatDoesNotParse() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/form");
		request.addParameter("name", "王小明");
		// thirty cannot become an Integer; the other fields are still copied and age stays null.
		request.addParameter("age", "thirty");
		request.addParameter("score", "9.5");
		request.addParameter("amount", "12.30");
		request.addParameter("rate", "0.5");
		request.addParameter("active", "true");
		Form form = new Form();
		BeanUtil.copyProperties(request, form);
		assertFilled(form, null);
	}

	@Test
	public void fillsABeanFromAMultipartPost() throws Exception {
		StringBuilder body = new StringBuilder();
		String[][] fields = { { "name", "王小明" }, { "age", "30" }, { "score", "9.5" }, { "amount", "12.30" },
				{ "rate", "0.5" }, { "active", "true" } };
		for (String[] field : fields) {
			// Each part is a boundary line, a Content-Disposition header, a blank line and the
			// value, all with CRLF endings.
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n")
					.append(field[1]).append("\r\n");
		}
		// A file part and the closing --XyZ-- line; MultipartRequest stores the file in the
		// temporary folder while the text fields still reach the bean.
		body.append("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nabc\r\n--XyZ--\r\n");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.setContent(body.toString().getBytes(UTF_8));
		Form form = new Form();
		// Parsed as UTF-8 so the Chinese name survives; here age is 30.
		BeanUtil.copyProperties(new MultipartRequest(request, tmp.getRoot().getPath(), "UTF-8"), form);
		assertFilled(form, 30);
	}

	@Test
	public void fillsABeanFromAMapWithoutConvertingTypes() {
		Map<String, Object> map = new HashMap<String, Object>();
		// A Long reaches BigDecimal amount as 12, but the String 5 is not parsed into Integer age,
		// which stays null; a Double goes into score.
		map.put("amount", 12L);
		map.put("age", "5");
		map.put("score", 1.5);
		Form form = new Form();
		BeanUtil.copyProperties(map, form);
		assertEquals(new BigDecimal(12), form.getAmount());
		assertNull(form.getAge());
		assertEquals(Double.valueOf(1.5), form.getScore());
	}

	@Test
	public void aBeanSavedToPropertiesReadsBackEqual() {
		Form form = new Form();
		form.setName("王小明");
		form.setScore(9.5);
		form.setAmount(new BigDecimal("12.30"));
		form.setRate(0.5f);
		form.setActive(true);
		Properties saved = BeanUtil.toProperties(form);
		// true is written as 1 and the null age is left out; copyProperties reads 1 back as true.
		assertEquals("1", saved.getProperty("active"));
		assertFalse(saved.containsKey("age"));
		Form read = new Form();
		BeanUtil.copyProperties(saved, read);
		assertFilled(read, null);

		form.setActive(false);
		// false is written as 0.
		assertEquals("0", BeanUtil.toProperties(form).getProperty("active"));
	}
}
