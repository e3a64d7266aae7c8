/*
 * Describes a request for one realspace data item: its name, a DataFindType, tile indexes, level,
 * bounds and scale, plus file extension, relative path and its type, data version and compression
 * type. level and scale start at -1. The copy constructor, used by copy(), duplicates bounds
 * through the Rectangle2D copy constructor and copies the other fields as values or shared
 * references, throwing a localized IllegalArgumentException for null. equals needs the same
 * runtime class and all twelve fields equal; hashCode uses the same fields but adds scale only
 * when it is positive.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 该类指定请求realspace数据子资源的参数。
 * </p>
 */
public class RealspaceDataParam implements Serializable {

    /**
     * Shared localized message source; used only to word the null-argument exception.
     */
    private static final ResourceManager resource         = ResourceManager.getCommontypesResource();
    /**
     * realspace数据名称。
     */
    public String                        dataName;

    /**
     * 数据查找方式，参见
     * {@link com.torrerio.services.components.commontypes.DataFindType}
     */
    public DataFindType                  dataFindType;
    /**
     * 瓦片横向索引，与bounds参数互斥，当dataFindType为DataFindType_IndexXY
     * 时有效
     */
    public int                           xIndex;

    /**
     * 瓦片纵向索引，与bounds参数互斥，当dataFindType为DataFindType_IndexXY 时有效。
     */
    public int                           yIndex;

    /**
     * 显示级别，常用于瓦片地图的缩放级别。
     */
    public int                           level                      = -1;

    /**
     * 文件扩展名。
     */
    public String                        fileExtension;

    /**
     * 文件所在路径。<br/>
     * 名字为dem,img等非3dmodel类型时，该属性为空 。<br/>
     * 名字为3dmodel类型时，该属性一般不为空。
     */
    public String                        relativePath;

    /**
     * realspaceData 对应文件的版本号。
     */
    public String                        dataVersion;

    /**
     * 要获取的dem或img瓦片的经纬度范围
     */
    public Rectangle2D                   bounds;
    /**
     * 地图的精确显示比例尺。<br/>
     * 取值说明： <br/>
     * 与dataFindType为DataFindType_Bounds时，则需要输入此比例尺，其他模式不识别；<br/>
     * 
     */
    public double                        scale                      = -1;
    /**
     * 相对路径存在方式
     */
    public RelativePathType              relativePathType;

    /**
     * 资源的压缩方式
     */
    public CompressType                  compressType;

    /**
     * 构造函数。
     */
    public RealspaceDataParam() {
        // Leaves level and scale at their -1 initializers and every other field at its Java
        // default.
        super();

    }

    /**
     * 拷贝构造函数。
     * 
     * @param value 被拷贝的请求参数
     */
    public RealspaceDataParam(RealspaceDataParam value) {
        if (value != null) {
            // bounds alone is duplicated; a null bounds stays null, and the other fields are
            // copied as values or shared references.
            if (value.bounds != null) {
                this.bounds = new Rectangle2D(value.bounds);
            }
            this.dataFindType = value.dataFindType;
            this.dataName = value.dataName;
            this.dataVersion = value.dataVersion;
            this.fileExtension = value.fileExtension;
            this.relativePath = value.relativePath;
            this.level = value.level;
            this.xIndex = value.xIndex;
            this.yIndex = value.yIndex;
            this.scale = value.scale;
            this.relativePathType = value.relativePathType;
            this.compressType = value.compressType;
        } else {
            String msg = resource.getMessage("constructor.argument.null", RealspaceDataParam.class.getName());
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * copy方法，深度拷贝RealspaceDataParam
     * 
     * @return RealspaceDataParam
     */
    public RealspaceDataParam copy() {
        // Built by the copy constructor, so bounds is a new object while the other reference
        // fields are shared with this one.
        return new RealspaceDataParam(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Comparing getClass() means a subclass instance never equals this class, even with equal
        // fields.
        if (obj.getClass() != getClass()) {
            return false;
        }
        RealspaceDataParam rhs = (RealspaceDataParam) obj;
        // scale is compared through its double bits, so NaN equals NaN but 0.0 and -0.0 differ.
        return new EqualsBuilder()
                .append(this.bounds, rhs.bounds)
                .append(this.dataFindType, rhs.dataFindType)
                .append(this.dataName, rhs.dataName)
                .append(this.dataVersion, rhs.dataVersion)
                .append(this.fileExtension, rhs.fileExtension)
                .append(this.relativePath, rhs.relativePath)
                .append(this.level, rhs.level)
                .append(this.xIndex, rhs.xIndex)
                .append(this.yIndex, rhs.yIndex)
                .append(this.scale, rhs.scale)
                .append(this.relativePathType, rhs.relativePathType)
                .append(this.compressType, rhs.compressType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(1027, 1029)
                .append(this.bounds)
                .append(this.dataName)
                .append(this.dataVersion)
                .append(this.fileExtension)
                .append(this.relativePath)
                .append(this.level)
                .append(this.xIndex)
                .append(this.yIndex)
                .append(this.relativePathType)
                .append(this.dataFindType)
                .append(this.compressType);
        // scale enters the hash only when above zero, so the default -1 and 0 hash the same;
        // equals still tells them apart, and equal objects always take the same branch.
        if (this.scale > 0) {
            hcb.append(this.scale);
        }
        return hcb.toHashCode();
    }

}
