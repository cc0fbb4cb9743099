/*
 * Exposes Spring's Environment through static getters: Spring hands the Environment to this bean
 * once, and each getter returns the property converted to the requested type, or the default when
 * it is unset.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class AppUtil implements EnvironmentAware {

	private static Environment environment;

	@Override
	public void setEnvironment(Environment environment) {
		AppUtil.environment = environment;
	}

	public static String getProperty(String key, String defaultValue) {
		// Called before Spring has set up the bean, environment is still null and this throws
		// NullPointerException.
		return environment.getProperty(key, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return environment.getProperty(key, targetType, defaultValue);
	}

}
