/*
 * Fills fields marked with ModuleInject from the Spring contexts of module beans, before each
 * bean's init callbacks run. For each bean, postProcessBeforeInitialization walks its fields. On
 * the first annotated field it loads every AbstractModuleApplicationContext bean from the factory
 * captured by setBeanFactory into a static map. autoInject then picks the first module whose
 * pattern matches the field's type name and looks the bean up there. Any failure is rethrown as a
 * BeanCreationException for that bean.
 */
package com.galvolor.annotation;

import com.galvolor.context.AbstractModuleApplicationContext;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.util.ReflectionUtils;

/** 自動注入期 [包括依賴模組]
* 
* @see 實際 autowire 由 ModuleInjectAnnotationBeanPostProcessor 決定
*/
@SuppressWarnings("rawtypes")
public class ModuleInjectAnnotationBeanPostProcessor implements InstantiationAwareBeanPostProcessor, BeanFactoryAware {
	private BeanFactory factory;
	/**
	 * Shared by all instances and filled only once; an empty result is cached too, since the map
	 * then stays non-null.
	 */
	private static Map<String, AbstractModuleApplicationContext> contexts;
	@Override
	public Object postProcessBeforeInitialization(final Object bean, String beanName) throws BeansException {
		try {
			ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
				@Override
				public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
					if (field.getAnnotation(ModuleInject.class) != null) {
						if (contexts == null) {
							// The factory must be a DefaultListableBeanFactory; any other type
							// fails this cast, and the bean fails to create.
							DefaultListableBeanFactory dbf = (DefaultListableBeanFactory)factory;
							contexts = dbf.getBeansOfType(AbstractModuleApplicationContext.class);
						}
						field.setAccessible(true);
						field.set(bean, autoInject(field));
						field.setAccessible(false);
					} 
				}});
		} catch (Throwable e) { throw new BeanCreationException(beanName, "模組注入失敗", e); }
		return bean;
	}

	private Object autoInject(Field field) {
		ModuleInject mi = field.getAnnotation(ModuleInject.class);
		Class<?> type = field.getType();
	    // The first module whose pattern finds a match in the field's fully qualified type name
	    // wins, so overlapping patterns resolve by the map's iteration order.
	    for (AbstractModuleApplicationContext ctx : contexts.values()) {
	    	if (ctx.autoInjectScannerRegex().matcher(type.getName()).find()) {
	    		// The annotation values pick the lookup: qualifier "foo" with type left at Object
	    		// calls getBean("foo"), and with neither set the declared field type is used.
	    		if (!"".equals(mi.qualifier()) && !Object.class.equals(mi.type())) {
					return ctx.getApplicationContext().getBean(mi.qualifier(), mi.type());
				} else if (!"".equals(mi.qualifier()) && Object.class.equals(mi.type())) {
					return ctx.getApplicationContext().getBean(mi.qualifier());
				} else if ("".equals(mi.qualifier()) && !Object.class.equals(mi.type())) {
					return ctx.getApplicationContext().getBean(mi.type());
				} else {
					return ctx.getApplicationContext().getBean(type);
				}
	    	}
	    }
	    // When no module matches, null is returned and is still written into the field.
	    return null;
	}
	
	@Override
	public void setBeanFactory(BeanFactory factory) throws BeansException {
		this.factory = factory;
	}

	@Override public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException { return bean; }
	@Override public boolean postProcessAfterInstantiation(Object bean, String beanName) throws BeansException { return true; }
	/**
	 * Returning null lets normal instantiation go ahead.
	 */
	@Override public Object postProcessBeforeInstantiation(Class<?> beanClass, String beanName) throws BeansException { return null; }
	@Override public PropertyValues postProcessPropertyValues(PropertyValues pvs, PropertyDescriptor[] pds, Object bean, String beanName) throws BeansException { return pvs; }
}
