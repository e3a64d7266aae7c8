/*
 * Describes one request for scene data: a file name, a relative path and path type, a level and
 * tile indices, a scale, a version, a file extension, bounds, a compression type, extra tile
 * information and requested fields. level and scale default to -1. The copy constructor gives the
 * copy its own Rectangle2D bounds and assigns every other field directly, and copy() goes through
 * it. equals requires the exact same class and compares all fourteen fields; hashCode uses the
 * same fields, except that scale is added only when positive.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 请求数据的参数
 * 
 *
 */
public class RealspaceDataParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 请求数据的文件名 ，加上该选项后，不会拼 "_X_Y"， 主要针对 Img 格式
     */
    public String         dataName;
    public DataFindType  dataFindType;
    /**
     * 请求数据的级别信息(工作空间以数据集模式存储的情况下才有用)
     */
    public int               level             = -1;

    /**
     * 请求数据的相对位置(瓦片集在iserver路径下的相对路径)
     */
    public String         relativePath;
    
    /**
     * 请求此次数据的版本号
     */
    public String         dataVersion;

    /**
     * 瓦片在级别中行索引值(工作空间以数据集模式存储的情况下才有用)
     */
    public int               xIndex;

    /**
     * 瓦片在级别中列索引值(工作空间以数据集模式存储的情况下才有用)
     */
    public int               yIndex;

    /**
     * 请求此次数据文件名后缀(如img_nt6,dem_nt6,dgn)
     */
    public String         fileExtension;

    /**
     * 瓦片对应的实际范围(地理坐标系)
     */
    public Rectangle2D  bounds;

    /**
     * 影像金字塔模型用到此选项(级别信息)
     */
    public double         scale             = -1;

    public RelativePathType  relativePathType;
	
    /**
     * 请求压缩数据的类型
     */
    public CompressType compressType;

	/**
	 * 用于结合recordInfo中的层次信息，获取其它索引文件的偏移
	 */
	public String         extraTiles;

	/**
	 * 请求矢量文件字段（请求多个字段时使用半角逗号隔开）
	 */
	public String         fields;

    /**
     * 构造函数
     */
    public RealspaceDataParam(){
    	
    }
    
    /**
     * 复制构造函数。
     * 
     * @param param 被复制的实例。不可为空。
     */
    public RealspaceDataParam(RealspaceDataParam param){
    	// A null source is rejected with the constructor.argument.null message naming this class.
    	if (param == null) {
    		throw new IllegalArgumentException(resource.getMessage(
    				"constructor.argument.null", RealspaceDataParam.class.getName()));
    	}
    	
        // Bounds are rebuilt through Rectangle2D's copy constructor, so later edits to the source
        // bounds do not reach the copy; null source bounds leave the copy's bounds null.
        if (param.bounds != null) {
            this.bounds = new Rectangle2D(param.bounds);
        }
        
    	// The remaining fields are assigned directly, without further copying.
    	this.dataFindType = param.dataFindType;
    	this.dataName = param.dataName;
    	this.dataVersion = param.dataVersion;
    	this.fileExtension = param.fileExtension;
    	this.relativePath = param.relativePath;
    	this.level = param.level;
    	this.xIndex = param.xIndex;
    	this.yIndex = param.yIndex;
    	this.scale = param.scale;
    	this.relativePathType = param.relativePathType;
    	this.compressType = param.compressType;
    	this.extraTiles = param.extraTiles;
    	this.fields = param.fields;
    }
    
    /**
     * 复制当前对象。
     * @return 返回当前对象的复制。
     */
    public RealspaceDataParam copy() {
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

        // The exact class check means a subclass instance never equals a RealspaceDataParam with
        // the same field values.
        if (obj.getClass() != getClass()) {
            return false;
        }
        

        RealspaceDataParam compared = (RealspaceDataParam) obj;
        return new EqualsBuilder().append(bounds, compared.bounds)
                .append(dataFindType, compared.dataFindType)
                .append(dataName, compared.dataName)
                .append(dataVersion, compared.dataVersion)
                .append(fileExtension, compared.fileExtension)
                .append(relativePath, compared.relativePath)
                .append(level, compared.level).append(xIndex, compared.xIndex)
                .append(yIndex, compared.yIndex).append(scale, compared.scale)
                .append(relativePathType, compared.relativePathType)
                .append(compressType, compared.compressType)
				.append(extraTiles, compared.extraTiles)
				.append(fields, compared.fields)
                .isEquals();
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1027, 1029).append(bounds)
                .append(dataName).append(dataVersion).append(fileExtension)
                .append(relativePath).append(level).append(xIndex)
                .append(yIndex).append(relativePathType).append(dataFindType)
                .append(compressType)
				.append(extraTiles)
				.append(fields);
        // scale is hashed only when positive, so the default -1 and 0 add nothing; equal instances
        // have the same scale and still hash alike. Example: scale 0.5 is appended, scale -1 is
        // not.
        if (scale > 0) {
            hashCodeBuilder.append(scale);
        }

        return hashCodeBuilder.toHashCode();

    }
}
