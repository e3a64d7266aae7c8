/*
 * Adds ApplicationContextAware to ApplicationContextBasedFactory so a Spring container hands it
 * the current context itself; the override only forwards to the parent setter.
 */
package com.torrerio.server.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 可获得当前context的工厂
 * 
 */
public class CurrentApplicationContextBasedFactory<T> extends
		ApplicationContextBasedFactory<T> implements ApplicationContextAware {

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		super.setApplicationContext(applicationContext);
	}
}
