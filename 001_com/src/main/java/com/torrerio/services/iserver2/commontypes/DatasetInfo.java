/*
 * Describes one dataset by its name, its datasource, its DatasetType and its Rect2D bounds, all
 * held in public fields. The copy constructor builds an instance that shares no Rect2D or Point2D
 * with its source, and equals and hashCode let instances be compared by value.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 数据集信息
 */
class DatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is not serialized; it only supplies the localized message used when the copy
     * constructor gets null.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");
    /**
     * 数据集范围
     */
    public Rect2D bounds;
    /**
     * 数据集名称，不带数据源前缀
     */
    public String datasetName;
    /**
     * 数据集类型
     */
    public DatasetType datasetType;
    /**
     * 数据集所在的数据源名称
     */
    public String datasourceName;

    /**
     * 默认的无参数构造函数
     */
    public DatasetInfo() {
        // Starting from UNDEFINED keeps datasetType non-null on a new instance, while the names
        // and bounds stay null until they are assigned.
        this.datasetType = DatasetType.UNDEFINED;
    }

    /**
     * @param value 用于初始化对象的 DatasetInfo 对象
     */
    public DatasetInfo(DatasetInfo value) {

        if (value == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.DATASETINFO_CONSTRUCTOR_ARGUMENT_NULL,
                    new Object[0]));
        }

        this.datasetName = value.datasetName;
        this.datasetType = value.datasetType;
        this.datasourceName = value.datasourceName;

        // Bounds are rebuilt corner by corner, so moving a point of the copy never moves the
        // source. A corner that is null in the source is not copied.
        if (value.bounds != null) {
            this.bounds = new Rect2D();

            if (value.bounds.leftBottom != null) {
                this.bounds.leftBottom = new Point2D(value.bounds.leftBottom.x, value.bounds.leftBottom.y);
            }

            if (value.bounds.rightTop != null) {
                this.bounds.rightTop = new Point2D(value.bounds.rightTop.x, value.bounds.rightTop.y);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof DatasetInfo)) {
            return false;
        }
        DatasetInfo that = (DatasetInfo) o;

        // All four fields take part, and bounds are compared through Rect2D's own equals.
        return new EqualsBuilder().append(this.datasetName, that.datasetName).append(this.datasourceName, that.datasourceName)
                .append(this.datasetType, that.datasetType).append(this.bounds, that.bounds).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd. Bounds are left out of the hash,
        // which still agrees with equals because objects equal in all four fields are also equal
        // in these three.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2865, 2867);
        hashCodeBuilder.append(datasetName).append(datasourceName);
        if (datasetType != null) {
            hashCodeBuilder.append(datasetType.getName());
        }
        return hashCodeBuilder.toHashCode();
    }
}
