/*
 * Base registry that keeps process classes in a mutable list and returns them as an array.
 */
package com.torrerio.annotation;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProcessRegistry implements ProcessRegistry {

    protected List<Class> classes = new ArrayList<>();

    @Override
    public Class[] getClasses() {
        return classes.toArray(new Class[0]);
    }
}
