/*
 * Answers STAC-style item searches over one or more image collections, through GET query
 * parameters or a POST SearchRequest body. Both endpoints work the same way: they turn their
 * inputs into ids, bbox, geometry, datetime, a query string, field filters and sort keys. Each
 * collection is then searched on its own through doItemSearch with the same page settings. Each
 * returned feature is trimmed with filterItem and added to one shared item collection. Matched
 * counts are summed across collections, and the merged features are sorted at the end. Any
 * ImageException turns the whole request into a 400 response.
 */
package com.torrerio.services.restjsr.resources.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.restjsr.commontypes.FieldParam;
import com.torrerio.services.restjsr.commontypes.ImageServiceResourceException;
import com.torrerio.services.restjsr.commontypes.QueryOperator;
import com.torrerio.services.restjsr.commontypes.SearchRequest;
import com.torrerio.services.restjsr.commontypes.SortParam;
import com.torrerio.services.stacapi.STACContextSpec;
import com.torrerio.services.stacapi.STACItemCollectionSpec;
import com.torrerio.services.stacapi.STACItemSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.inject.Singleton;
import javax.servlet.ServletConfig;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索相关的资源.按集合分别搜索,然后归并汇总.
 *
 */
@Singleton
@Path("/search")
@Component(interfaceClass = Image.class)
public class ImageServiceSearchResource extends ImageServiceResourceBase {


    ImageServiceSearchResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 搜索
     *
     * @param collections  要搜索的集合名称
     * @param bboxStr      bbox
     * @param intersects   相交的geometry
     * @param ids          标识
     * @param datetimeStr  时间，日期或区间
     * @param fieldStr     属性字段过滤器
     * @param query        过滤表达式
     * @param sortby       排序属性
     * @param currentPage  当前页
     * @param pageSize     每页返回的要素个数
     * @return 响应结果
     */
    @GET
    @Produces("application/json")
    public Response getItemSearch(@QueryParam("collections") String collections, @QueryParam("bbox") String bboxStr, @QueryParam("pageSize") int pageSize,
                                  @QueryParam("datetime") String datetimeStr, @QueryParam("intersects") String intersects, @QueryParam("ids") String ids,
                                  @QueryParam("fields") String fieldStr, @QueryParam("query") String query,
                                  @QueryParam("sortby") String sortby, @QueryParam("currentPage") int currentPage) {
        // An absent collections parameter means every name the image component reports; "a,b"
        // gives two names; any value without a comma, including an empty string, becomes a single
        // name.
        String[] stringCollections;
        if (collections == null) {
            stringCollections = image.getCollectionNames().toArray(new String[0]);
        } else if (collections.contains(",")) {
            stringCollections = collections.split(",");
        } else {
            stringCollections = new String[1];
            stringCollections[0] = collections;
        }

//        bbox与相交几何同时存在则返回错误
        if (bboxStr != null && intersects != null) {
            return Response.status(Response.Status.BAD_REQUEST).entity(new ImageServiceResourceException(Response.Status.BAD_REQUEST.getStatusCode(), "bbox and intersects shouldn't exists at the same time.")).build();
        }
//        解析bbox参数
        double[] bbox = new double[0];
        // A bbox is used only when it splits into exactly four parts, e.g. "0,0,10,10"; any other
        // shape leaves the empty array, and a non-numeric part throws NumberFormatException out of
        // this method.
        if (StringUtils.isNotEmpty(bboxStr) && bboxStr.contains(",")) {
            String[] bboxArray = bboxStr.split(",");
            if (bboxArray.length == 4) {
                bbox = new double[4];
                bbox[0] = Double.parseDouble(bboxArray[0]);
                bbox[1] = Double.parseDouble(bboxArray[1]);
                bbox[2] = Double.parseDouble(bboxArray[2]);
                bbox[3] = Double.parseDouble(bboxArray[3]);
            }
        }
//        解析geometry
        Geometry geometry = null;
        // If tryToIetfGeometry yields nothing, geometry stays null and the search goes on without
        // it instead of answering with an error.
        if (StringUtils.isNotBlank(intersects)) {
            Optional<Geometry> any = tryToIetfGeometry(intersects);
            if (any.isPresent()) {
                geometry = any.get();
            }
        }

        //        解析id为整数
        int[] idArray = new int[0];
        // "3,7" gives [3, 7] and "5" gives [5]; a missing or empty value passes an empty array on;
        // a non-integer part throws NumberFormatException, which the ImageException handler below
        // does not catch.
        if (StringUtils.isNotEmpty(ids)) {
            if (ids.contains(",")) {
                String[] split = ids.split(",");
                idArray = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    idArray[i] = Integer.parseInt(split[i]);
                }
            } else {
                idArray = new int[1];
                idArray[0] = Integer.parseInt(ids);
            }
        }
//        解析搜索字段过滤器
        FieldParam fieldParam = new FieldParam();
        if (StringUtils.isNotEmpty(fieldStr)) {
            // Prefix "-" excludes a field and "+" or no prefix includes it, so
            // "-geometry,+id,datetime" excludes geometry and includes id and datetime.
            final Consumer<String> charConsumer = c -> {
                if (c.startsWith("-")) {
                    fieldParam.addExclude(c.substring(1));
                } else if (c.startsWith("+")) {
                    fieldParam.addInclude(c.substring(1));
                } else {
                    fieldParam.addInclude(c);
                }
            };
            final Stream<String> stringStream = Arrays.stream(fieldStr.split(","));
            stringStream.forEach(charConsumer);
        }
//        解析sortby参数
        ArrayList<SortParam> sortParams = new ArrayList<>();
        if (StringUtils.isNotEmpty(sortby)) {
            // Keys keep their order in the list; "-" means descending and "+" or no prefix
            // ascending, so "-datetime,id" sorts by datetime descending, then id ascending.
            final Consumer<String> charConsumer = c -> {
                if (c.startsWith("-")) {
                    sortParams.add(new SortParam(c.substring(1), SortParam.SortDirection.DESC));
                } else if (c.startsWith("+")) {
                    sortParams.add(new SortParam(c.substring(1), SortParam.SortDirection.ASC));
                } else {
                    sortParams.add(new SortParam(c, SortParam.SortDirection.ASC));
                }
            };
            final Stream<String> stringStream = Arrays.stream(sortby.split(","));
            stringStream.forEach(charConsumer);
        }

        // One output collection and one context are shared across all collections, so context
        // totals describe the merged result.
        STACItemCollectionSpec itemCollectionSpec = new STACItemCollectionSpec();
        STACContextSpec context = new STACContextSpec();
        itemCollectionSpec.setContext(context);
//        在各集合中分别搜索,归并结果
        try {
            int total = 0;
            // Every collection gets the same currentPage and pageSize, so pageSize 10 over three
            // collections can return up to 30 features; matched adds up, e.g. 40 + 25 = 65.
            for (String stringCollection : stringCollections) {
                STACItemCollectionSpec collectionSpec = doItemSearch(stringCollection, idArray, bbox, geometry, datetimeStr, query, currentPage, pageSize);
                for (STACItemSpec sp : collectionSpec.getFeatures()) {
                    filterItem(sp, fieldParam);
                    itemCollectionSpec.addFeature(sp);
                }
                total = total + collectionSpec.getContext().getMatched();
            }
            context.setMatched(total);
            context.setReturned(itemCollectionSpec.getFeatures().size());
        } catch (ImageException e) {
            // An ImageException from any collection discards the features already merged and
            // answers 400 with its message.
            return Response.status(Response.Status.BAD_REQUEST).entity(new ImageServiceResourceException(Response.Status.BAD_REQUEST.getStatusCode(), e.getMessage())).build();

        }
        // Sorting after the merge orders features across all collections, not within each one.
        sortFeatures(sortParams, itemCollectionSpec.getFeatures());
        return Response.ok(itemCollectionSpec).build();
    }

    /**
     * Takes the search as a request body; a null body is treated as an empty SearchRequest, so
     * every collection is searched with default values.
     */
    @POST
    @Produces("application/json")
    public Response postItemSearch(SearchRequest searchRequest) {
        try {
            String searchSQL = null;
            if (searchRequest == null) {
                searchRequest = new SearchRequest();
            }
            // Query entries are joined in the map's iteration order, e.g. {cloud: A, year: B}
            // gives "cloud A AND year B"; the substring drops the trailing five characters " AND
            // ". A null or empty map leaves searchSQL null.
            if (searchRequest.getQuery() != null && searchRequest.getQuery().size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                Set<Map.Entry<String, QueryOperator>> entries = searchRequest.getQuery().entrySet();
                for (Map.Entry<String, QueryOperator> entry : entries) {
                    stringBuilder.append(entry.getKey()).append(" ").append(entry.getValue().toString()).append(" AND ");
                }
                searchSQL = stringBuilder.substring(0, stringBuilder.length() - 5);
            }

            // Missing collections are written back into the request, so the loop below always has
            // an array.
            if (searchRequest.getCollections() == null) {
                searchRequest.setCollections(image.getCollectionNames().toArray(new String[0]));
            }
            STACItemCollectionSpec itemCollectionSpec = new STACItemCollectionSpec();
            STACContextSpec context = new STACContextSpec();
            itemCollectionSpec.setContext(context);
            int total = 0;
            for (String stringCollection : searchRequest.getCollections()) {
                // Null ids and bbox become empty arrays, so doItemSearch gets the same defaults as
                // the GET endpoint.
                STACItemCollectionSpec collectionSpec = doItemSearch(stringCollection,
                        searchRequest.getIds() == null ? new int[0] : searchRequest.getIds(),
                        searchRequest.getBbox() == null ? new double[0] : searchRequest.getBbox(),
                        searchRequest.getIntersects(),
                        searchRequest.getDatetime(), searchSQL, searchRequest.getCurrentPage(), searchRequest.getPageSize());
                for (STACItemSpec sp : collectionSpec.getFeatures()) {
                    filterItem(sp, searchRequest.getFields());
                    itemCollectionSpec.addFeature(sp);
                }
                total = total + collectionSpec.getContext().getMatched();
            }
            context.setMatched(total);
            context.setReturned(itemCollectionSpec.getFeatures().size());
            sortFeatures(searchRequest.getSortby(), itemCollectionSpec.getFeatures());
            return Response.ok(itemCollectionSpec).build();
        } catch (ImageException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(new ImageServiceResourceException(Response.Status.BAD_REQUEST.getStatusCode(), e.getMessage())).build();
        }
    }
}
