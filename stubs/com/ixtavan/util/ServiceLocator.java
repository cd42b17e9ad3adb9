// Stand-in for the sign-on server's ServiceLocator: a small replacement over the Spring
// application context that it is handed.
package com.ixtavan.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives code outside Spring the beans of the application context.
 */
public class ServiceLocator implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}
