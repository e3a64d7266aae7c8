/*
 * Names a data repository, its type and its RepositorySetting. The copy constructor behind copy()
 * copies the three references, so the config object is shared with the source. The fluent setters
 * name, type and config each assign one field and return this for chaining. equals and hashCode
 * are both final and use all three fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.repository.RepositorySetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 数据源设置类
 */
public class RepositoryConfig implements Serializable {

    private static final long serialVersionUID = 5681021410452507854L;
    public String name;
    public String type;
    public RepositorySetting config;

    public RepositoryConfig() {
    }

    /**
     * A null repository throws NullPointerException at the first field read.
     */
    public RepositoryConfig(RepositoryConfig repository) {
        this.name = repository.name;
        this.type = repository.type;
        this.config = repository.config;
    }

    public final RepositoryConfig copy() {
        return new RepositoryConfig(this);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof RepositoryConfig)) {
            return false;
        }
        RepositoryConfig that = (RepositoryConfig) o;
        return new EqualsBuilder().append(this.name, that.name)
                .append(this.type, that.type)
                .append(this.config, that.config)
                .isEquals();
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder(101, 103)
                .append(this.config)
                .append(this.name)
                .append(this.type)
                .toHashCode();
    }

    /**
     * Returning this allows chains such as new RepositoryConfig().name(n).type(t).config(s).
     */
    public RepositoryConfig name(String name) {
        this.name = name;
        return this;
    }

    public RepositoryConfig type(String type) {
        this.type = type;
        return this;
    }

    public RepositoryConfig config(RepositorySetting setting) {
        this.config = setting;
        return this;
    }

}
