/*
 * Builds a component from a ComponentSetting. It loads the class named by its type through
 * Class.forName and creates it with the no-argument constructor. When the result is
 * ComponentContextAware, it receives a DefaultComponentContext holding the setting, the args as a
 * list and an empty map. create rethrows any failure, checked or not, as IllegalStateException.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.server.api.ComponentFactory;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.services.components.ComponentContextAware;

import java.util.Collections;
import java.util.Map;

public class ComponetFactoryImpl implements ComponentFactory{
	@Override
	public Object create(ComponentSetting setting,Object[] args) {
		try {
			return createComponent(setting, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Object createComponent(ComponentSetting setting,Object[] args)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		Object component;
		Class<?> c = Class.forName(setting.type);
			// Needs an accessible no-argument constructor; otherwise InstantiationException or
			// IllegalAccessException reaches create.
			component = c.newInstance();
			if (component instanceof ComponentContextAware) {
				((ComponentContextAware) component)
						.setComponentContext(new DefaultComponentContext(
								setting,Lists.newArrayList(args),emptyMap));
			}

		return component;
	}
	
	private static final Map<String,String> emptyMap = Collections.emptyMap();
}
