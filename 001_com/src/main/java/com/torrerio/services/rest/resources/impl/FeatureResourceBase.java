/*
 * Base for feature resources. It keeps the datasource name, dataset name and Data component that a
 * subclass passes in through setDataConfig, and uses them to trim the media types the resource
 * offers. The constructor decodes the request host when it is an IPv6 address. Until setDataConfig
 * has been called, getSupportedMediaTypes returns the base list unchanged.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.IPV6Tool;
import com.torrerio.services.util.Tool;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

public abstract class FeatureResourceBase extends ResourceBase {
	// ~Instance fields
    // --------------------------------------------------------------------

    private Data dataComponent; // 数据组件
    private String datasetName; // 当前请求的数据集名称
    private String datasourceName; // 当前请求的数据源名称

    // ~Constructors
    // -----------------------------------------------------------------------

    /**
     * 构造函数
     * @param context   上下文实例
     * @param request   请求实例
     * @param response  响应实例
     */
    public FeatureResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        if (Tool.isIPV6(request.getHostRef().getHostDomain())) {        	
			//对ipv6类型的请求地址进行解码
			IPV6Tool.decodeRequestHost(request);
        }
    }

    // ~Methods
    // ------------------------------------------------------------------------------

    /**
     * 设置当前数据信息:当前数据源、数据集、数据组件
     * @param datasetName   数据集名
     * @param datasourceName   数据源名
     * @param dataComponent 数据组件
     */
    public void setDataConfig(String datasetName, String datasourceName, Data dataComponent) {
        this.datasetName = datasetName;
        this.datasourceName = datasourceName;
        this.dataComponent = dataComponent;
    }


    /**
     * 获取当前资源的数据集名
     * @return 当前资源的数据集名
     */
    protected String getDatasetName() {
        return this.datasetName;
    }


    /**
     * 获取当前资源的数据源名
     * @return 当前资源的数据源名
     */
    protected String getDatasourceName() {
        return this.datasourceName;
    }


    /**
     * 获取当前资源的数据组件
     * @return 当前资源的数据组件
     */
    protected Data getDataComponent() {
        return this.dataComponent;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> allMediaTypes = getSupportedMediaTypesFromSuper();
        // 非点、线、面数据集不输出 application/geojson 格式
        String datasourceName = this.getDatasourceName();

        String datasetName = this.getDatasetName();
        // When the data settings are incomplete or the dataset info cannot be found, the base list
        // is returned without removing application/geojson.
        if (StringUtils.isEmpty(datasourceName) || StringUtils.isEmpty(datasetName)) {
			return allMediaTypes;
        }

        Data dataComponent = this.getDataComponent();
        if (dataComponent == null) {
			return allMediaTypes;
        }

        DatasetInfo datasetInfo = null;

        try {
            datasetInfo = dataComponent.getDatasetInfo(getDatasourceName(), getDatasetName());
        } catch (DataException e) {
            // A data error while reading the dataset info becomes an HTTP 500 and does not fall
            // back to the full list.
            throw new HttpException(500, e.getMessage(), e);
        }

        if (datasetInfo == null) {
			return allMediaTypes;
        }

        // Only point, line and region datasets keep application/geojson; only the first entry with
        // that name is removed.
        boolean isVectorType = isVectorType(datasetInfo.type);
        if (!isVectorType) {
            for (int i = 0; i < allMediaTypes.size(); i++) {
                if ("application/geojson".equals(allMediaTypes.get(i).getName())) {
                    allMediaTypes.remove(i);
                    break;
                }
            }
        }
		// 如果ALL出现的话，将其替换为application/stream
		int allPlace = allMediaTypes.indexOf(org.restlet.data.MediaType.ALL);
		// Only the first MediaType.ALL entry found by indexOf is replaced with application/stream.
		if(allPlace!=-1){
			allMediaTypes.set(allPlace, new MediaType("application/stream"));
		}
		
        return allMediaTypes;
    }
    /**
     * 判断数据集类型是否为矢量类型
     * 
     * @param datasetType
     *            数据集类型
     * @return 数据集是否为矢量类型
     */
    private boolean isVectorType(DatasetType datasetType) {

        // POINT, LINE and REGION are the only types counted as vector; every other type, including
        // null, gives false.
        if (DatasetType.POINT.equals(datasetType)) {
            return true;
        }

        if (DatasetType.LINE.equals(datasetType)) {
            return true;
        }

        if (DatasetType.REGION.equals(datasetType)) {
            return true;
        }

        return false;
    }
    /**
     * The list that filtering starts from; overriding it changes the base list without changing
     * the filtering.
     */
    protected List<MediaType> getSupportedMediaTypesFromSuper() {
        return super.getSupportedMediaTypes();

    }
}
