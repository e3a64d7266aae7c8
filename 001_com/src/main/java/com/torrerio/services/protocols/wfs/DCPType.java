/*
 * Holds the HTTP method name and URL of one endpoint, and can copy another instance.
 */
package com.torrerio.services.protocols.wfs;

/**
 * Distributed Computing Platform
 * 分布式计算平台
 */

public class DCPType {
    public String methodName;
    public String url;

    public DCPType() {
    }

    /**
     * Throws IllegalArgumentException on null. The two strings are shared with the source, which
     * is enough because strings cannot change.
     */
    public DCPType(DCPType obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
        this.methodName = obj.methodName;
        this.url = obj.url;
    }
}
