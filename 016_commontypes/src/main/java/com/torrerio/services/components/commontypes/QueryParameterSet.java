/*
 * Collects one QueryParameter per dataset to query, plus settings for the whole request: a start
 * record and expected count, network geometry type, custom parameters, what to return
 * (QueryOption), resampling, whether to skip the total count, and a coordinate system. The no-arg
 * constructor sets the defaults LINE, -1 and ATTRIBUTEANDGEOMETRY, and the one-parameter
 * constructor builds on it; the copy constructor does not, taking the source's values instead.
 * standardize() turns startRecord and expectCount values below 1 into 0. equals and hashCode cover
 * the same nine fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 特征提取的查询参数设置类。
 */
public class QueryParameterSet implements Serializable {

    private static final long      serialVersionUID = 1L;
    /**
     * Shared localized message source, used only for the text of the null-argument exception.
     */
    private static final ResourceManager   resource         = ResourceManager.getCommontypesResource();

    /**
     * QueryParameter的数组，用于构造查询参数集合对象，该数组的每个元素代表一个查询参数对象，即提取每个数据集的查询参数。 <br/>
     * 最简单的情况下即查询一个数据集，则构造该类作为QueryParameterSet构造函数的入参。通过该类的属性attributeFilter
     * 可以实现属性过滤查询，并通过属性 fields可以决定返回哪些字段的值。
     */
    public QueryParameter[]        queryParams;

    /**
     * <p>
     * 表示从第几条数据开始往后遍历的值，遍历到数据集的最后一条要素或符合条件的最后一条要素结束。
     * </p>
     * <p>
     * <strong>注意：</strong>startRecord和expectCount这两个参数是在数据量特别大的情况下，客户端请求较少的结果而设计的，
     * 如果你希望遍历数据集中的所有数据，请不要使用这两个参数，否则速度极慢；
     * 如果你希望遍历符合某个查询参数条件的所有数据，也请不要使用这两个参数，而应该用类
     * {@link com.torrerio.services.components.commontypes.QueryParameter}中的pageRecordCount和pageCurrent
     * 来实现
     * </p>
     */
    public int                     startRecord;

    /**
     * <p>
     * 表示最多需要几条数据。
     * </p>
     * <p>
     * <strong>注意：</strong>startRecord和expectCount这两个参数是在数据量特别大的情况下，客户端请求较少的结果而设计的，
     * 如果你希望遍历数据集中的所有数据，请不要使用这两个参数，否则速度极慢；
     * 如果你希望遍历符合某个查询参数条件的所有数据，也请不要使用这两个参数，而应该用类
     * {@link com.torrerio.services.components.commontypes.QueryParameter}中的pageRecordCount和pageCurrent
     * 来实现。
     * </p>
     */
    public int                     expectCount;

    /**
     * 查询网络数据集的类型。
     */
    public GeometryType            networkType;

    /**
     * 用户自定义的查询参数类。
     */
    public String                  customParams;

    /**
     * 查询要素的范围，可以只查询属性和查询空间属性，也可以都需要查询。默认为查询属性和查询空间属性。
     */
    public QueryOption             queryOption;

    /**
     * 查询并返回重采样结果，该值小于0或者大于要查询的结果集个数时，不进行重采样。
     */
    public int                     resampleExpectCount        = -1;

    /**
     * 是否需要统计总记录数，默认为false，需要统计。<br/>
     * 如果设为true，结果中的totalCount值会被设为-1。<br/>
     * 该参数目的是为了对一些不需要totalCount的请求以提升性能
     * <p />
     */
    public boolean                 ignoreTotalCount           = false;

    /**
     * 空间查询参数的投影信息。
     */
    public PrjCoordSys             prjCoordSys;

    /**
     * <p>
     * QueryParameterSet的构造函数, 空构造函数。
     * </p>
     */
    public QueryParameterSet() {
        // startRecord keeps the int default of 0, while resampleExpectCount and ignoreTotalCount
        // keep their initializers, -1 and false.
        this.networkType = GeometryType.LINE;
        this.expectCount = -1;
        this.queryOption=QueryOption.ATTRIBUTEANDGEOMETRY;
    }

    /**
     * <p>
     * QueryParameterSet的构造函数，当只有一个数据集时调用。
     * </p>
     * 
     * @param queryParam 查询参数对象
     */
    public QueryParameterSet(QueryParameter queryParam) {
        // this() runs first so the single-dataset form gets the same defaults; the given parameter
        // is stored as is, not copied, and a null argument gives a one-element array holding null.
        this();
        this.queryParams = new QueryParameter[] { queryParam };
    }

    /**
     * 拷贝构造函数
     * 
     * @param value 查询参数集合
     */
    public QueryParameterSet(QueryParameterSet value) {
        if (value != null) {
            // Each non-null QueryParameter is duplicated through its copy constructor; null
            // elements stay null at the same index, so the array keeps the source's length and
            // positions.
            if (value.queryParams != null) {
                this.queryParams = new QueryParameter[value.queryParams.length];
                for (int i = 0; i < value.queryParams.length; i++) {
                    if (value.queryParams[i] != null) {
                        this.queryParams[i] = new QueryParameter(value.queryParams[i]);
                    }
                }
            }
            // The no-arg constructor is not run here, so a null networkType or queryOption in the
            // source stays null instead of becoming LINE or ATTRIBUTEANDGEOMETRY.
            if (value.networkType != null) {
                this.networkType = value.networkType;
            }
            if (value.queryOption != null) {
                this.queryOption = value.queryOption;
            }
            this.customParams = value.customParams;
            this.startRecord = value.startRecord;
            this.expectCount = value.expectCount;
            this.resampleExpectCount = value.resampleExpectCount;
            this.ignoreTotalCount = value.ignoreTotalCount;
            // The projection object is shared with the source by reference, not duplicated.
            this.prjCoordSys = value.prjCoordSys;
        } else {
            String msg = resource.getMessage("constructor.argument.null", QueryParameterSet.class.getName());
            throw new IllegalArgumentException(msg);
        }

    }

    /**
     * 方法作用： 进行参数的基本纠错，比如当 startRecord < 1，表示不使用该参数进行结果筛选。
     */
    public void standardize() {
        // Any value below 1 becomes 0: a startRecord of -5 or 0 ends as 0, while 1 and above are
        // kept.
        if (this.startRecord < 1) {
            this.startRecord = 0;
        }

        // The same clamp turns the constructor default expectCount of -1 into 0;
        // resampleExpectCount is left as it is.
        if (this.expectCount < 1) {
            this.expectCount = 0;
        }
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(87, 89).append(this.queryParams).append(this.startRecord)
                .append(this.expectCount).append(this.customParams).append(this.resampleExpectCount)
                .append(this.ignoreTotalCount).append(this.prjCoordSys);
        // The enums enter the hash by name only when set; equals compares the same two fields
        // directly, so equal sets take the same branches and hash alike.
        if (this.networkType != null) {
            hcb.append(this.networkType.name());
        }
        if (this.queryOption != null) {
            hcb.append(this.queryOption.name());
        }
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof QueryParameterSet)) {
            return false;
        }

        QueryParameterSet p = (QueryParameterSet) obj;
        // EqualsBuilder compares queryParams element by element, so two sets with equal parameters
        // in the same order are equal even when their arrays are distinct objects.
        return new EqualsBuilder()
                .append(this.queryParams, p.queryParams)
                .append(this.startRecord, p.startRecord)
                .append(this.expectCount, p.expectCount)
                .append(this.networkType, p.networkType)
                .append(this.customParams, p.customParams)
                .append(this.queryOption, p.queryOption)
                .append(this.resampleExpectCount, p.resampleExpectCount)
                .append(this.ignoreTotalCount, p.ignoreTotalCount)
                .append(this.prjCoordSys, p.prjCoordSys)
                .isEquals();
    }
}
