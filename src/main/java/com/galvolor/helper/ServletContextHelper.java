/*
 * Publishes the prj.name value as PROJECT_NAME, plus any configured attributes, into the servlet
 * context. It then keeps that context in a static field so that getAttribute can read from it
 * anywhere.
 */
package com.galvolor.helper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.Assert;
import org.springframework.web.context.ServletContextAware;

public class ServletContextHelper implements ServletContextAware {
	private static ServletContext sc;
	@Value("${prj.name}")
	private String project_name;
	private final Map<String, Object> emptyMap = new HashMap<String, Object>();
	private Map<String, Object> attributes = emptyMap;
	
	@Override
	public void setServletContext(ServletContext servletContext) {
		servletContext.setAttribute("PROJECT_NAME", project_name);
		// Attributes must be set before this callback runs; otherwise the empty default map leaves
		// only PROJECT_NAME published.
		for (String key : attributes.keySet()) {
			servletContext.setAttribute(key, attributes.get(key));
		}
		sc = servletContext;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getAttribute(String name, Class<T> clazz) { return (T)sc.getAttribute(name); }

	public void setAttributes(Map<String, Object> attributes) {
		Assert.notNull(attributes);
        this.attributes = attributes;
	}
}
