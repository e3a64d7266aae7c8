/*
 * Describes a coverage in detail: title, description, keywords, an identifier, a domain, a range
 * type, and supported CRSs and formats. It has a deep copy constructor and equality over all eight
 * fields. The copy constructor rebuilds the domain and range through their own copy constructors
 * and gives the copy its own string lists. Null members stay null, so equality between a copy and
 * its source is never broken by an empty list standing in for a null one.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CoverageDescription {
    public String title;
    public String description;
    public List<String> keywords;
    public String identifier;
    public CoverageDomain domain;
    public RangeType range;
    public List<String> supportedCRSList;
    public List<String> supportedFormatList;

    public CoverageDescription() {
    }

    /**
     * Throws IllegalArgumentException on null.
     */
    public CoverageDescription(CoverageDescription obj) {

        if (obj == null) {
            throw new IllegalArgumentException();
        }

        this.title = obj.title;
        this.description = obj.description;
        this.identifier = obj.identifier;

        if (obj.domain != null) {
            // Builds a new CoverageDomain, which in turn builds a new SpatialDomain, so the two
            // descriptions share no domain object.
            this.domain = new CoverageDomain(obj.domain);
        }

        if (obj.range != null) {
            this.range = new RangeType(obj.range);
        }

        if (obj.keywords != null) {
            // The keyword strings are shared but the list is new, so adding or removing keywords
            // on one side leaves the other side alone.
            this.keywords = new ArrayList<String>();
            for (String string : obj.keywords) {
                this.keywords.add(string);
            }
        }

        if (obj.supportedFormatList != null) {
            this.supportedFormatList = new ArrayList<String>();
            for (String string : obj.supportedFormatList) {
                this.supportedFormatList.add(string);
            }
        }

        if (obj.supportedCRSList != null) {
            this.supportedCRSList = new ArrayList<String>();
            for (String string : obj.supportedCRSList) {
                this.supportedCRSList.add(string);
            }
        }

    }

    public boolean equals(Object obj) {
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // Always true because the superclass is Object, which leaves the decision to fieldsEqual.
        return CoverageDescription.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof CoverageDescription)) {
            return false;
        }
        CoverageDescription check = (CoverageDescription) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.title;
        current = check.title;
        builder.append(value, current);
        value = this.description;
        current = check.description;
        builder.append(value, current);
        value = this.identifier;
        current = check.identifier;
        builder.append(value, current);
        value = this.domain;
        current = check.domain;
        builder.append(value, current);
        value = this.range;
        current = check.range;
        builder.append(value, current);
        value = this.keywords;
        current = check.keywords;
        builder.append(value, current);
        // Lists compare by element and by order through List.equals, so ["a","b"] and ["b","a"]
        // differ.
        value = this.supportedCRSList;
        current = check.supportedCRSList;
        builder.append(value, current);
        value = this.supportedFormatList;
        current = check.supportedFormatList;
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and the fields go in the same order as
        // in equals.
        HashCodeBuilder builder = new HashCodeBuilder(
                11131, 11133);
        builder.append(this.title);
        builder.append(this.description);
        builder.append(this.identifier);
        builder.append(this.domain);
        builder.append(this.range);
        builder.append(this.keywords);
        builder.append(this.supportedCRSList);
        builder.append(this.supportedFormatList);
        return builder.toHashCode();
    }

}
