/*
 * Shared base for Baidu-style field searches. It turns the search text into one attribute filter
 * per queryable layer of the map's default parameters and hands the resulting query set to the
 * subclass, which runs the spatial query and shapes the response. Layer field information is
 * looked up through a named cache, and the response format follows the output parameter.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.BaiduSearchResultBase;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.BaiduResource;
import com.torrerio.services.rest.util.LayerInfoHelper;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 字段查询基类
 */
public abstract class BaiduSearchResourceBase extends ThirdPartyMapSearchResourceBase {
    /**
     * Parameter names shared with subclasses, where q is an alias for query. DEFAULT_EXPECT_SIZE
     * is the result count set before subclasses apply their own limit.
     */
    protected static final String Q = "q";
    protected static final String QUERY = "query";
    protected static final String OUTPUT = "output";
    protected static final int DEFAULT_EXPECT_SIZE = 10;

    protected TypedResourceManager<BaiduResource> resource;

    public BaiduSearchResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        resource = new TypedResourceManager<BaiduResource>(BaiduResource.class);
    }

    @Override
    public Variant getPreferredVariant() {
        // The output parameter picks the media type: "json" in any letter case gives
        // application/rjson, and any other value or no value gives application/xml.
        Variant variant = super.getPreferredVariant();
        variant.setMediaType(getOutputMediaType());
        return variant;
    }

    public Recordset getRecordset(String layerName) {
        // Field information for a layer is fetched through a helper tied to the cache name
        // BaiduREST_LayerInfoCache, and a new helper is created on every call.
        LayerInfoHelper infoHelper = new LayerInfoHelper(this.getRestContext(),
                this.mapComponent, this.mapName, "BaiduREST_LayerInfoCache");
        return infoHelper.get(layerName);
    }

    protected abstract BaiduSearchResultBase toBaiduResultResponse(String query, QueryResult queryResult);

    protected abstract BaiduSearchResultBase getBaiduResultResponse(String query, Map<String, Object> urlQueryParams,
                                                                    QueryParameterSet queryParameters);

    @Override
    protected Object runArithMetic(Map<String, Object> urlQueryParams) {
        String query = "";
        // query takes precedence over q; when both are absent, the text becomes null.
        if (urlQueryParams.get(QUERY) != null) {
            query = (String) urlQueryParams.get(QUERY);
        } else {
            query = (String) urlQueryParams.get(Q);
        }
        // 根据查询字段筛选出需要的图层
        LayerCollection filteredLayers = getQueryableLayers(getDefaultMapParameter().layers);
        QueryParameterSet queryParameters = new QueryParameterSet();
        List<QueryParameter> params = new ArrayList<QueryParameter>();
        for (int i = 0; i < filteredLayers.size(); i++) {
            // For each layer, filterFields chooses the searchable fields. A layer whose filter
            // comes out empty, such as one with no chosen fields, is left out of the query.
            Recordset fields = getRecordset(filteredLayers.get(i).name);
            String[] fieldsString = filterFields(query, fields);
            String filterString = buildFilterExpression(query, fieldsString);
            if (!StringUtils.isEmpty(filterString)) {
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.name = filteredLayers.get(i).name;
                queryParameter.attributeFilter = filterString;
                params.add(queryParameter);
            }
        }
        queryParameters.queryParams = params.toArray(new QueryParameter[params.size()]);
        // Ten results are requested by default; subclasses may overwrite expectCount before
        // querying.
        queryParameters.expectCount = DEFAULT_EXPECT_SIZE;
        return getBaiduResultResponse(query, urlQueryParams, queryParameters);
    }

    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> tmpParams = new HashMap<String, Class>();
        tmpParams.put(Q, String.class);
        tmpParams.put(QUERY, String.class);
        tmpParams.put(OUTPUT, String.class);
        return tmpParams;
    }

    @Override
    protected MapParameter getDefaultMapParameter() {
        MapParameter mapParameter = null;
        try {
            // Any failure while reading the default map parameters is reported as 400 Bad Request,
            // with mapName flagged as illegal.
            mapParameter = mapComponent.getDefaultMapParameter(mapName);
        } catch (Exception e) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(
                            BaiduResource.BAIDURESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"search", "mapName"}), e);
        }

        return mapParameter;
    }

    private MediaType getOutputMediaType() {
        String output = getRequest().getResourceRef().getQueryAsForm().getFirstValue(OUTPUT);
        return StringUtils.equalsIgnoreCase("json", output) ?
                new MediaType("application/rjson") : new MediaType("application/xml");
    }

    private String buildFilterExpression(String query, String[] fieldsString) {
        // Works on a copy so that the caller's field array is not changed.
        String[] fieldStrings = ArrayUtils.clone(fieldsString);
        String[] querys = StringUtils.split(query, "$");
        // Each field yields one like clause per $-separated term, and all clauses are joined with
        // or. The fields NAME and ADDR with query "a$b" give "NAME like '%a%' or NAME like '%b%'
        // or ADDR like '%a%' or ADDR like '%b%'". The %% in the format produces a literal percent
        // wildcard.
        for (int i = 0; i < fieldStrings.length; i++) {
            String[] tmpFilterStrings = new String[querys.length];
            for (int j = 0; j < tmpFilterStrings.length; j++) {
                // 转义单引号，防止关键字破坏过滤表达式
                tmpFilterStrings[j] = String.format("%s like '%%%s%%'", fieldStrings[i], querys[j].replace("'", "''"));
            }
            fieldStrings[i] = StringUtils.join(tmpFilterStrings, " or ");
        }
        return StringUtils.join(fieldStrings, " or ");
    }
}
