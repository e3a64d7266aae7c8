/*
 * Describes one transfer solution as an array of TransferLines groups plus the number of line
 * changes. Copying goes two levels deep: each group is rebuilt through TransferLines' copy
 * constructor, which in turn rebuilds each TransferLine. Equality and hashing cover the array,
 * compared element by element, and the transfer count.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 换乘方案。
 * </p>
 * <p>
 * 本类描述了一个换乘方案的结果，包括了方案中的线路切换次数和换乘点的路线集合。
 * </p>
 */
public class TransferSolution implements Serializable {

    private static final long serialVersionUID = 6877070664493516785L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public TransferLines[] linesItems;
    public int transferCount;

    public TransferSolution() {
    }

    /**
     * TransferSolution 拷贝构造函数。
     *
     * @param transferSolution 用于拷贝的源对象。
     */
    public TransferSolution(TransferSolution transferSolution) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferSolution == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferSolution.class.getName()));
        }

        // A null array stays null; otherwise the length is kept and null slots stay null.
        if (transferSolution.linesItems != null) {
            this.linesItems = new TransferLines[transferSolution.linesItems.length];
            for (int i = 0; i < this.linesItems.length; i++) {
                if (transferSolution.linesItems[i] != null) {
                    this.linesItems[i] = new TransferLines(transferSolution.linesItems[i]);
                }
            }
        }
        // Copied as given; nothing here checks it against the number of groups.
        this.transferCount = transferSolution.transferCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransferSolution)) {
            return false;
        }
        TransferSolution rhs = (TransferSolution) obj;
        // Groups are compared in order with TransferLines.equals, so the same groups in a
        // different order make the solutions unequal.
        return new EqualsBuilder().append(linesItems, rhs.linesItems)
                .append(transferCount, rhs.transferCount).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires; the array is hashed element by element,
        // matching equals.
        return new HashCodeBuilder(1191, 1193).append(linesItems).append(transferCount)
                .toHashCode();
    }


}
