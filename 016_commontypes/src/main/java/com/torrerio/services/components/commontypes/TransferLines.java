/*
 * Wraps an array of TransferLine segments. The copy constructor builds a new array and clones each
 * non-null segment. equals and hashCode walk the array element by element through the TransferLine
 * methods.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * TransferLine数组的对象封装类。
 */
public class TransferLines implements Serializable {
    // 序列化ID
    private static final long serialVersionUID = 448532024397792671L;
    // 语言包资源
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    /** 线路数组 */
    public TransferLine[] lineItems;

    public TransferLines() {
        lineItems = null;
    }

    public TransferLines(TransferLines other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null", TransferLines.class.getName()));
        }
        // A null array stays null in the copy. Null slots also stay null, because a new array
        // starts filled with nulls.
        if (other.lineItems != null) {
            this.lineItems = new TransferLine[other.lineItems.length];
            for (int i = 0; i < this.lineItems.length; i++) {
                if (other.lineItems[i] != null) {
                    this.lineItems[i] = new TransferLine(other.lineItems[i]);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransferLines)) {
            return false;
        }
        // EqualsBuilder walks the arrays: two nulls match and differing lengths fail. Otherwise
        // each pair of elements is compared with TransferLine.equals.
        TransferLines rhs = (TransferLines) obj;
        // @formatter:off
        EqualsBuilder eb = new EqualsBuilder()
                .append(this.lineItems, rhs.lineItems);
        //@formatter:on
        isEqual = eb.isEquals();
        return isEqual;
    }

    /**
     * Appending the array hashes each element in turn, so arrays with equal content give equal
     * codes.
     */
    @Override
    public int hashCode() {
        // @formatter:off
        HashCodeBuilder hcb = new HashCodeBuilder(175, 191)
                .append(lineItems);
        //@formatter:on
        return hcb.toHashCode();
    }
}
