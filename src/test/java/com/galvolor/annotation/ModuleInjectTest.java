/*
 * Checks ModuleInjectAnnotationBeanPostProcessor, which fills @ModuleInject fields with beans from
 * a module context. A field's bean is chosen by the field's type, by the annotation's type, by
 * qualifier, or by qualifier and type together. A field whose type lies outside java.lang and
 * java.util, which is the module's regex, is left null. A qualifier that matches no module bean
 * makes context startup fail.
 */
package com.galvolor.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.galvolor.context.AbstractModuleApplicationContext;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class ModuleInjectTest {

	/** A module as a caller writes it: its beans serve fields of java.lang and java.util types. */
	public static class JavaModule extends AbstractModuleApplicationContext {
		@Override
		public String springXml() {
			return "module.xml";
		}

		@Override
		public Pattern autoInjectScannerRegex() {
			// Matches names beginning java.lang. or java.util., such as
			// java.util.concurrent.atomic.AtomicInteger, but not java.io.File.
			return Pattern.compile("^java\\.(lang|util)\\.");
		}
	}

	/**
	 * Each field uses one way of picking a bean; the declared types (Number, CharSequence, Object)
	 * are wider than the beans, so the annotation's type or qualifier decides.
	 */
	public static class Target {
		@ModuleInject
		AtomicInteger byFieldType;
		@ModuleInject(type = AtomicInteger.class)
		Number byType;
		@ModuleInject(qualifier = "farewell")
		CharSequence byQualifier;
		@ModuleInject(qualifier = "greeting", type = StringBuilder.class)
		Object byQualifierAndType;
		@ModuleInject
		File noModule;
	}

	public static class Unknown {
		@ModuleInject(qualifier = "nobody")
		Object missing;
	}

	@Test
	public void moduleBeansFillAnnotatedFields() {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("module-inject.xml")) {
			Target target = ctx.getBean(Target.class);
			assertEquals(7, target.byFieldType.get());
			assertEquals(7, target.byType.intValue());
			assertEquals("bye", target.byQualifier.toString());
			assertEquals("hello", target.byQualifierAndType.toString());
			assertNull(target.noModule);
		}
	}

	@Test
	public void aModuleBeanThatCannotBeFoundStopsTheContext() {
		// Registered by hand so that only the post-processor, the module and the unresolvable
		// field exist; refresh must throw instead of leaving the field null.
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBean(ModuleInjectAnnotationBeanPostProcessor.class);
		ctx.registerBean(JavaModule.class);
		ctx.registerBean(Unknown.class);
		assertThrows(BeanCreationException.class, ctx::refresh);
	}
}
