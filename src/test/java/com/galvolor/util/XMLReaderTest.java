package com.galvolor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLReaderTest {

	@Test
	public void readsNestedValuesAndSplitsListsOnAt() throws Exception {
		XMLReader reader = XMLReader.getInstance(getClass().getResource("/settings.xml").toURI().getPath());
		assertEquals("smtp.mail.example", reader.getString("mail.server"));
		// a list holds its first item under the plain key
		assertEquals("amy", reader.getString("admins"));
		assertEquals("mail.example", reader.getString("admins(1)"));
	}
}
