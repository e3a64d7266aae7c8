/*
 * Describes a data query across several layers: the per-layer parameters, a record window given by
 * startRecord and expectCount, the wanted feature type, the result content and a free-form custom
 * string. The default constructor sets the defaults, and standardize clamps the window. equals and
 * hashCode both cover the same six fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 数据查询参数
 */
class QueryParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
	 * 查询条件
	 */
	public QueryLayerParam[] queryLayerParams;
	/**
	 * 从第几条开始查询
	 */
	public int startRecord;
	/**
	 * 期望查询几条
	 */
	public int expectCount;
	/**
	 * 得到查询结果中所要的图形类型
	 */
	public FeatureType networkType;
	/**
	 * 客户端自定义参数,可以把自己想要带到服务端的参数放到这。
	 */
	public String customParams;
	public ReturnResultSetInfo returnResultSetInfo;

	/**
	 * Defaults: LINE feature type, expectCount 100000, and results with both attributes and
	 * geometry; startRecord stays 0.
	 */
	public QueryParam() {
		this.networkType = FeatureType.LINE;
		this.expectCount = 100000;
		this.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
	}
	
	/**
	 * 构造参数 
	 * @param queryParam 参数
	 */
	public QueryParam(QueryParam queryParam) {
		// Does not run the default constructor, so networkType and returnResultSetInfo stay null
		// when the source's are null instead of taking the defaults. Layer parameters are rebuilt,
		// and null entries are kept null. A null source throws IllegalArgumentException with a
		// localized message.
		if (queryParam != null) {
			if (queryParam.queryLayerParams != null) {
				queryLayerParams = new QueryLayerParam[queryParam.queryLayerParams.length];
				for (int i = 0; i < queryParam.queryLayerParams.length; i++) {
					if (queryParam.queryLayerParams[i] != null) {
						queryLayerParams[i] = new QueryLayerParam(queryParam.queryLayerParams[i]);

					}
				}
			}
			if (queryParam.networkType != null) {
				this.networkType = queryParam.networkType;
			}
			if (queryParam.returnResultSetInfo != null) {
				this.returnResultSetInfo = queryParam.returnResultSetInfo;
			}
			this.customParams = queryParam.customParams;
			this.startRecord = queryParam.startRecord;
			this.expectCount = queryParam.expectCount;
		} else {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.QUERYPARAM_CONSTRUCTOR_ARGUMENT_NULL));
		}
	}

	/**
	 * 标准化
	 */
	public void standardize() {
		// Zero or negative values become 0, so -5 gives 0 and any value of 1 or more is unchanged.
		// The same rule applies to expectCount below.
		if (startRecord < 1) {
			startRecord = 0;
		}

		if (expectCount < 1) {
			expectCount = 0;
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object == this) {
			return true;
		}
		if (!(object instanceof QueryParam)) {
			return false;
		}
		QueryParam queryParam = (QueryParam) object;
		return new EqualsBuilder()
				.append(this.queryLayerParams, queryParam.queryLayerParams)
				.append(this.startRecord, queryParam.startRecord)
				.append(this.expectCount, queryParam.expectCount)
				.append(this.networkType, queryParam.networkType)
				.append(this.customParams, queryParam.customParams)
				.append(this.returnResultSetInfo, queryParam.returnResultSetInfo)
				.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(2843, 2845)
				.append(this.expectCount)
				.append(this.startRecord)
				.append(this.customParams)
				.append(this.queryLayerParams);
		// The two type fields are hashed through their getName values and skipped when null.
		if(this.networkType!=null){
			hcb.append(this.networkType.getName());
		}
		if(this.returnResultSetInfo!=null){
			hcb.append(this.returnResultSetInfo.getName());
		}
		return hcb.toHashCode();
	}
}
