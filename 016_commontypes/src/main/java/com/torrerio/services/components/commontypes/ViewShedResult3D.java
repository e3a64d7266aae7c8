/*
 * Result of a viewshed analysis: inherits the success flag and message from the spatial analysis
 * result and adds the name of the produced dataset. Copying, equality and hashing all defer to the
 * superclass first and then add resultDataset.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 可视域分析服务返回的结果类
 */
public class ViewShedResult3D extends SpatialAnalystResult {
    /**
     * Shared message source, used only to build the text of the null-argument exception.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = -8073491160325951504L;
    /**
     * 可视域结果数据集的名称
     */
    public String resultDataset;

    /**
     * 构造函数
     */
    public ViewShedResult3D() {
        // nothing.
    }

    /**
     * 拷贝构造函数
     *
     * @param result
     */
    public ViewShedResult3D(ViewShedResult3D result) {
        // A null source is rejected with a localized message instead of failing later on a field
        // read.
        if (result == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ViewShedResult3D.class.getName()));
        }

        // Copies only succeed, message and resultDataset; any other state the superclass holds is
        // not carried over by this constructor.
        this.succeed = result.succeed;
        this.message = result.message;
        this.resultDataset = result.resultDataset;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ViewShedResult3D)) {
            return false;
        }
        ViewShedResult3D object = (ViewShedResult3D) obj;

        // Two results are equal only when the superclass equality holds and the dataset names
        // match, with null matching null.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(resultDataset, object.resultDataset).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(171, 177).append(super.hashCode()).append(resultDataset).toHashCode();
    }
}
