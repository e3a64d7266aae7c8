/*
 * Serves the list of datasources gathered from every data component that DataUtil returns for this
 * request. The constructor loads the components once and refuses to build the resource when there
 * are none, so both readers below can loop over them without a null check. A GET merges the
 * DatasourceInfo lists of all components in component order. Unless the request asks for
 * everything, it turns them into names, a count and child links under the current URL, and
 * getChildResourceInfos builds the same links as child descriptors.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasourcesContent;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 数据源存储根资源类
 * <p>
 * 提供对多个数据源的 GET 操作，返回不包含数据集信息的结构化数据（DatasourcesContent）；添加 returnAll=true 参数后，返回包含数据集信息的
 * 结构化数据
 *
 * @see com.torrerio.services.rest.commontypes.DatasourcesContent
 */
public class DatasourcesResource extends CatalogListResourceBase {

    /**
     * Kept after construction because getResourceContent asks it again whether the request wants
     * the full content.
     */
    private DataUtil dataUtil;
    private List<Data> dataComponents;

    /**
     * 利用 DataUtil 来得到 DataComponent
     */
    public DatasourcesResource(Context context, Request request, Response response) {
        super(context, request, response);
        // 请求/构造，务必确保 DataComponent 初始化
        this.dataUtil = new DataUtil(this);
        this.dataComponents = this.dataUtil.getDataComponents();
        // Both a null and an empty list fail here, so any request that reaches a GET has at least
        // one component to read.
        if (dataComponents == null || dataComponents.size() == 0) {
            throw new IllegalStateException("dataComponent does not initialized ");
        }
    }

    /**
     * 该资源始终存在
     */
    @Override
    public final boolean isResourceExist() {
        return true;
    }

    /**
     * 提供数据源列表获取接口，无扩展，返回为null
     */
    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        return null;
    }

    /**
     * <p>
     * 获取所有数据源信息，依据是否包含returnAll判断返回完整的数据源信息列表还是结构化数据
     * </p>
     */
    @Override
    public Object getResourceContent() {
        try {
            List<DatasourceInfo> dataSourceInfos = new ArrayList<DatasourceInfo>();
            for (Data dataComponent : this.dataComponents) {
                dataSourceInfos.addAll(dataComponent.getDatasourceInfos());
            }
            // With returnAll the merged DatasourceInfo list itself is the response body, and the
            // per-name links below are never built.
            boolean returnAll = dataUtil.returnAllContent(this);
            if (returnAll) {
                return dataSourceInfos;
            }
            DatasourcesContent datasourcesContent = new DatasourcesContent();
            List<String> datasourceChildUriList = new ArrayList<String>();
            List<String> datasourceNames = new ArrayList<String>();
            String remainingUrl = getRemainingURL();
            // For example, a remaining URL ending in /datasources and a datasource named World
            // give the child link .../datasources/name/World and the name World.
            for (int i = 0; i < dataSourceInfos.size(); ++i) {
                datasourceChildUriList.add(remainingUrl + "/name/" + dataSourceInfos.get(i).name);
                // 数据源名字列表与childUriList对应
                datasourceNames.add(dataSourceInfos.get(i).name);
            }
            datasourcesContent.childUriList = datasourceChildUriList;
            datasourcesContent.datasourceCount = dataSourceInfos.size();
            datasourcesContent.datasourceNames = datasourceNames;
            return datasourcesContent;
        } catch (Exception e) {
            // Any failure, including one thrown by a data component, is reported as a 400 that
            // carries the original message and cause.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    /**
     * 返回每个数据源对应的子资源信息
     */
    public List<ChildResourceInfo> getChildResourceInfos() {
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        try {
            List<DatasourceInfo> datasourceInfos = new ArrayList<DatasourceInfo>();
            for (Data dataComponent : this.dataComponents) {
                datasourceInfos.addAll(dataComponent.getDatasourceInfos());
            }

            for (int i = 0; i < datasourceInfos.size(); ++i) {
                ChildResourceInfo childResourceInfo = new ChildResourceInfo();
                childResourceInfo.name = datasourceInfos.get(i).name;
                // Child paths use the same /name/ pattern as getResourceContent, and the
                // datasource name also serves as the resource config ID.
                childResourceInfo.path = getRemainingURL() + "/name/" + datasourceInfos.get(i).name;
                childResourceInfo.resourceConfigID = datasourceInfos.get(i).name;
                childResourceInfo.resourceType = ResourceType.StaticResource;
                // Every child advertises the media types configured for this list resource itself.
                childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig());
                childResourceInfos.add(childResourceInfo);
            }
        } catch (InvalidLicenseException e) {
            // A license failure is reported as 503, while every other exception becomes a 400.
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return childResourceInfos;
    }
}
