/*
 * Holds the user and the cluster master user for the current thread, with fluent setters, in an
 * inheritable thread-local. Threads started later from that thread see the same context object.
 */
package com.torrerio.services.util;

public class SecurityContext {
    private final static InheritableThreadLocal<SecurityContext> contextHolder = new InheritableThreadLocal<SecurityContext>();

    private String user;
    private String clusterMasterUser;

    public String getUser() {
        return user;
    }

    public String getClusterMasterUser() {
        return clusterMasterUser;
    }

    public SecurityContext setUser(String user) {
        this.user = user;
        return this;
    }

    public SecurityContext setClusterMasterUser(String clusterMasterUser) {
        this.clusterMasterUser = clusterMasterUser;
        return this;
    }

    @Override
    public String toString() {
        return String.format("user:%s,clusterUser:%s", this.user, this.clusterMasterUser);
    }

    public static void current(SecurityContext context) {
        contextHolder.set(context);
    }

    public static void closeCurrent(){
        // Call this when a unit of work ends, so that a reused pooled thread does not carry the
        // old context.
        contextHolder.remove();
    }

    public static SecurityContext current() {
        return contextHolder.get();
    }
}
