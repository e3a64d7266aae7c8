/*
 * Keeps a named collection of bean entities in step with a BeanRegistry. Each add registers the
 * entity's name, bean and sequence after the collection accepts it, and each remove that finds an
 * entity unregisters it by name. setBeanRegistry must run before any add or remove, because both
 * dereference the registry.
 */
package com.torrerio.server.worker;

import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.config.Named;

/**
 * 增加了对{@link BeanRegistry}接口的同步调用.切记不能保持子类的实例成员,尽可能不要继承本类
 * 
 */
public class BeanEntityCollection<F extends Named, T> extends NamedCollection<BeanEntity<F, T>> {
	private static final long serialVersionUID = -7751658199555097789L;
	private BeanRegistry beanRegistry;

	public BeanEntityCollection() {
		super();
	}

	@Override
	public BeanEntity<F, T> remove(String name) {
		BeanEntity<F, T> entity = super.remove(name);
		// Unknown names return null without touching the registry.
		if (entity != null) {
			beanRegistry.remove(entity.name);
		}
		return entity;
	}

	@Override
	public NamedCollection<BeanEntity<F, T>> add(BeanEntity<F, T> e) {
		NamedCollection<BeanEntity<F, T>> collection = super.add(e);
		beanRegistry.add(e.name, e.bean, e.sequence);
		return collection;
	}

	public void setBeanRegistry(BeanRegistry beanRegistry) {
		this.beanRegistry = beanRegistry;
	}
}
