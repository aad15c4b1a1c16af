/*
 * Base for module beans that each own a child Spring context. When the enclosing context passes
 * itself in, the module loads its XML from every matching classpath location with that context as
 * parent, so module beans can resolve the parent's beans.
 */
package com.galvolor.context;

import java.util.regex.Pattern;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.support.ResourcePatternResolver;

/** 抽象模組Context物件
 * 
 * 需 ApplicationContextAware
 *
 */
public abstract class AbstractModuleApplicationContext implements ApplicationContextAware {
	private ApplicationContext ctx;
	
	/** spring xml path [可選] */
	public abstract String springXml();
	/** 掃描自動注入類別正規式 */
	public abstract Pattern autoInjectScannerRegex();
	
	/** 回傳模組的 spring application context
	 */
	public ApplicationContext getApplicationContext() { return ctx; }
	
	/** 自動載入模組 spring application context
	 */
	@Override public void setApplicationContext(ApplicationContext appCtx) throws BeansException {
		// With no XML the child context stays null, and getApplicationContext returns null.
		if (springXml() == null) { return; }
		ctx = new ClassPathXmlApplicationContext(new String[] { ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + springXml() }, appCtx);
	}
}
