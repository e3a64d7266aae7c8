/*
 * Groups the TransferLine entries that make up one route of a transfer solution. The copy
 * constructor rebuilds the array and each non-null line. equals and hashCode treat the array
 * element by element, so two groups with equal lines in the same order are equal and hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 公共汽车换乘的路线信息集合。
 * </p>
 * <p>
 * 表示到达终点时所有在方案中参与换乘的公交线路相关信息，包括上车站和下车站信息。
 * </p>
 */
public class TransferLines implements Serializable {

    private static final long serialVersionUID = 448532024397792671L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public TransferLine[] lineItems;

    public TransferLines() {
    }

    /**
     * 拷贝构造函数。
     *
     * @param transferLines 用于拷贝的源对象。
     */
    public TransferLines(TransferLines transferLines) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferLines == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferLines.class.getName()));
        }

        // A null array stays null; otherwise the length is kept and null slots stay null at the
        // same index.
        if (transferLines.lineItems != null) {
            this.lineItems = new TransferLine[transferLines.lineItems.length];
            for (int i = 0; i < this.lineItems.length; i++) {
                if (transferLines.lineItems[i] != null) {
                    this.lineItems[i] = new TransferLine(transferLines.lineItems[i]);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransferLines)) {
            return false;
        }
        TransferLines rhs = (TransferLines) obj;
        // Arrays compare by length and then element by element with TransferLine.equals; a null
        // array equals only another null array.
        return new EqualsBuilder().append(lineItems, rhs.lineItems).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(175, 191).append(lineItems).toHashCode();
    }


}
