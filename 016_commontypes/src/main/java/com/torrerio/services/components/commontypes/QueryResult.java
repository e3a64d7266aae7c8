package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 特征要素查询结果类。
 */
public class QueryResult implements Serializable {

    private static final ResourceManager resource         = ResourceManager.getCommontypesResource();
    private static final long            serialVersionUID = 9144341765992006935L;

    /**
     * 查询结果总数
     */
    public int                           totalCount;

    /**
     * <p>
     * 包含查询结果的记录集数组。
     * </p>
     * <p>
     * 例如构造查询参数集合对象查询并使用该参数集合对象，代码如下：
     * 
     * <pre>
     * <code>
     * <p>//构造查询参数集合</p>
     * <p>QueryParameterSet paramsSet = new QueryParameterSet();</p>
     * <p>QueryParameter params = new QueryParameter();</p>
     * <p>params.name = "世界国家@World";</p> 
     * <p>params.attributeFilter = "SMID<150";</p>
     * <p><i>//设置返回哪些字段</i></p>
     * <p>params.fields = new String[] { "SMID", "SMSDRIN", "SMSDRAX", "SMSDRAY", "SMSDRIX" };</p>
     * <p>paramsSet.queryParams = new QueryParameter[] { params };</p>
     * <p>//设置返回的对象类型</p>
     * <p>String isReturnInfo = "returncontent=true"; </p>  
     * <p>QueryResult info = gis.queryDatasets(paramsSet, isReturnInfo);</p>
     * <p><i>//获取记录集数组</i></p>
     * <p>Recordset[] recordsets = info.recordsets;</p>
     * <p><i>//获取记录集对象</i></p>
     * <p>Recordset record = recordsets[0];</p>
     * <p><i>//从记录集中获取对象</i></p>
     * <p>com.torrerio.services.components.commontypes.Feature feature = record.features[0];</p>
     * </code>
     * </pre>
     * 
     * </p>
     */
    public Recordset[]                   recordsets;

    /**
     * 根据查询自定义参数返回与之对应的自定义结果。 目前此属性已经废弃, 此属性的功能已经集成到 属性{@link #recordsets}中。
     */
    public String                        customResponse;

    /**
     * 当前查询结果的总数。
     */
    public int                           currentCount;

    /**
     * QueryResult 默认的构造函数。
     */
    public QueryResult() {
        // Starts with an empty array rather than null, so callers can loop over recordsets without
        // a null check.
        this.recordsets = new Recordset[0];
    }

    /**
     * 拷贝构造函数，记录集数组为共享引用。
     * @param other
     */
    public QueryResult(QueryResult other) {
        if (other != null) {
            this.totalCount = other.totalCount;
            this.customResponse = other.customResponse;
            this.currentCount = other.currentCount;
            // The array is shared, not cloned, so changing a Recordset through either object shows
            // in both.
            this.recordsets = other.recordsets;
        } else {
            String msg = resource.getMessage("constructor.argument.null", QueryResult.class.getName());
            throw new IllegalArgumentException(msg);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with arrays hashed by content.
        return new HashCodeBuilder(91, 93)
                .append(this.totalCount)
                .append(this.recordsets)
                .append(this.customResponse)
                .append(this.currentCount)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof QueryResult)) {
            return false;
        }

        QueryResult p = (QueryResult) obj;
        return new EqualsBuilder()
                .append(this.totalCount, p.totalCount)
                .append(this.recordsets, p.recordsets)
                .append(this.customResponse, p.customResponse)
                .append(this.currentCount, p.currentCount)
                .isEquals();
    }
}
