package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Query condition on one dataset or layer: a filter, the ids and fields wanted, ordering and grouping, joins and links.
 */
public class QueryParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Used only for the message of the null-source error in the copy constructor.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    public String name;

    public int[] ids;

    public String attributeFilter;

    public String[] fields;

    public String orderBy;

    public String groupBy;

    public JoinItem[] joinItems;

    public LinkItem[] linkItems;

    public QueryParameter() {
    }

    public QueryParameter(String name) {
        this.name = name;
    }

    public QueryParameter(String name, String attributeFilter) {
        this.name = name;
        this.attributeFilter = attributeFilter;
    }

    /**
     * The arrays are copied, so resizing or replacing entries in the copy leaves the source alone.
     * The JoinItem and LinkItem objects in them are shared with the source.
     */
    public QueryParameter(QueryParameter queryParameter) {
        if (queryParameter == null) {
            // A null source is rejected rather than yielding an empty parameter. The message names
            // this class.
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", QueryParameter.class.getName()));
        }
        this.name = queryParameter.name;
        this.ids = queryParameter.ids == null ? null : Arrays.copyOf(queryParameter.ids, queryParameter.ids.length);
        this.attributeFilter = queryParameter.attributeFilter;
        this.fields = queryParameter.fields == null ? null : Arrays.copyOf(queryParameter.fields, queryParameter.fields.length);
        this.orderBy = queryParameter.orderBy;
        this.groupBy = queryParameter.groupBy;
        this.joinItems = queryParameter.joinItems == null ? null : Arrays.copyOf(queryParameter.joinItems, queryParameter.joinItems.length);
        this.linkItems = queryParameter.linkItems == null ? null : Arrays.copyOf(queryParameter.linkItems, queryParameter.linkItems.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof QueryParameter)) {
            return false;
        }
        QueryParameter target = (QueryParameter) obj;
        // EqualsBuilder compares arrays element by element, not by reference, so a copy equals its
        // source.
        return new EqualsBuilder().append(name, target.name).append(ids, target.ids).append(attributeFilter, target.attributeFilter)
                .append(fields, target.fields).append(orderBy, target.orderBy).append(groupBy, target.groupBy)
                .append(joinItems, target.joinItems).append(linkItems, target.linkItems).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs two odd numbers and throws IllegalArgumentException on an even
        // one. It hashes arrays by content, matching equals.
        return new HashCodeBuilder(1117, 1119).append(name).append(ids).append(attributeFilter).append(fields).append(orderBy)
                .append(groupBy).append(joinItems).append(linkItems).toHashCode();
    }
}
