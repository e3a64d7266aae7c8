/*
 * Holds the result of a transit query between two points: an array of candidate TransferSolution
 * objects, one detailed TransferGuide for the default strategy, and a walking flag that starts
 * false. The copy constructor rebuilds the solutions and the guide through their own copy
 * constructors, which copy the nested lines and legs in turn. equals and hashCode cover all three
 * fields, with the array compared element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 公共汽车换乘方案的结果集合。
 * </p>
 * <p>
 * 本类描述了对于两点间的公交查询，符合条件的换乘方案结果集合， 同时包括了按照默认策略下的最优换乘方案结果。
 * </p>
 */
public class TransferSolutions implements Serializable {

    private static final long serialVersionUID = -582009586818111590L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 符合条件的换乘方案集合
     */
    public TransferSolution[] solutionItems;

    /**
     * 在默认策略下的最优换乘方案
     */
    public TransferGuide defaultGuide;

    /**
     * 换乘方案是否包含步行路线
     */
    public boolean suggestWalking = false;

    /**
     * 默认构造函数。
     */
    public TransferSolutions() {
    }

    /**
     * TransferSolutions 拷贝构造函数。
     *
     * @param transferSolutions 用于拷贝的源对象。
     */
    public TransferSolutions(TransferSolutions transferSolutions) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferSolutions == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferSolutions.class.getName()));
        }
        // A null array stays null; otherwise the length is kept and null slots stay null.
        if (transferSolutions.solutionItems != null) {
            this.solutionItems = new TransferSolution[transferSolutions.solutionItems.length];
            for (int i = 0; i < this.solutionItems.length; i++) {
                if (transferSolutions.solutionItems[i] != null) {
                    this.solutionItems[i] = new TransferSolution(transferSolutions.solutionItems[i]);
                }
            }
        }
        // A null guide stays null. Otherwise TransferGuide's copy constructor rebuilds it along
        // with each of its legs.
        if (transferSolutions.defaultGuide != null) {
            this.defaultGuide = new TransferGuide(transferSolutions.defaultGuide);
        }
        this.suggestWalking = transferSolutions.suggestWalking;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransferSolutions)) {
            return false;
        }
        TransferSolutions rhs = (TransferSolutions) obj;
        // The guide is compared with TransferGuide.equals, which in turn compares its legs one by
        // one.
        return new EqualsBuilder().append(solutionItems, rhs.solutionItems)
                .append(defaultGuide, rhs.defaultGuide).append(suggestWalking, rhs.suggestWalking)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires; it appends the same three fields as
        // equals.
        return new HashCodeBuilder(179, 381).append(solutionItems).append(defaultGuide)
                .append(suggestWalking).toHashCode();
    }


}
