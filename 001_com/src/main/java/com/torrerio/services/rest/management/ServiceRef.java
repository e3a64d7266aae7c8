/*
 * Names a service and whether it is enabled.
 */
package com.torrerio.services.rest.management;

public class ServiceRef{
        public String name;
        public boolean enabled;
    }
