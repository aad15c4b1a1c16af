package com.galvolor.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvolor.helper.ServletContextHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.view.InternalResourceView;

public class WebContextTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	private XmlWebApplicationContext start() throws IOException {
		File root = tmp.getRoot();
		FileUtils.copyURLToFile(getClass().getResource("/views.xml"), new File(root, "WEB-INF/views.xml"));
		MockServletContext servletContext = new MockServletContext("file:" + root.getAbsolutePath(), new FileSystemResourceLoader());
		XmlWebApplicationContext ctx = new XmlWebApplicationContext();
		ctx.setServletContext(servletContext);
		ctx.setConfigLocation("classpath:web-context.xml");
		ctx.refresh();
		return ctx;
	}

	@Test
	public void projectNameAndAttributesGoIntoTheServletContext() throws IOException {
		try (XmlWebApplicationContext ctx = start()) {
			assertEquals("demo", ctx.getServletContext().getAttribute("PROJECT_NAME"));
			assertEquals("demo", ServletContextHelper.getAttribute("PROJECT_NAME", String.class));
			assertEquals("1.0", ServletContextHelper.getAttribute("VERSION", String.class));
		}
	}

	@Test
	public void viewsComeFromWebInfAfterTheClasspathFilesAreCopied() throws Exception {
		File meta = new File(tmp.getRoot(), "WEB-INF/classes/META-INF");
		File stale = new File(meta, "tags/stale.tag");
		FileUtils.writeStringToFile(stale, "old", UTF_8);
		XmlWebApplicationContext ctx = start();
		assertEquals("<taglib><short-name>galvolor</short-name></taglib>",
				FileUtils.readFileToString(new File(meta, "galvolor.tld"), UTF_8).trim());
		assertTrue(new File(meta, "tags").isDirectory());
		assertFalse(stale.exists());
		InternalResourceView view = (InternalResourceView) ctx.getBean(MetaViewResolver.class).resolveViewName("hello", Locale.ROOT);
		assertEquals("/WEB-INF/hello.jsp", view.getUrl());
		ctx.close();
		assertFalse(meta.exists());
	}
}
