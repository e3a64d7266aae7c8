/*
 * JAX-RS root for the data catalog service: it lists child resources and reports which datastore
 * types are available. It also hands the shared DataCatalog to sub-resource locators for
 * relationship, tiles, spatiotemporal, sharefile, mlmodel and binary. The catalog is resolved once
 * in the constructor from the interface context. Every sub-resource and query method uses that
 * instance.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
@Component(interfaceClass = DataCatalog.class)
public class BigDataRootResource extends JaxrsResourceBase {
    // 固定的path，访问数据源信息
    private static final String DATA_CATALOG_PATH = "datacatalog";
    private DataCatalog dataCatalog;

    public BigDataRootResource(@Context ServletConfig servletConfig) {
        super();
        setServletConfig(servletConfig);
        // The field stays null when no interface context exists or no DataCatalog component is
        // registered.
        dataCatalog = loadDataCatalog();
    }

    /**
     * 服务的根目录路径
     */
    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object datastoreRoot(@Context HttpServletRequest req) {
        return GetDataSourceInfoUtil.getRootResource(req, DATA_CATALOG_PATH);
    }

    /**
     * 数据目录下各类数据源的子资源列表
     */
    @GET
    @Path(DATA_CATALOG_PATH)
    @Template(name = "bigdata.ftl")
    public Object datastores(@Context HttpServletRequest req) {
        // These names match the sub-resource paths declared below and become the child links shown
        // by the template.
        List<String> paths = Lists.newArrayList("relationship", "binary", "sharefile", "mlmodel","tiles", "spatiotemporal" ) ;
        return GetDataSourceInfoUtil.getResourceInfo(getResourceURL(req), paths);
    }

    /**
     * 返回数据目录服务提供的数据源的可用性。
     */
    @GET
    @Path(DATA_CATALOG_PATH + "/capabilities")
    public Object features(@Context HttpServletRequest req){
        // Keys are lowercased enum names, for example RELATIONSHIP becomes "relationship". The
        // values come from one isDatastoreAvailable call per type. Only the five types in the
        // array below are reported.
        Map<String, Object> map = Maps.newConcurrentMap();
        DataStoreType[] datastoreTypes = new DataStoreType[] {DataStoreType.TILES, DataStoreType.BINARY,
                DataStoreType.BIGDATAFILESHARE, DataStoreType.SPATIOTEMPORAL, DataStoreType.RELATIONSHIP};
        for (DataStoreType datastoreType : datastoreTypes) {
            boolean available = dataCatalog.isDatastoreAvailable(datastoreType);
            // The exception keeps the key aligned with the "sharefile" sub-resource path rather
            // than the enum name.
            if(datastoreType.equals(DataStoreType.BIGDATAFILESHARE)){
                // BIGDATAFILESHARE 对外以 sharefile 表示
                map.put("sharefile", available);
            }else{
                map.put(datastoreType.toString().toLowerCase(), available);
            }
        }
        return map;
    }

    /**
     * 返回关系型数据源中数据集数量最少的数据源连接信息
     */
    @GET
    @Path(DATA_CATALOG_PATH+"/useleastdatasource")
    public DatasourceConnectionInfo dsinfo(@Context HttpServletRequest req){
        return dataCatalog.getDatasourceInfoOfMinDatasetCount(DataStoreType.RELATIONSHIP);
    }

    @Path(DATA_CATALOG_PATH+"/relationship")
    public RelationshipResource relationship(@Context HttpServletRequest req) {
        return new RelationshipResource(dataCatalog);
    }

    @Path(DATA_CATALOG_PATH+"/tiles")
    public TilesResource tiles(@Context HttpServletRequest req) {
        return new TilesResource(dataCatalog);
    }

    @Path(DATA_CATALOG_PATH+"/spatiotemporal")
    public SpatiotemporalResource spatiotemporal(@Context HttpServletRequest req) {
        return new SpatiotemporalResource(dataCatalog);
    }

    @Path(DATA_CATALOG_PATH+"/sharefile")
    public ShareFileDatasetsResource shareFileDatasets(@Context HttpServletRequest req) {
        return new ShareFileDatasetsResource(dataCatalog);
    }

    @Path(DATA_CATALOG_PATH+"/mlmodel")
    public MLModelResource ModelResource(@Context HttpServletRequest req) {
        return new MLModelResource(dataCatalog);
    }

    @Path(DATA_CATALOG_PATH+"/binary")
    public BinaryResource binary(@Context HttpServletRequest req) {
        return new BinaryResource(dataCatalog);
    }

    private DataCatalog loadDataCatalog() {
        InterfaceContext context = getInterfaceContext();
        if (context == null) {
            return null;
        }
        List<DataCatalog> catalogs = context.getComponents(DataCatalog.class);
        // When several DataCatalog components are registered, the first one returned is used.
        return catalogs.size() > 0 ? catalogs.get(0) : null;
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        return new HashMap<>();
    }
}
