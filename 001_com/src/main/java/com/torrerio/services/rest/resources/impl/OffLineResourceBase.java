/*
 * Base for resources that report offline authorization records, split into authorized records and
 * pending requests. Subclasses fill toBeAuthorizedInfos and authorizedInfos and supply the URL
 * parameter types. They then call getParamMap and pass its result to doGetResourceContent, which
 * builds the response map. If a queryModel parameter is present, one list is cut to the
 * fromIndex..toIndex range and the other is returned in full. Otherwise both lists are paged in
 * blocks of DEFAULTDISPLAYCOUNT, along with totals and page counts.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.server.config.MobileOffLineRequestInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.MobileOfflineInfoComparator;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 离线授权的资源基类
 */
public abstract class OffLineResourceBase extends ManagerResourceBase {
    /**
     * Both lists must be non-null before doGetResourceContent runs, since it reads their sizes and
     * sorts authorizedInfos.
     */
    protected List<MobileOffLineRequestInfo> toBeAuthorizedInfos; // 未授权信息
    protected List<MobileOffLineInfo> authorizedInfos; // 已授权信息
    /**
     * Inclusive bounds used only in the queryModel path; they stay -1 until a subclass sets them.
     */
    protected int fromIndex = -1;
    protected int toIndex = -1;
    /**
     * Page size for the plain paging path and for the page-count sums.
     */
    protected static final int DEFAULTDISPLAYCOUNT = 10;
    protected MobileConfigWriter writer; // 数据访问的writer类
    protected ResourceManager resource = ManagementResourceUtil.getResourceManager(); // 资源类



    public OffLineResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        // Only reads are allowed: GET and HEAD.
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
        writer = MobileConfigWriter.getInstance();
    }

    /**
     * arithmetic mapping
     * @return map
     */
    public abstract Map<String, Class> createArithParamClassMappings();

    /**
     * get for Resource
     * @return map
     */
    protected Map<String, Object> getParamMap() {
        // Any failure while parsing or converting URL parameters becomes an HTTP 400 with a
        // localized format message.
        try {
            return buildBaseVariableMap();
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage("MobileOffLineResource.queryArgs.formatInvalid"), e);
        }
    }

    /**
     *  get resource context
     * @param mappings mappings
     * @return Object
     */
    protected Object doGetResourceContent(Map<String, Object> mappings) {
        // authorizedInfos is sorted in place before any slicing, so pages and ranges follow the
        // comparator's order. toBeAuthorizedInfos keeps the order the subclass gave it.
        MobileOfflineInfoComparator com = new MobileOfflineInfoComparator();
        Collections.sort(authorizedInfos, com);
        Map<String, Object> returnInfo = new HashMap<String, Object>();
        if(mappings.get("queryModel") != null){ // 高级查询时只查询已授权或者未授权的信息
            String queryModel =(String)mappings.get("queryModel");
            // QueryModel.valueOf throws IllegalArgumentException for any name that is not a
            // constant of that enum.
            switch(QueryModel.valueOf(queryModel)) {
                case AUTHORITY: // 当只查询已授权的信息时,未授权信息全部给出
                    List<MobileOffLineInfo> authorityInfo = new ArrayList<MobileOffLineInfo>();
                    // toIndex is clamped to the last index, and the field itself is changed. With
                    // 5 records, fromIndex 0 and toIndex 9, toIndex becomes 4 and five records are
                    // returned.
                    if (toIndex >= authorizedInfos.size()) {
                        toIndex = authorizedInfos.size() - 1;
                    }
                    for (int i = fromIndex; i <= toIndex; i++) {
                        authorityInfo.add(authorizedInfos.get(i));
                    }
                    returnInfo.put("authorized",authorityInfo);
                    returnInfo.put("unauthorized",toBeAuthorizedInfos);
                    break;
                case UNAUTHORITY: // 当只查询未授权的信息时,已授权信息全部给出
                    List<MobileOffLineRequestInfo> unAuthorizedInfo = new ArrayList<MobileOffLineRequestInfo>();
                    if (toIndex >= toBeAuthorizedInfos.size()) {
                        toIndex = toBeAuthorizedInfos.size() - 1;
                    }
                    for (int i = fromIndex; i <= toIndex; i++) {
                        unAuthorizedInfo.add(toBeAuthorizedInfos.get(i));
                    }
                    returnInfo.put("authorized",authorizedInfos);
                    returnInfo.put("unauthorized",unAuthorizedInfo);
                    break;
                case ALL:
                    returnInfo.put("authorized",authorizedInfos);
                    returnInfo.put("unauthorized",toBeAuthorizedInfos);
                    break;
                default:
                    break;
            }
        }
        else {
            // The plain path always reports both totals, whatever the page holds.
            returnInfo.put("authorizedCount",authorizedInfos.size());
            returnInfo.put("unauthorizedCount",toBeAuthorizedInfos.size());
            // pageIndex is zero-based, so page 2 starts at index 20. The same start is used for
            // both lists.
            int pageIndex = (int) mappings.get("pageIndex");
            // 获取已授权请求信息
            int startAuthorizedIndex = pageIndex*DEFAULTDISPLAYCOUNT;
            List<MobileOffLineInfo> showAuthorizedData = new ArrayList<MobileOffLineInfo>();

            // When the start is past the end of a list, the end is smaller than the start and the
            // loop adds nothing. The page is then empty rather than an error.
            int endInddex = getPageEnd(startAuthorizedIndex,authorizedInfos);

            for(int i = startAuthorizedIndex; i < endInddex; i++){
                // 把请求信息展示到前台
                showAuthorizedData.add(authorizedInfos.get(i));
            }
            // 获取未授权请求信息
            int startUnauthorizedIndex = pageIndex*DEFAULTDISPLAYCOUNT;
            List<MobileOffLineRequestInfo> showUnauthorizedData = new ArrayList<MobileOffLineRequestInfo>();

            int endUnauthorizedInddex = getPageEnd(startUnauthorizedIndex,toBeAuthorizedInfos);
            for(int i = startUnauthorizedIndex; i < endUnauthorizedInddex; i++){
                // 把请求信息展示到前台
                showUnauthorizedData.add(toBeAuthorizedInfos.get(i));
            }

            returnInfo.put("authorized",showAuthorizedData);
            returnInfo.put("unauthorized",showUnauthorizedData);

            Integer pageCountAuthoredData;
            // Ceiling division by the page size: 25 records give 3 pages, 20 give 2 and 0 give 0.
            if(authorizedInfos.size()%DEFAULTDISPLAYCOUNT==0){
                pageCountAuthoredData = authorizedInfos.size()/DEFAULTDISPLAYCOUNT;
            }
            else{
                 pageCountAuthoredData = authorizedInfos.size()/DEFAULTDISPLAYCOUNT + 1;
            }

            Integer pageCountUnauthoredData;
            if(toBeAuthorizedInfos.size()%DEFAULTDISPLAYCOUNT==0){
                pageCountUnauthoredData = toBeAuthorizedInfos.size()/DEFAULTDISPLAYCOUNT;
            }
            else{
                pageCountUnauthoredData = toBeAuthorizedInfos.size()/DEFAULTDISPLAYCOUNT + 1;
            }

            returnInfo.put("authoredPageCount",pageCountAuthoredData);
            returnInfo.put("unauthoredPageCount",pageCountUnauthoredData);
        }
        return returnInfo;
    }

    private Map<String, Object> buildBaseVariableMap() throws Exception {
        // The subclass's type mappings are passed as a supplier, and ManagementRestUtil uses them
        // to convert the URL parameters of this request.
        return ManagementRestUtil.getUrlParamObject(this, () -> createArithParamClassMappings());
    }

    private int getPageEnd(int startIndex, List<?> data) {
        // The end is exclusive and never beyond the list size. With start 20 and 25 records, the
        // end is 25.
        int endIndex = startIndex + DEFAULTDISPLAYCOUNT;
        if(endIndex > data.size()){
            endIndex = data.size();
        }
        return endIndex;
    }

}
