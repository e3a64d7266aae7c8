/*
 * Lists geoprocessing namespaces, and the processes in one namespace, for a REST resource that
 * renders through templates. Both handlers pass the request on through the base class's
 * getForwardingResponse, parse the returned JSON object as string-to-string pairs and shape the
 * result for their template. The namespace handler groups process keys by the text before the
 * first colon and labels each group with a localized name from a static table. Each handler stores
 * its request in a field that getCustomVariables later reads to build the base URL for templates.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.resource.GeoprocessingResource;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取所有的服务的列表信息 主要用于异步的相关服务的请求；
 */

public class GeoprocessingListRescource extends GeoprocessingResourceBase {
    /**
     * Supplies the localized display names that are loaded into typeNames once, when the class is
     * initialized.
     */
    private static ResourceManager resourceManager = new ResourceManager(GeoprocessingResource.class);
    private static Logger logger = LoggerFactory.getLogger(GeoprocessingListRescource.class);
    /**
     * Set by the constructor and again by each handler, so getCustomVariables reads the request of
     * the latest call on this instance.
     */
    private HttpServletRequest currentRequest;
    final static String restJsrPath = "geoprocessing/restjsr";
    final static String baseUrlKey = "gpBaseURL";

    /*存储针对不同GP类型(即命名控件)的名称*/
    final static Map<String, String> typeNames = new HashMap<String, String>();

    static {
        // Keys are namespace prefixes as they appear before the colon in process keys; prefixes
        // not listed here are shown by their raw key.
        typeNames.put("geo",
                resourceManager.getMessage(GeoprocessingResource.GEOTOOLS_SINGLE_GEOMETRY));
        typeNames.put("ras",
                resourceManager.getMessage(GeoprocessingResource.GEOTOOLS_RASTER));
        typeNames.put("vec",
                resourceManager.getMessage(GeoprocessingResource.GEOTOOLS_VECTOR_FEATURE));
        typeNames.put("bdt-vec",
                resourceManager.getMessage(GeoprocessingResource.BIGDATA_VECTOR_PROCESS));
        typeNames.put("bdt-raster",
                resourceManager.getMessage(GeoprocessingResource.BIGDATA_RASTER_PROCESS));
        typeNames.put("bdt-vec-io",
                resourceManager.getMessage(GeoprocessingResource.BIGDATA_IMPORT_OUTPUT));
        typeNames.put("ml-process",
                resourceManager.getMessage(GeoprocessingResource.MACHINELEARNING));
        typeNames.put("sps.WorkflowProcessFactory.models.ml-process",
                resourceManager.getMessage(GeoprocessingResource.MACHINELEARNING_MODELS));
        typeNames.put("sps.WorkflowProcessFactory.models",
                resourceManager.getMessage(GeoprocessingResource.CUSTOM_MODELS));
    }


    public GeoprocessingListRescource(@Context HttpServletRequest request, @Context ServletConfig servletConfig) {
        super(request, servletConfig);
        currentRequest = request;
    }


    @Path("/")
    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object listNamespaces(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        currentRequest = request;
        List<ChildResourceInfo> resultList = new ArrayList<>();
        String resourceUrl = getResourceURL();
        String result = getForwardingResponse(request, response);
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> namespaces = new LinkedHashMap<>();
        try {
            // A response that is not a JSON object of string values throws here, and the catch
            // below leaves the list empty.
            Map<String, String> namespaceInfo = mapper.readValue(result, new TypeReference<LinkedHashMap<String, String>>() {
            });
            /*用于对命令空间进行去重，防止两个嗨有相同的命令空间。*/
            namespaceInfo.forEach((key, value) -> {
                // For keys geo:buffer, geo:clip and ras:slope, this gives two entries, geo and
                // ras, in first-seen order, with paths ending in geo:/ and ras:/. A key with no
                // colon, or with only a trailing one such as geo:, splits to a single part and is
                // skipped, because split drops trailing empty strings.
                String[] nameKey = key.split(":");
                if (nameKey.length > 1) {
                    String typeKey = nameKey[0];
                    String typeName = getTypeDisplayName(typeKey);
                    // The namespaces map only records prefixes already added, so each prefix
                    // yields one child entry however many processes share it.
                    if (!namespaces.containsKey(typeKey)) {
                        ChildResourceInfo childResourceInfo = new ChildResourceInfo();
                        childResourceInfo.name = typeName;
                        childResourceInfo.path = resourceUrl + typeKey + ":/";
                        resultList.add(childResourceInfo);
                        namespaces.put(typeKey, typeKey);
                    }
                }
            });
        } catch (Throwable e) {
            // Any error is only logged, and entries added before the failure are still returned.
            logger.warn(e.getMessage(), e);
        }


        return resultList;
    }

    /*
	 * 获取注册的所有的服务节点；
	 * */
    @Path("/{namespace}")
    @GET
    @Template(name = "processList.ftl")
    public Object listProcesses(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("namespace") String namespace) {
        currentRequest = request;
        String result = getForwardingResponse(request, response);
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> processList = new LinkedHashMap<>();
        try {
            // The returned map keeps the key order of the response; if parsing fails it stays
            // empty and the template gets no processes.
            Map<String, String> processInfo = mapper.readValue(result, new TypeReference<LinkedHashMap<String, String>>() {
            });
            if (processInfo.size() > 0) {
                processList.putAll(processInfo);
            }
        } catch (Throwable e) {
            logger.warn(e.getMessage(), e);
        }
        return processList;
    }

    /**
     * 供服务模板读取的相关变量。
     */
    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> vars = new HashMap<>();
        if (currentRequest != null) {
            String url = currentRequest.getRequestURL().toString();
            // Cuts the URL right after geoprocessing/restjsr, so a request to
            // …/geoprocessing/restjsr/gp/geo: gives …/geoprocessing/restjsr to templates under the
            // key gpBaseURL.
            vars.put(baseUrlKey, url.substring(0, url.indexOf(restJsrPath) + restJsrPath.length()));
        }
        return vars;
    }

    /**
     * 获取命名空间的名称；
     */
    private String getTypeDisplayName(String typeKey) {
        // Unknown prefixes fall back to the prefix itself, so every namespace still gets a visible
        // name.
        return typeNames.containsKey(typeKey) ? typeNames.get(typeKey) : typeKey;
    }

}
