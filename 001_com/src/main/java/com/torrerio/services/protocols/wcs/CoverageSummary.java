/*
 * Summarizes a coverage with a title, a description, a WGS84 box and an identifier, and can hold
 * child summaries, so summaries form a tree. The copy constructor rebuilds that tree recursively
 * and gives each node its own BoundingBox copy and child list. Both equals and hashCode walk the
 * same tree through List's element comparison.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CoverageSummary {
    public String title;
    public String description;
    public BoundingBox wgs84BoundingBox;
    public String identifier;
    /**
     * Holds child summaries of the same type; copying, comparing and hashing each recurse once per
     * level of nesting.
     */
    public List<CoverageSummary> coverageSummaryList;

    public CoverageSummary() {
    }

    /**
     * Throws IllegalArgumentException on null. Each child also goes through this constructor, so a
     * null entry in any child list throws as well.
     */
    public CoverageSummary(CoverageSummary obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
        this.title = obj.title;
        this.description = obj.description;

        if (obj.wgs84BoundingBox != null) {
            this.wgs84BoundingBox = new BoundingBox(obj.wgs84BoundingBox);
        }

        this.identifier = obj.identifier;

        if (obj.coverageSummaryList != null) {
            this.coverageSummaryList = new ArrayList<CoverageSummary>();
            // The copy recurses: a root with two children that each hold one grandchild makes five
            // constructor calls in all.
            for (CoverageSummary coverageSummary : obj.coverageSummaryList) {
                this.coverageSummaryList
                        .add(new CoverageSummary(coverageSummary));
            }
        }

    }

    public boolean equals(Object obj) {
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        return CoverageSummary.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof CoverageSummary)) {
            return false;
        }
        CoverageSummary check = (CoverageSummary) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.title;
        current = check.title;
        builder.append(value, current);
        value = this.description;
        current = check.description;
        builder.append(value, current);
        value = this.wgs84BoundingBox;
        current = check.wgs84BoundingBox;
        builder.append(value, current);
        value = this.identifier;
        current = check.identifier;
        builder.append(value, current);
        value = this.coverageSummaryList;
        current = check.coverageSummaryList;
        // Compares the child lists element by element and recurses into each child's equals.
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(11139, 11141);
        builder.append(this.title);
        builder.append(this.description);
        builder.append(this.wgs84BoundingBox);
        builder.append(this.identifier);
        builder.append(this.coverageSummaryList);
        return builder.toHashCode();
    }

}
