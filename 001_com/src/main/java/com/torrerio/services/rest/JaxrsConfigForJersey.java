/*
 * Serializable settings holding the CORS allowed origin, which defaults to "*", and a default hold
 * time; equality and hashing use both fields.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class JaxrsConfigForJersey implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Access-Control-Allow-Origin 配置，<br/>
     * 默认为*<br/>
     * example:http://a.example, http://b.example
     */
    public String accessControlAllowOrigin = "*";

    /**
     * 默认0.0
     */
    public double defaultHoldTime;

    /**
     * 构造方法
     */
    public JaxrsConfigForJersey() {
        super();
    }

    public void setAccessControlAllowOrigin(String accessControlAllowOrigin) {
        this.accessControlAllowOrigin = accessControlAllowOrigin;
    }

    /**
     * instanceof also accepts subclasses, but equals and hashCode are final so they cannot
     * diverge. EqualsBuilder compares doubles by their bit patterns.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof JaxrsConfigForJersey)) {
            return false;
        }

        JaxrsConfigForJersey config = (JaxrsConfigForJersey)obj;
        return new EqualsBuilder().append(accessControlAllowOrigin, config.accessControlAllowOrigin)
                .append(defaultHoldTime, config.defaultHoldTime).isEquals();
    }

    @Override
    public final int hashCode() {
        // HashCodeBuilder requires odd seeds; hashing the same two fields as equals keeps both
        // methods consistent.
        return new HashCodeBuilder(101, 103).append(accessControlAllowOrigin)
                .append(defaultHoldTime).toHashCode();
    }

}
