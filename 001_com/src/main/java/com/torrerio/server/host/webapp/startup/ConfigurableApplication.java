/*
 * JAX-RS Application whose resource classes and singletons are set from outside rather than fixed
 * in code; both start as empty sets.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.core.Application;

public class ConfigurableApplication extends Application {

    private Set<Class<?>> classes    = Collections.emptySet();

    private Set<Object>   singletons = Collections.emptySet();

    public ConfigurableApplication() {}

    @Override
    public Set<Class<?>> getClasses() {
        return classes;
    }

    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }

    public void setClasses(Set<Class<?>> classes) {
        // Copies into a new HashSet, so later changes to the caller's set do not reach the
        // application; the getter returns this copy.
        this.classes = Sets.newHashSet(classes);
    }

    public void setSingletons(Set<Object> singletons) {
        this.singletons = Sets.newHashSet(singletons);
    }

    /**
     * The varargs overloads build a set and delegate to these copying setters.
     */
    public void setSingletons(Object... singletons) {
        setSingletons(Sets.<Object> newHashSet(singletons));
    }

    public void setClasses(Class<?>... classes) {
        setClasses(Sets.<Class<?>> newHashSet(classes));
    }
}
