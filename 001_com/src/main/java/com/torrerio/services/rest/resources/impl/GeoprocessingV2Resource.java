/*
 * Handles gp/v2 requests by forwarding each one and, for the HTML template endpoints, turning the
 * forwarded JSON into objects for the templates. Most endpoints (execute, job results, cancel,
 * asynchronous submit) return the forwarded text unchanged. The list, process description, jobs
 * and job detail endpoints parse that text into FactoryInfo arrays, a ProcessDescription,
 * GeoprocessingState lists or a GeoprocessingStateDetail. Each of these also stores a value in
 * lastResult, which getCustomVariables later serializes as returnObjJSON, so the handler has to
 * run before the variables are read. The {id}-prefixed routes delegate to the matching unprefixed
 * method; the id reaches the forwarded request only through its path.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeoprocessingState;
import com.torrerio.services.rest.commontypes.GeoprocessingStateDetail;
import com.torrerio.services.rest.commontypes.description.FactoryInfo;
import com.torrerio.services.rest.commontypes.description.ProcessDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.restlet.data.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoprocessingV2Resource extends GeoprocessingResourceBase {

  private static final String gpV2PathPrefix = "/" + "gp/v2";

  private static final Logger logger = LoggerFactory.getLogger(GeoprocessingV2Resource.class);

  /**
   * 模型工具集合
   */
  final static String modelsFactoryName = "sps.WorkflowProcessFactory.models";

  /**
   * 机器学习模型
   */
  final static String mlProcessName = "ml-process";

  /**
   * This name is "sps.WorkflowProcessFactory.models.ml-process". It also starts with
   * modelsFactoryName, which is why buildFactoryList tests for it first.
   */
  final static String mlProcessFactoryName = modelsFactoryName + "." + mlProcessName;

  private HttpServletRequest currentRequest;

  /**
   * Holds whatever the last handler on this instance stored: a factory map, a ProcessDescription,
   * a totalPage string or a GeoprocessingStateDetail.
   */
  private Object lastResult;

  public GeoprocessingV2Resource(@Context HttpServletRequest request,
      @Context ServletConfig config) {
    super(request, config);
  }

  @GET
  @Path("list")
  @Template(name = "processList.ftl")
  public Object getAllList(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    // Only format=false returns the raw forwarded text. Any other value, or no parameter, builds
    // the factory list.
    String format = Optional.ofNullable(request.getParameter("format")).orElse("");
    if (format.equals("false")) {
      return getForwardingResponse(request, response);
    } else {
      return getList(request, response);
    }

  }

  @GET
  @Path("list/{factoryname}")
  @Template(name = "processList.ftl")
  public Object getList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    // Also serves list/{factoryname}; the factory name is not read here, so any filtering rests on
    // the forwarded request path.
    currentRequest = request;
    String forwardingList = getForwardingResponse(request, response);
    return buildFactoryList(forwardingList);

  }

  @GET
  @Path("{id}")
  @Template(name = "processDes.ftl")
  public Object getProcess(@Context HttpServletRequest request, @Context HttpServletResponse response,
      @PathParam("id") String id) {
    currentRequest = request;
    // When parsing yields null, null is returned and lastResult keeps its previous value.
    JSONObject description = JSONObject.parseObject(getForwardingResponse(request, response));
    if (description == null) {
      return null;
    }

    // The description is keyed by its title, and the first key of the object is taken as that
    // title.
    String title = description.keySet().toArray()[0].toString();
    JSONObject detailObject = description.getJSONObject(title);
    // When the first key has no object value, the caller gets 404.
    if (detailObject == null) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Not Found");

    }
    ProcessDescription processDescription = detailObject.toJavaObject(ProcessDescription.class);
    lastResult = processDescription;
    return processDescription;
  }

  @GET
  @Path("{id}/execute")
  public Object executeSync(@Context HttpServletRequest request, @Context HttpServletResponse response,
      @PathParam("id") String id) {
    currentRequest = request;
    return getForwardingResponse(request, response);
  }

  @GET
  @Path("jobs")
  @Template(name = "gpjobs.ftl")
  public Object allJobs(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    currentRequest = request;
    String getStateList = getForwardingResponse(request, response);
    List<GeoprocessingState> states = new ArrayList<>();

    try {
      // OrderedField keeps the keys in document order; totalPage is stored as a string for the
      // template.
      JSONObject idList = JSON.parseObject(getStateList, Feature.OrderedField);
      lastResult = idList.getString("totalPage");
      Map<String, GeoprocessingState> jobsMap;
      ObjectMapper mapper = new ObjectMapper();
      TypeReference<LinkedHashMap<String, GeoprocessingState>> valueTypeRef = new TypeReference<LinkedHashMap<String, GeoprocessingState>>() {
      };
      // Reading into a LinkedHashMap keeps the jobs in their JSON order when they are copied into
      // states.
      jobsMap = mapper.readValue(idList.getString("jobs"), valueTypeRef);
      Collection<GeoprocessingState> values = jobsMap.values();
      for (GeoprocessingState geoprocessingState : values) {
        states.add(geoprocessingState);
      }

    } catch (Throwable ex) {
      logger.warn(ex.getMessage(), ex);
    }
    return states;
  }

  @GET
  @Path("{id}/jobs")
  @Template(name = "gpjobs.ftl")
  public Object filterJobs(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    return allJobs(request, response);
  }

  @POST
  @Path("{id}/jobs")
  public Response executeAsynchronous(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    // Answers 201 Created with the forwarded body as the entity.
    return Response.status(Response.Status.CREATED).entity(getForwardingResponse(request, response)).build();
  }

  @GET
  @Path("jobs/{jobID}")
  @Template(name = "gpjobdetail.ftl")
  public Object getJobDetail(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    currentRequest = request;
    String getStateDetail = getForwardingResponse(request, response);
    GeoprocessingStateDetail stateDetail = null;
    try {
      ObjectMapper mapper = new ObjectMapper();
      TypeReference<GeoprocessingStateDetail> valueTypeRef = new TypeReference<GeoprocessingStateDetail>() {
      };
      stateDetail = mapper.readValue(getStateDetail, valueTypeRef);
    } catch (Throwable ex) {
      // On failure stateDetail stays null, so lastResult is also set to null.
      logger.warn(ex.getMessage(), ex);
    }
    lastResult = stateDetail;
    return stateDetail;
  }

  @GET
  @Path("{id}/jobs/{jobID}")
  @Template(name = "gpjobdetail.ftl")
  public Object getJobDetailByProcessID(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getJobDetail(request, response);
  }

  @GET
  @Path("jobs/{jobID}/results")
  public Object getJobResult(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getForwardingResponse(request, response);
  }

  @GET
  @Path("{id}/jobs/{jobID}/results")
  public Object getJobResultByProcessID(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getJobResult(request, response);
  }

  @GET
  @Path("jobs/{jobID}/results/{key}")
  public Object filterJobResult(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getForwardingResponse(request, response);
  }

  @GET
  @Path("{id}/jobs/{jobID}/results/{key}")
  public Object filterJobResultByProcessID(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return filterJobResult(request, response);
  }

  @GET
  @Path("jobs/{jobID}/cancel")
  public Object cancelJob(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return getForwardingResponse(request, response);
  }

  @GET
  @Path("{id}/jobs/{jobID}/cancel")
  public Object cancelJobByProcessID(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    return cancelJob(request, response);
  }

  /**
   * Input is a JSON object whose values are themselves JSON text, keyed "factory:...:process".
   * Entries are grouped by factory id twice: retList keeps full properties in insertion order for
   * returnObjJSON, while templateList is sorted by factory id and drops some fields. Key "a:b:c"
   * gives factory "a", process "c" and id "a:c".
   */
  private Object buildFactoryList(String list) {
    TreeMap<String, FactoryInfo> templateList = new TreeMap<>();
    Map<String, FactoryInfo> retList = new LinkedHashMap<>();
    ObjectMapper mapper = new ObjectMapper();
    TypeReference<LinkedHashMap<String, String>> valueTypeRef = new TypeReference<LinkedHashMap<String, String>>() {
    };

    try {
      Map<String, String> obj = mapper.readValue(list, valueTypeRef);
      obj.forEach((key, value) -> {
        JSONObject dbProp = JSON.parseObject(value);
        String[] keyTitles = key.split(":");
        String partyID = keyTitles[0];
        String newPartyID = partyID;
        String partyTitle = dbProp.getString("factoryTitle");
        String processTitle = keyTitles[keyTitles.length-1];
        // The ml-process test must come before the models prefix test, since that factory name
        // also starts with the prefix.
        if(partyID.equals(mlProcessFactoryName)){
            partyTitle = "空间机器学习";
        } else if (partyID.startsWith(modelsFactoryName)) {
          // Every factory under the models prefix is grouped under one entry. The id at the id
          // step still uses the original newPartyID, e.g.
          // "sps.WorkflowProcessFactory.models.x:buffer".
          partyID = modelsFactoryName;
          partyTitle = "自定义模型工具";
        } else if (partyID.startsWith(mlProcessName)) {
          partyTitle = "空间深度学习";
        }

        // Existing FactoryInfo objects are reused so that processes of the same factory accumulate
        // in one list. The title is overwritten by each entry, so the last one wins.
        FactoryInfo tem = Optional.ofNullable(templateList.get(partyID)).orElse(new FactoryInfo());
        FactoryInfo info = Optional.ofNullable(retList.get(partyID)).orElse(new FactoryInfo());
        tem.setFactoryName(partyID);
        tem.setFactoryTitle(partyTitle);
        info.setFactoryName(partyID);
        info.setFactoryTitle(partyTitle);


        dbProp.put("id", newPartyID + ":" + processTitle);
        Map<String, String> javaDbProbs = dbProp.toJavaObject(Map.class);
        info.getList().add(javaDbProbs);

        // A separate copy lets the removals below leave the entries already added to info
        // untouched.
        Map<String, String> puJavaDbProps = new LinkedHashMap<>();
        puJavaDbProps.putAll(javaDbProbs);
        // 模板页面不需要输出部分字段。
        puJavaDbProps.remove("factoryTitle");
        puJavaDbProps.remove("parent");
        puJavaDbProps.remove("namespace");
        puJavaDbProps.remove("namespaceTitle");
        puJavaDbProps.remove("factoryDes");
        puJavaDbProps.remove("namespaceDes");
        tem.getList().add(puJavaDbProps);
        templateList.put(partyID, tem);
        retList.put(partyID, info);
      });

    } catch (IOException e) {
      // Only IOException from reading the outer map is caught here. After it, retList is empty and
      // the check below answers 404.
      logger.error("get list error", e);
    }
    if (retList.size() == 0) {
      throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Not Found");

    }
    lastResult = retList;
    // Template output is sorted by factory id, while lastResult keeps the full, insertion-ordered
    // map.
    return templateList.values().toArray();
  }

  @Override
  public Map<String, Object> getCustomVariables() {
    Map<String, Object> customVariables = super.getCustomVariables();
    // Serializes whatever lastResult the preceding handler on this instance stored.
    customVariables.put("returnObjJSON", JSONObject.toJSONString(lastResult));
    return customVariables;
  }
}
