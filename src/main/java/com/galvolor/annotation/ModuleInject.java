package com.galvolor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 自動注入清單 [包括依賴模組]
* 
* @see 實際 autowire 由 ModuleInjectAnnotationBeanPostProcessor 決定
*/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModuleInject {
	/** 注入類別 */
    Class<?> type() default Object.class;
    /** Bean id */
    String qualifier() default "";
}
