/*
 * A Spring placeholder configurer that passes every property value through
 * SecurityUtil.securityProperty before the standard conversion. It then records the resolved value
 * of each loaded key in a static map that any code can read through getProperty or getProperties.
 * The map is static and shared by all instances, and loading the class first runs
 * LoggingPrintStream.init.
 */
package com.galvolor.util;

import com.galvolor.logging.LoggingPrintStream;
import com.galvolor.security.SecurityUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 配置Spring自動加密支援.
 * 
 *
 */
public class SpringPropertiesUtil extends PropertyPlaceholderConfigurer {

    /**
     * Log.
     */
    private static Log log = LogFactory.getLog(SpringPropertiesUtil.class);
    /**
     * Map.
     */
    private static Map<String, String> propertiesMap = new ConcurrentHashMap<String, String>();

    static {
        // 初始化LoggingPrintStream
        LoggingPrintStream.init();
    }

    /**
     * 設定system properties模式.
     */
    @Override
    public void setSystemPropertiesMode(final int systemPropertiesMode) {
        super.setSystemPropertiesMode(systemPropertiesMode);
    }

    /**
     * 處理properties.
     * 
     * @param beanFactory
     *            ConfigurableListableBeanFactory
     * @param props
     *            Properties
     */
    @Override
    protected void processProperties(
            final ConfigurableListableBeanFactory beanFactory,
            final Properties props) throws BeansException {

        // The parent call has to run first: it applies placeholders to the bean definitions and
        // registers the resolver that resolveEmbeddedValue in getKey relies on.
        super.processProperties(beanFactory, props);

        for (Object key : props.keySet()) {
            String keyStr = key.toString();
            // The stored value is the resolved one after convertProperty, not the raw entry in
            // props. A key whose value does not resolve is left out.
            String valueStr = this.getKey(beanFactory, key.toString());
            if (valueStr != null) {
                propertiesMap.put(keyStr, valueStr);
            }
        }

    }

    /**
     * 自訂的解密演算法.
     */
    @Override
    protected String convertProperty(final String propertyName,
            final String propertyValue) {
        // 全部的properties都會進到這裡譯碼，所以要判斷一下.
        return super.convertProperty(propertyName,
                SecurityUtil.securityProperty(propertyValue));
    }

    /**
     * Get Key.
     * 
     * @param beanFactory
     *            ConfigurableListableBeanFactory
     * @param key
     *            Key.
     * @return 值.
     */
    private String getKey(final ConfigurableListableBeanFactory beanFactory,
            final String key) {

        // A key already cached, whether by an earlier configurer or an earlier call, is returned
        // as is and not resolved again.
        if (propertiesMap.containsKey(key)) {
            return propertiesMap.get(key);
        }
        String foundProp = null;
        try {
            // Builds a placeholder from the trimmed key, e.g. " db.url " with the default prefix
            // and suffix becomes "${db.url}". The bean factory resolves it, and convertProperty is
            // applied along the way. The result is cached under the untrimmed key.
            foundProp = beanFactory.resolveEmbeddedValue(
                    super.placeholderPrefix + key.trim()
                            + super.placeholderSuffix);
            propertiesMap.put(key, foundProp);
        } catch (IllegalArgumentException e) {
            // An unresolvable placeholder makes the resolver throw IllegalArgumentException. It is
            // logged and null is returned, so processProperties skips that key.
            log.error("PortalConfigurer failed", e);
        }
        return foundProp;
    }

    /**
     * 取得properties.
     * 
     * @param name
     *            Key.
     * @return 值.
     */
    public static String getProperty(final String name) {
        return propertiesMap.get(name);
    }

    /**
     * 取得properties.
     * 
     * @return 全部properties.
     */
    public static Map<String, String> getProperties() {
        // Read-only view backed by the live map, so values stored by later loads show through it.
        return Collections.unmodifiableMap(propertiesMap);
    }

}
