/*
 * Process-wide singleton holding a list of bindings, with at most one binding per key. add first
 * removes any binding whose key is equal to the new one. Lookup is a linear scan using equals, and
 * a null key finds nothing. getBindings returns a copy, so callers cannot change the stored list.
 */
package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.List;

public class GeneralBindings {
    private GeneralBindings() {
    }

    private static GeneralBindings INSTANCE = new GeneralBindings();

    public static GeneralBindings getInstance() {
        return INSTANCE;
    }

    private List<Binding> bindings = new ArrayList<Binding>();

    public void add(Binding binding) {
        // Replaces an existing binding with an equal key, and the new binding goes to the end of
        // the list.
        remove(binding.getBindingKey());
        bindings.add(binding);
    }

    public void remove(Object key) {
        Binding binding = getBinding(key);
        if (binding != null) {
            bindings.remove(binding);
        }
    }

    public Binding getBinding(Object key) {
        if (key == null) {
            return null;
        }

        for (Binding binding : bindings) {
            if (key.equals(binding.getBindingKey())) {
                return binding;
            }
        }
        return null;
    }

    public List<Binding> getBindings() {
        ArrayList<Binding> ret = new ArrayList<Binding>();
        ret.addAll(bindings);

        return ret;
    }
}
