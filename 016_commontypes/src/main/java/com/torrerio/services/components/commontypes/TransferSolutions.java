/*
 * Collects the transit plans returned for one query, along with the guide for the default plan and
 * a walking hint. The copy constructor clones the plan array deeply through TransferSolution, and
 * clones the guide with TransferGuide's copy constructor, so editing the copy's nested objects
 * leaves the source alone. equals and hashCode use the same three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 公交换乘方案结果封装类
 */
public class TransferSolutions implements Serializable {
    // 序列化ID
    private static final long serialVersionUID = -582009586818111590L;
    // 语言包资源
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    /** 换乘方案数组 */
    public TransferSolution[] solutionItems;
    /** 默认方案对应的分段线路、起止站名等信息。 */
    public TransferGuide defaultGuide;
    /** 是否建议步行 */
    public boolean suggestWalking = false;

    /**
     * Only the array is reset here; defaultGuide starts null and suggestWalking starts false from
     * their declarations.
     */
    public TransferSolutions() {
        this.solutionItems = null;
    }

    public TransferSolutions(TransferSolutions other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null",
                    TransferSolutions.class.getName()));
        }
        // The array keeps the source's length, and null plans stay null in the copy.
        if (other.solutionItems != null) {
            this.solutionItems = new TransferSolution[other.solutionItems.length];
            for (int i = 0; i < this.solutionItems.length; i++) {
                if (other.solutionItems[i] != null) {
                    this.solutionItems[i] = new TransferSolution(
                            other.solutionItems[i]);
                }
            }
        }
        // A null guide stays null in the copy; otherwise it is cloned rather than shared.
        if (other.defaultGuide != null) {
            this.defaultGuide = new TransferGuide(other.defaultGuide);
        }
        this.suggestWalking = other.suggestWalking;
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
        if (!(obj instanceof TransferSolutions)) {
            return false;
        }
        // The guide is compared with TransferGuide.equals, and the plan array element by element
        // through TransferSolution.equals.
        TransferSolutions rhs = (TransferSolutions) obj;
        // @formatter:off
        EqualsBuilder eb = new EqualsBuilder()
                .append(this.solutionItems, rhs.solutionItems)
                .append(this.defaultGuide, rhs.defaultGuide)
                .append(this.suggestWalking, rhs.suggestWalking);
        //@formatter:on
        isEqual = eb.isEquals();
        return isEqual;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects share a code.
     */
    @Override
    public int hashCode() {
        // @formatter:off
        HashCodeBuilder hcb = new HashCodeBuilder(179, 381)
                .append(solutionItems)
                .append(defaultGuide)
                .append(suggestWalking);
        //@formatter:on
        return hcb.toHashCode();
    }
}
