/*
 * Publishes a bean by binding it in an RPC registry once for each of its interfaces that declares
 * methods, then records a BeanInstanceRegistryInfo in a BeanInfoRegistry. That info holds the
 * member id, name, sequence and one entry per binding path. remove passes the BeanInfoRegistry an
 * info carrying only the name. All four setters must run before add or remove.
 */
package com.torrerio.server.worker;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.torrerio.server.api.BeanInfoRegistry;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo.InterfaceEntry;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.ClassUtils;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class BeanRegistryImpl implements BeanRegistry {
	private Registry registry;
	private BeanInfoRegistry beanInfoRegistry;
	private String prefix;
	private String memberId;
    @Override
	public void add(String name, Object bean, Sequence sequence) {
    	BeanInstanceRegistryInfo info = new BeanInstanceRegistryInfo();
    	info.memberId = memberId;
    	info.name = name;
    	List<InterfaceEntry> list=Lists.newLinkedList();
		// The predicate keeps only interfaces whose getMethods() is non-empty, which counts
		// inherited methods, so marker interfaces are never bound.
		for(Class<?> clazz:ClassUtils.getInterfaces(bean.getClass(), new Predicate<Class<?>>(){
			@Override
			public boolean apply(Class<?> input) {
				return ArrayUtils.isNotEmpty(input.getMethods());
			}})){
			// For example, prefix "/beans", name "orders" and interface com.x.OrderService give
			// "/beans/orders/com.x.OrderService".
			String pathname = prefix + "/" + name + "/" + clazz.getName();
			InterfaceEntry entry = new InterfaceEntry(clazz,pathname);
			try {
				registry.rebind(pathname, (Class<Object>) clazz, bean);
			} catch (RemoteException e) {
				// A failed bind ends add before beanInfoRegistry.add, but bindings made earlier in
				// the loop remain.
				throw new IllegalStateException(e);
			}
			list.add(entry);
		}
		info.sequence = sequence;
		info.entries = list.toArray(new InterfaceEntry[list.size()]);
		
		beanInfoRegistry.add(info);
	}

	@Override
	public void remove(String name) {
		// Only the name is set; memberId, sequence and entries keep their defaults.
		BeanInstanceRegistryInfo info = new BeanInstanceRegistryInfo();
		info.name = name;
		beanInfoRegistry.remove(info);
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	public void setBeanInstanceRegistry(BeanInfoRegistry beanInfoRegistry) {
		this.beanInfoRegistry = beanInfoRegistry;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
