/*
 * Holds the row and column counts used to split data during preprocessing. It has a copy
 * constructor that rejects null, and equality and hashing based on the two counts.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DataPreProcessInfo implements Serializable{
    private static final long serialVersionUID = -5955101670376125549L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 数据预处理中维度切分的行数目
     */
    public int rowCount;

    /**
     * 数据预处理中维度切分的列数目
     */
    public int columnCount;

    public DataPreProcessInfo() {

    }

    public DataPreProcessInfo(DataPreProcessInfo dataPreProcessInfo) {
        // Copies both counts; a null source throws IllegalArgumentException with a localized
        // message.
        if (dataPreProcessInfo == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    DataPreProcessInfo.class.getName()));
        }
        this.rowCount = dataPreProcessInfo.rowCount;
        this.columnCount = dataPreProcessInfo.columnCount;
    }


    @Override
    public boolean equals(Object obj) {
        // Two objects are equal when they are the same instance, or when the other is a
        // DataPreProcessInfo (subclasses included) with equal columnCount and rowCount.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean equalTo(Object obj) {
        // The direct superclass is Object, so this returns true without calling super.equals, and
        // the field comparison in preEqual is the whole test.
        return DataPreProcessInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean preEqual(Object objToEqual) {
        if(!(objToEqual instanceof DataPreProcessInfo)) {
            return false;
        }
        DataPreProcessInfo dataPreProcessInfo = (DataPreProcessInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.columnCount, dataPreProcessInfo.columnCount);
        builder.append(this.rowCount, dataPreProcessInfo.rowCount);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash; both
        // seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(1301151661, 1301151663);
        builder.append(this.columnCount);
        builder.append(this.rowCount);
        return builder.toHashCode();
    }
}
