/*
 * Names a request and lists its DCPType entries. A new Request starts with an empty ArrayList. The
 * copy constructor deep-copies each entry. The equals and hashCode methods cover the name and the
 * list, where list equality compares entries in order through DCPType.equals.
 */
package com.torrerio.services.ogc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Request {

    public String name;

    public List<DCPType> dcpList;

    public Request() {
        dcpList = new ArrayList<DCPType>();
    }

    /**
     * this() installs an empty list first, and a null source then throws IllegalArgumentException.
     * Non-null entries are copied through DCPType's copy constructor and null entries are dropped,
     * so a list containing nulls yields a shorter copy. A null source list leaves the copy's list
     * null.
     */
    public Request(Request other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException();
        }
        this.name = other.name;
        if (other.dcpList != null) {
            for (int i = 0; i < other.dcpList.size(); i++) {
                DCPType dcp = other.dcpList.get(i);
                if (dcp != null) {
                    this.dcpList.add(new DCPType(dcp));
                }
            }
        } else {
            dcpList = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || preEqual(obj) && equalFields(obj);

    }

    private boolean preEqual(Object obj) {
        return Request.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalFields(Object obj) {
        if (!(obj instanceof Request)) {
            return false;
        }
        Request rhs = (Request) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.name, rhs.name);
        // EqualsBuilder falls back to List.equals, which compares sizes and then elements in
        // order; two null lists count as equal.
        builder.append(this.dcpList, rhs.dcpList);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The list contributes List.hashCode,
        // which combines each DCPType.hashCode in order.
        HashCodeBuilder builder = new HashCodeBuilder(1177, 1179);
        builder.append(this.name);
        builder.append(this.dcpList);
        return builder.toHashCode();
    }
}
