/*
 * Connection settings for a RabbitMQ broker: host, port, user name, password and virtual host.
 * copy() makes a field-by-field copy, and equals and hashCode compare all five fields, so a fresh
 * copy equals its source.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RabbitMQConfig {

    public String host;
    /**
     * 5672 is the standard AMQP port that RabbitMQ listens on by default.
     */
    public int port = 5672;
    public String userName;
    public String password;
    public String virtualHost;

    public final RabbitMQConfig copy() {
        // Every field is a String or an int, so this field-by-field copy shares nothing that could
        // change later.
        RabbitMQConfig zkConfig = new RabbitMQConfig();
        zkConfig.host = this.host;
        zkConfig.port = this.port;
        zkConfig.userName = this.userName;
        zkConfig.password = this.password;
        zkConfig.virtualHost = this.virtualHost;
        return zkConfig;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1385, 1387);
        hashCodeBuilder.append(this.host);
        hashCodeBuilder.append(this.port);
        hashCodeBuilder.append(this.userName);
        hashCodeBuilder.append(this.password);
        hashCodeBuilder.append(this.virtualHost);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Null would also fail the instanceof test below; this early return only makes the case
        // explicit.
        if (other == null) {
            return false;
        }
        if (!(other instanceof RabbitMQConfig)) {
            return false;
        }
        RabbitMQConfig that = (RabbitMQConfig) other;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.host, that.host);
        equalsBuilder.append(this.port, that.port);
        equalsBuilder.append(this.userName, that.userName);
        equalsBuilder.append(this.password, that.password);
        equalsBuilder.append(this.virtualHost, that.virtualHost);
        return equalsBuilder.isEquals();
    }

}
