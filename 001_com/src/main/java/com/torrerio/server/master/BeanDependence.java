/*
 * Pairs a bean name with the name it is exposed as. The one-argument constructor uses the same
 * name for both.
 */
package com.torrerio.server.master;

public class BeanDependence {
    public String name;
    public String as;

    public BeanDependence(String name, String as) {
        this.name = name;
        this.as = as;
    }

    public BeanDependence(String name) {
        this(name, name);
    }
}
