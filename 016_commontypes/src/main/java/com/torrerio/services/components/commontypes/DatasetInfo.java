package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * DatasetInfo类表示数据集的基本信息。
 *
 */
public class DatasetInfo implements Serializable {

    /**
     * Supplies localized messages for the null-argument and unsupported-copy exceptions.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * Fixed at 1. Changing it breaks deserialization of stored dataset infos and their subclasses.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数。
     */
    public DatasetInfo() {
        //标识类型是未定义，其他的属性根据服务底层提供的进行填充
        this.type = DatasetType.UNDEFINED;
    }

    /**
     * 通过指定的 DatasetInfo 对象,构造一个新的 DatasetInfo 对象。
     *
     * @param info DatasetInfo 对象。
     */
    public DatasetInfo(DatasetInfo info){
        // A null source is rejected with a localized message. Subclass copy constructors rely on
        // this check because they call this constructor first.
        if(info == null){
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    DatasetInfo.class.getName()));
        }

        this.name = info.name;
        this.type = info.type;
        this.dataSourceName = info.dataSourceName;
        // Bounds and projection get fresh objects so the copy shares no mutable state with the
        // source. Null stays null.
        if (info.bounds != null) {
            this.bounds = new Rectangle2D(info.bounds);
        }
        this.description = info.description;
        this.encodeType = info.encodeType;
        this.isReadOnly = info.isReadOnly;
        if (info.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(info.prjCoordSys);
        }
        this.tableName = info.tableName;
    }

    /**
     * 数据的描述
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * Rest样例：description = “beijing city ”<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset<br/>
     * 属性：@description<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     */
    public String description;

    /**
     * 数据的投影坐标系
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：PrjCoordSys<br/>
     * 必选：否<br/>
     * Rest样例：prjCoordSys ={@link PrjCoordSys}<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@PrjCoordSys<br/>
     * 类型：PrjCoordSys<br/>
     * 必选：否<br/>
     * </p>
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 数据要素的编码类型
     * <p>
     * <b>pojo属性</b><br/>
     * encodeType：EncodeType<br/>
     * 必选：否<br/>
     * Rest样例：encodeType = “NONE”<br/>
     * 全部取值范围：  {@link EncodeType}<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@EncodeType<br/>
     * 类型：Enum<br/>
     * 必选：否<br/>
     * 全部取值范围：LZW|RLE|DCT|DPT<br/>
     * </p>
     */
    public EncodeType encodeType;

    /**
     * 数据是否只读
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：boolean<br/>
     * 必选：否<br/>
     * Rest样例：isReadOnly = ture/false<br/>
     * 全部取值范围：true/false<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@isReadOnly<br/>
     * 类型：boolean<br/>
     * 必选：否<br/>
     * 取值范围：true/false<br/>
     * </p>
     */
    public boolean isReadOnly;

    /**
     * 数据的名称
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * Rest样例：name = “vegetation”<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@name<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     */
    public String name;

    /**
     * 数据要素的几何类型
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：DatasetType<br/>
     * 必选：否<br/>
     * Rest样例：type = “REGION”<br/>
     * 全部取值范围： {@link DatasetType}<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@DatasetType<br/>
     * 类型：String<br/>
     * 全部取值范围：Point | Line | Region | Text | CAD | TopoPoint | TopoLine | TopoRegion
     * | Network | Network3D | LineM | Grid | Image | Volume | WMS | MultiPoint <br/>
     * 必选：否<br/>
     * </p>
     */
    public DatasetType type;

    /**
     * 数据所属的数据源名称
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * Rest样例：dataSourceName = “myspace”<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@dataSourceName<br/>
     * 类型：String<br/>
     * 必选：是<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     */
    public String dataSourceName;

    /**
     * 数据要素的范围
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：Rectangle2D<br/>
     * 必选：否<br/>
     * Rest样例：bounds = {@link Rectangle2D}<br/>
     * </p>
     */
    public Rectangle2D bounds;

    /**
     * 数据集对应地数据表的名称
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * Rest样例：tableName = “vegetation”<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Dataset<br/>
     * 属性：@tableName<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * 默认值：数据集名称对应的表名<br/>
     * </p>
     */
    public String tableName;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof DatasetInfo)) {
            return false;
        }

        DatasetInfo rhs = (DatasetInfo) other;
        // Subclasses call this through appendSuper. A subclass instance can equal a plain
        // DatasetInfo here, because only instanceof DatasetInfo is checked.
        return new EqualsBuilder().append(name, rhs.name)
                .append(type, rhs.type)
                .append(dataSourceName, rhs.dataSourceName).append(bounds, rhs.bounds)
                .append(description, rhs.description)
                .append(encodeType, rhs.encodeType)
                .append(isReadOnly, rhs.isReadOnly)
                .append(prjCoordSys, rhs.prjCoordSys)
                .append(tableName, rhs.tableName).isEquals();

    }

    @Override
    public int hashCode() {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3, 5)
                .append(name).append(dataSourceName)
                .append(bounds);
        // Enums are hashed by name() so the value is stable across JVM runs. A null enum
        // contributes the text "null" instead.
        if (type != null) {
            hashCodeBuilder.append(type.name());
        } else {
            hashCodeBuilder.append("null");
        }
        hashCodeBuilder.append(description);
        if (encodeType != null) {
            hashCodeBuilder.append(encodeType.name());
        } else {
            hashCodeBuilder.append("null");
        }
        hashCodeBuilder.append(isReadOnly);
        // A null projection contributes the text "null". Otherwise the projection's own hashCode
        // is used, consistent with its equals.
        if (prjCoordSys != null) {
            hashCodeBuilder.append(prjCoordSys.hashCode());
        } else {
            hashCodeBuilder.append("null");
        }
        // description is appended a second time here. The hash still depends only on fields that
        // equals compares.
        hashCodeBuilder.append(description).append(tableName);


        return hashCodeBuilder.toHashCode();
    }

    /**
     * @return 数据集信息
     */
    public DatasetInfo copy() {
        // The base class always throws. Callers need an instance whose subclass overrides copy, as
        // the grid and image subclasses do.
        throw new UnsupportedOperationException(RESOURCE.getMessage("DatasetInfo.copy.unsupport"));
    }
}
