/*
 * Pairs one key object with a list of bound objects. Additions keep their order and allow
 * duplicates. Removal drops the first entry that is equal to the argument. getReferObjects returns
 * a fresh copy, so callers cannot change the internal list through it.
 */
package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定关系描述类
 */
public final class Binding {

    private Object bindingKey;

    private java.util.List<Object> referObjects;

    public Binding() {
        referObjects = new ArrayList<Object>();
    }

    public void setBindingKey(Object bindingKey) {
        this.bindingKey = bindingKey;
    }

    public void addBinding(Object object) {
        referObjects.add(object);
    }

    public void removeBinding(Object object) {
        referObjects.remove(object);
    }

    public Object getBindingKey() {
        return bindingKey;
    }

    public List<Object> getReferObjects() {
        java.util.List<Object> objects = new ArrayList<Object>();
        objects.addAll(referObjects);
        return objects;
    }
}
