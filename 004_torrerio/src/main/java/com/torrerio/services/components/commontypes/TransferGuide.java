/*
 * Holds one transit transfer plan as an array of TransferGuideItem legs, plus a count, a total
 * distance and a transfer count. The copy constructor rebuilds the legs one by one through
 * TransferGuideItem's copy constructor. equals and hashCode both cover the same four fields, and
 * the commons-lang builders handle the items array element by element, so equal guides hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 公交换乘方案。
 * </p>
 * <p>
 * 为一个详细的换乘导航集合。
 * </p>
 */
public class TransferGuide implements Serializable {

    private static final long serialVersionUID = 3093462309181797814L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public TransferGuideItem[] items;
    /**
     * Copied and compared on its own; nothing in this class keeps it in step with items.length.
     */
    public int count;
    public double totalDistance;
    public int transferCount;


    /**
     * TransferGuide 默认构造函数。
     */
    public TransferGuide() {
    }

    /**
     * TransferGuide 拷贝构造函数。
     *
     * @param transferGuide 用于拷贝的源对象。
     */
    public TransferGuide(TransferGuide transferGuide) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferGuide == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferGuide.class.getName()));
        }

        // A null items array stays null in the copy. Otherwise the copy has the same length and
        // null slots stay null: a source of length 3 with slot 1 null gives a copy of length 3
        // with slot 1 null.
        if (transferGuide.items != null) {
            this.items = new TransferGuideItem[transferGuide.items.length];
            for (int i = 0; i < this.items.length; i++) {
                if (transferGuide.items[i] != null) {
                    this.items[i] = new TransferGuideItem(transferGuide.items[i]);
                }
            }
        }
        this.count = transferGuide.count;
        this.totalDistance = transferGuide.totalDistance;
        this.transferCount = transferGuide.transferCount;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity test short-circuits; null and objects of other types fail the instanceof
        // test in equalTo.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this is true and Object's identity-based equals is
        // never reached.
        return TransferGuide.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TransferGuide)) {
            return false;
        }
        TransferGuide obj = (TransferGuide) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.items, obj.items);
        builder.append(this.count, obj.count);
        builder.append(this.totalDistance, obj.totalDistance);
        builder.append(this.transferCount, obj.transferCount);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd seeds. It hashes the items array element by element,
        // matching how equalTo compares it.
        HashCodeBuilder builder = new HashCodeBuilder(11197, 11199);
        builder.append(this.items);
        builder.append(this.count);
        builder.append(this.totalDistance);
        builder.append(this.transferCount);
        return builder.toHashCode();
    }


}
