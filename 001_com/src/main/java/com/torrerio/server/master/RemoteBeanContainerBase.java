/*
 * Base for bean containers that register bean instances described by BeanInstanceRegistryInfo and
 * keep them in a concurrent name-to-object map. Subclasses supply doAdd, and add calls it. The
 * map, the registry and the listener and validator fields are protected state shared with
 * subclasses, which read them inside doAdd. MethodKey lets methods be used as map keys by name and
 * parameter types.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.BeanInfoRegistry;
import com.torrerio.server.api.BeanInstanceContainer;
import com.torrerio.server.api.BeanLifecycleListener;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.MethodInvokingHelper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 远程容器基类，实现注册逻辑
 */
public abstract class RemoteBeanContainerBase implements BeanInfoRegistry,BeanInstanceContainer{

    protected Registry registry;
    protected ConcurrentMap<String,Object> objects = Maps.newConcurrentMap();
    protected BeanLifecycleListener listener = MethodInvokingHelper.nullObject(BeanLifecycleListener.class);
    /**
     * The setter below stores its argument unwrapped, so passing null replaces this default with
     * null.
     */
    protected SequenceValidator sequenceValidator = MethodInvokingHelper.nullObject(SequenceValidator.class,Boolean.TRUE);

    public void setRegistry(Registry value){
        this .registry = value;
    }

    public void setListener(BeanLifecycleListener value) {
        // Unlike the sequence validator, the listener is passed through MethodInvokingHelper
        // before it is stored.
        this .listener = MethodInvokingHelper.ignoreException(value,BeanLifecycleListener.class);
    }

    public void setSequenceValidator(SequenceValidator value){
        this .sequenceValidator = value;
    }

    @Override
    public Map<String, Object> getAll() {
        // A read-only view, not a copy: later changes to objects show through it, but callers
        // cannot change the map.
        return Collections.unmodifiableMap(objects);
    }

    abstract void doAdd(BeanInstanceRegistryInfo info) throws ClassNotFoundException;

    @Override
    public void add(BeanInstanceRegistryInfo info) {
        // Rethrows ClassNotFoundException as an unchecked IllegalStateException, keeping it as the
        // cause, so callers of add need not handle a checked exception.
        try {
            doAdd(info);
        } catch (ClassNotFoundException e) {
           throw new IllegalStateException(e);
        }
    }


    /**
     * 立足与增加方法的唯一性
     *  <p/>不同方法名一定怀存到两个不同的 MethodKey 实例对象中
     */
    protected static class MethodKey {

        private String name;// 方法名称
        private Class<?>[] parameterTypes;// 参数类型
        private final int hashCodeValue;// 保存该方法的 hashCode 值，优化执行效率

        MethodKey(Method method) {
            this .name = method.getName();
            this .parameterTypes = method.getParameterTypes();

            // The hash is computed once here; name and parameterTypes are never reassigned
            // afterwards, so the cached value stays valid.
            this .hashCodeValue = new HashCodeBuilder().append(name).append(parameterTypes)
                    .toHashCode();
        }


        @Override
        public boolean equals(Object obj) {
            if (obj == this ) {
                return true;
            }

            if (!(obj instanceof MethodKey)) {
                return false;
            }

            MethodKey key = (MethodKey) obj;

            // Arrays are compared element by element, so keys from two Method objects with equal
            // name and parameter types match even when their declaring classes or return types
            // differ.
            return new EqualsBuilder().append(name, key.name).append(parameterTypes,
                    key.parameterTypes).isEquals();
        }

        @Override
        public int hashCode() {
            return this.hashCodeValue;
        }
    }
}
