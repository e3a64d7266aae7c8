/*
 * Describes one transit plan as an array of TransferLines groups plus a transfer count. Copying
 * nests down the chain: each non-null group is cloned with the TransferLines copy constructor,
 * which clones its segments in turn, so the copy shares no segment objects with the source.
 * Equality and hashing cover the array element by element and the count.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 公交换乘方案结果类型
 */
public class TransferSolution implements Serializable {
    // 序列化ID
    private static final long serialVersionUID = 6877070664493516785L;
    // 语言包资源
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    /** 换乘线路 */
    public TransferLines[] linesItems;
    /** 换乘次数 */
    public int transferCount;

    public TransferSolution() {
        this.linesItems = null;
        this.transferCount = 0;
    }

    /**
     * A null source throws a localized IllegalArgumentException. The array length is kept, and
     * null slots stay null.
     */
    public TransferSolution(TransferSolution other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null",
                    TransferSolution.class.getName()));
        }
        if (other.linesItems != null) {
            this.linesItems = new TransferLines[other.linesItems.length];
            for (int i = 0; i < this.linesItems.length; i++) {
                if (other.linesItems[i] != null) {
                    this.linesItems[i] = new TransferLines(other.linesItems[i]);
                }
            }
        }
        this.transferCount = other.transferCount;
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
        if (!(obj instanceof TransferSolution)) {
            return false;
        }
        // Two plans match only if their arrays are equal element by element and their counts
        // match; for example, the same groups with counts 1 and 2 are unequal.
        TransferSolution rhs = (TransferSolution) obj;
        // @formatter:off
        EqualsBuilder eb = new EqualsBuilder()
                .append(this.linesItems, rhs.linesItems)
                .append(this.transferCount, rhs.transferCount);
        //@formatter:on
        isEqual = eb.isEquals();
        return isEqual;
    }

    /**
     * Hashes the same two fields that equals compares, with the array hashed by content.
     */
    @Override
    public int hashCode() {
        // @formatter:off
        HashCodeBuilder hcb = new HashCodeBuilder(1191, 1193)
                .append(linesItems)
                .append(this.transferCount);
        //@formatter:on
        return hcb.toHashCode();
    }
}
