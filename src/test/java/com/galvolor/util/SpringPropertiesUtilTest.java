/*
 * Checks that SpringPropertiesUtil decrypts ENC(...) values and offers them to beans and through
 * its static getters. A value whose placeholder cannot be resolved is left out of getProperty. A
 * marked value that fails to decrypt makes configuration fail, with the SecurityException as its
 * cause.
 */
package com.galvolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galvolor.exception.GalvolorUncheckedException;
import com.galvolor.security.SecurityException;
import com.galvolor.security.SecurityUtil;

import java.util.Properties;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringPropertiesUtilTest {

	@Test
	public void encryptedAndPlainValuesReachBeansAndGetProperty() {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("properties-context.xml")) {
			assertEquals("s3cret", ctx.getBean("password"));
			assertEquals("s3cret", SpringPropertiesUtil.getProperty("db.password"));
			assertEquals("admin", SpringPropertiesUtil.getProperties().get("db.user"));
			// a value whose placeholder resolves nowhere is left out
			assertNull(SpringPropertiesUtil.getProperty("log.dir"));
		}
	}

	@Test
	public void aMarkedValueThatDoesNotDecryptStops() {
		// Used outside any context: properties are set directly, then postProcessBeanFactory on an
		// empty factory runs the decryption.
		SpringPropertiesUtil configurer = new SpringPropertiesUtil();
		Properties props = new Properties();
		// Has both markers, but plain is not valid ciphertext, so decrypt fails.
		props.setProperty("broken", "ENC(plain)");
		configurer.setProperties(props);
		GalvolorUncheckedException e = assertThrows(GalvolorUncheckedException.class,
				() -> configurer.postProcessBeanFactory(new DefaultListableBeanFactory()));
		assertTrue(e.getCause() instanceof SecurityException);
		// null carries no marker and comes back null.
		assertNull(SecurityUtil.securityProperty(null));
	}
}
