/*
 * Gives the current user access to data items: download, lookup of one item, paged search,
 * switching service publication on or off, and bulk deletion, on top of helpers inherited from
 * IportalDatasResourceBase. Publishing, unpublishing and service teardown go through a
 * DataPublishManagerResource whose methods are called directly with the current request. Bulk
 * deletion walks the requested items in order and stops at the first failure, so items already
 * processed stay deleted.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.MethodResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class IportalDatasResource extends IportalDatasResourceBase {

    /**
     * Created with new for each instance of this resource rather than fetched from beanFactory.
     */
    DataPublishManagerResource dataPublishManagerResource = new DataPublishManagerResource();

    /**
     * Having no HTTP method annotation, this acts as a sub-resource locator whose returned object
     * handles the download request.
     */
    @Path("/{id}/download")
    public Object downloadData(@Context HttpServletRequest req, @Context HttpServletResponse resp,
            @PathParam("id") Integer id) {
        return doDownloadData(req, resp, id);
    }

    /** 一个数据的信息，当前用户可下载它时 */
    @GET
    @Path("/{id}")
    public DataItem getData(@Context HttpServletRequest request, @PathParam("id") Integer id) {
        // Uses the same download-oriented lookup that updatePublishStatus relies on before
        // changing publication.
        return doGetDownLoadDataItemById(request, id);
    }

    @GET
    public Page<DataItem> getDatas(@Context HttpServletRequest request) {
        DataItemSearchParameter searchParameter = UrlTool.buildDataItemSearchParameter(request);
        searchParameter.currentUser = getCurrentUser();
        Page<DataItem> page = dataItemComponent.getDataItems(searchParameter);
        // Steps run in this order: component query, then the base-class post-processing of the
        // page, then placeholder replacement on the final page.
        page = doGetDataItems(request, searchParameter, page);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        page = placeholderUtils.replaceDataInfoPlaceholder(page, request);
        return page;
    }

    @PUT
    @Path("/{id}/publishstatus")
    public MethodResult updatePublishStatus(@Context HttpServletRequest request, @PathParam("id") Integer id,
                                            boolean serviceStatus) {
        // The item is fetched through the download lookup before any change; serviceStatus from
        // the body selects publish (true) or unpublish (false).
        DataItem dataItem = doGetDownLoadDataItemById(request, id);
        // Only the unpublish branch uses the "serviceID" query parameter.
        String publishId = request.getParameter("serviceID");
        MethodResult methodResult;
        if (serviceStatus) {
            methodResult = dataPublishManagerResource.publishDataService(request, dataItem);
        } else {
            methodResult = dataPublishManagerResource.unPublishDataService(request, dataItem,publishId);
        }
        return methodResult;
    }

    @POST
    @Path("/delete")
    public MethodResult deleteDataItems(@Context HttpServletRequest request, Integer[] ids) {
        MethodResult methodResult = new MethodResult();
        // Starts false, so an empty id list or empty page reports failure.
        boolean succeed =false;
        Page<DataItem> dataItemPage = getPageDataItems(request, ids);
        List<DataItem> dataItems = dataItemPage.content;
        for (DataItem dataItem : dataItems) {
            List dataItemServices = dataItem.dataItemServices;
            // Items whose status is PUBLISH_FAILED, or that have no services, are deleted
            // directly; all others have their services removed first.
            if (DataItem.ServiceStatus.PUBLISH_FAILED.toString().equals(dataItem.serviceStatus.toString())||
                    null == dataItemServices || dataItemServices.size() == 0) {
                succeed = doDeleteDataItems(request,dataItem);
                if (!succeed) {
                    // Stops at the first failed delete; earlier items stay deleted and the result
                    // reports false.
                    break;
                }
            } else {
                succeed = dataPublishManagerResource.deleteDataService(request,dataItem,dataItemServices);
                if (succeed) {
                    succeed = doDeleteDataItems(request,dataItem);
                    if (!succeed) {
                        break;
                    }
                } else {
                    // If tearing down services fails, the item itself is kept and the loop stops.
                    break;
                }
            }
        }
        // The result reflects only the last item processed.
        methodResult.setSucceed(succeed);
        return methodResult;
    }

}
