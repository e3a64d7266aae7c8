/*
 * Factory that, on each create call, looks up the bean named by beanName in the injected Spring
 * ApplicationContext and returns it after ClassUtils.transform; whether calls share one object
 * depends on that bean's scope. Both setters must run before create.
 */
package com.torrerio.server.common;

import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Factory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * 基于Spring的Factory
 * 
 */
public class ApplicationContextBasedFactory<T> implements Factory<T> {

	private ApplicationContext applicationContext;
	private String beanName;

	@SuppressWarnings({ "unchecked" })
	@Override
	public T create() {
		Object bean = applicationContext.getBean(beanName);
		return (T) ClassUtils.transform(bean);
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
}
