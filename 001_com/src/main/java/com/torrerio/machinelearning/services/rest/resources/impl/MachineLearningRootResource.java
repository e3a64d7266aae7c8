/*
 * Serves the machine learning web pages and forwards model runs to the geoprocessing (GP) service.
 * The GET handlers fill template models with URLs derived from the incoming request URL. The POST
 * handler repackages the JSON body as query parameters for a GP execute call made through
 * sendRequest. createWorkspace builds output settings from query parameters and saves a workspace.
 * Every derived URL goes through getIserverBaseUrl, which prefers the REFERSERVICESADDRESS
 * environment value over the request host, and each handler stores its request in the shared
 * request field that getCustomVariables later reads.
 */
package com.torrerio.machinelearning.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.machinelearning.commontypes.FileSystemOutputSetting;
import com.torrerio.machinelearning.commontypes.MachinelearningSetting;
import com.torrerio.machinelearning.commontypes.OutputType;
import com.torrerio.machinelearning.publisher.DefaultWorkspaceCreater;
import com.torrerio.machinelearning.tool.GetDataSourceInfoUtil;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Path("/")
public class MachineLearningRootResource extends JaxrsResourceBase {
    private static LocLogger logger = LogUtil.getLocLogger(MachineLearningRootResource.class, ResourceManager.getCommontypesResource());
    private HttpServletRequest request;
	private static final String iserverSegment = "iserver";
	private static final String gpServicePath  = "/services/geoprocessing/restjsr/gp/v2";
	private static final String gpServiceBasePath = "/services/geoprocessing/restjsr/gp/v2";
	private static final String gpServiceListPath = "/services/geoprocessing/restjsr/gp/v2/list";
	private static final String slash = "/";
	private static final String dataCatalogPath = "/services/datacatalog/rest/datacatalog";
	private static final String workspacesJsonPath = "/manager/workspaces.json";
	private static final String instanceCreatePath = "/dashboard/web/api/service/instance/create";
	private static final String referServicesAddressEnv = "REFERSERVICESADDRESS";
	private static final String outputPathEnv = "ML_OUTPUT_PATH";
	/**
	 * Both environment lookups run once per instance, during field initialisation; an unset or
	 * blank variable becomes an empty string.
	 */
	private String referServicesAddress = getEnvironmentValue(referServicesAddressEnv);
	private String outputPath = getEnvironmentValue(outputPathEnv);
	/**
	 * This is computed before the constructor fills in the default output path, so it is "true"
	 * only when both environment values are empty; it reaches the detail page as showFileChooser.
	 */
	private String showFileChooser = new StringBuffer().append(referServicesAddress).append(outputPath).toString().equals("") ? "true" : "false";

	/**
	 * When ML_OUTPUT_PATH is unset, the output path defaults to the home from Tool.getIserverHome,
	 * with backslashes turned into slashes, plus output/machinelearning/. For example, a home of
	 * C:\srv gives C:/srv/output/machinelearning/.
	 */
	public MachineLearningRootResource(@Context ServletConfig servletConfig) {
		String path = Tool.getIserverHome().replaceAll("\\\\", "/");
		String suffix = path.endsWith("/") ? "output/machinelearning/" : "/output/machinelearning/";
		path = path + suffix;
		outputPath = outputPath.equals("") ? path : outputPath;
		setServletConfig(servletConfig);
	}

	/**
	 * Returns an empty string rather than null for unset or whitespace-only variables, so callers
	 * can compare with "" directly.
	 */
	private String getEnvironmentValue(String env){
		String result = "";
		String value = System.getenv(env);
		if(value != null && StringUtils.isNotBlank(value)){
			result = value;
		}
		return result;
	}

    private String getIserverBaseUrl(String path){
		String mapUrl = path.substring(0, path.indexOf(slash + iserverSegment));
		StringBuffer buffer = new StringBuffer();
		buffer.append(StringUtils.isNoneBlank(referServicesAddress) ? referServicesAddress : mapUrl).append(slash).append(iserverSegment);
		return buffer.toString();
	}

    private String getGpServiceUrl(String path){
		String submitUrl = getIserverBaseUrl(path);
		return submitUrl + gpServicePath;
	}

	private String getGpServiceListUrl(String path){
		String submitUrl = getIserverBaseUrl(path);
		return submitUrl + gpServiceListPath;
	}

	/**
	 * Produces base + gp/v2/{identifier}/execute, the endpoint that post calls with GET.
	 */
	private String getGpExecuteUrl(String path,String identifer){
		String submitUrl = getIserverBaseUrl(path);
		return new StringBuilder().append(submitUrl).append(gpServiceBasePath).append(slash).append(identifer).append("/execute").toString();
	}

	private String getDataCatalogUrl(String path){
		String dataCatalogUrl = getIserverBaseUrl(path);
		return dataCatalogUrl  + dataCatalogPath;
	}

	private String getPublishUrl(String path){
    	String iserverAddress = getIserverBaseUrl(path);
    	String publishUrl = referServicesAddress.equals("") ? iserverAddress + workspacesJsonPath : StringUtils.removeEnd(iserverAddress, slash + iserverSegment) + instanceCreatePath;
		return publishUrl;
	}

    @GET
    @Template(name = "rests.ftl")
    public Object rests(@Context HttpServletRequest request) {
        this.request = request;
        Map<String, String> model = new HashMap<>();
        String url =request.getRequestURL().toString();
        model.put("listPath",getGpServiceListUrl(url));
        return model;
    }

	@GET
	@Path("/viewmap")
	@Template(name = "viewmap.ftl")
	public Object viewmap(@Context HttpServletRequest request) {
		this.request = request;
		Map<String, String> model = new HashMap<>();
		String serviceAddress = request.getParameter("serviceAddress");
		// The serviceAddress parameter reaches the template in UTF-8 URL-encoded form.
		model.put("serviceAddress", Tool.encodeURLWithUTF8(serviceAddress));
		return model;
	}

	@GET
	@Path("/history")
	@Template(name = "history.ftl")
	public Object history(@Context HttpServletRequest request) {
		this.request = request;
		Map<String, String> model = new HashMap<>();
		String url = request.getRequestURL().toString();
		model.put("servicesPath", getIserverBaseUrl(url) + "/services.json");
		return model;
	}

    //详细展示
    @GET
    @Path("/{identifier}")
    @Template(name = "rest.ftl")
    public Object rest(@Context HttpServletRequest request, @PathParam("identifier") String identifier) {
        this.request = request;
        Map<String, String> model = new HashMap<>();
        String path = request.getRequestURL().toString();
        model.put("gpPath",getGpServiceUrl(path));
        model.put("outputPath",outputPath);
        model.put("datacatalogPath",getDataCatalogUrl(path));
        model.put("publishPath",getPublishUrl(path));
        model.put("identifier", identifier);
        model.put("showFileChooser",showFileChooser);
        return model;
    }

    /**
     * 调用模型
     */
    @POST
    @Path("/{identifier}")
    public Object post(@Context HttpServletRequest request, @PathParam("identifier") String identifier) throws IOException {
        this.request = request;
		// IPv6 local names contain colons, so they are bracketed to form a valid URL authority.
		String localHost = request.getLocalName().contains(":") ? "[" + request.getLocalName() + "]" : request.getLocalName();
		// Rebuilds the URL from this server's local name and port rather than the client-facing
		// host. Without a reference address, the GP call therefore returns to this server
		// directly.
		String url = new StringBuilder().append(request.getScheme()).append("://").append(localHost).append(":").append(request.getLocalPort()).append(request.getRequestURI()).toString();
		String requestPath = getGpExecuteUrl(url,identifier);
        ServletInputStream inputStream = request.getInputStream();
        StringWriter writer = new StringWriter();
        IOUtils.copy(inputStream, writer, StandardCharsets.UTF_8.name());
        // The body must be a JSON object. When outputDatasource is given, its parent directory is
        // created before the job runs.
        JSONObject json = (JSONObject) JSON.parse(writer.toString());
		if(StringUtils.isNoneBlank(json.getString("outputDatasource"))){
			String path = FileUtils.getFile(json.getString("outputDatasource")).getParent();
			if(StringUtils.isNoneBlank(path)){
				File dir = new File(path);
				if(!dir.exists()){
					dir.mkdirs();
				}
			}
		}
        // ML_spark_environments must be present. It is sent separately as the environments
        // parameter and removed, so that the parameter value carries only the model arguments.
        String environments = json.getJSONArray("ML_spark_environments").toJSONString();
        json.remove("ML_spark_environments");
		requestPath = requestPath + "?parameter=" + URLEncoder.encode(json.toJSONString(),"utf-8");
		if(StringUtils.isNotEmpty(environments)){
			requestPath = requestPath + "&environments=" + URLEncoder.encode(environments,"utf-8");
		}
		// The caller's token and cookies are passed on, so the GP request carries the same
		// credentials as the incoming one.
		String token = request.getParameter("token");
		if(StringUtils.isNotEmpty(token)){
			requestPath = requestPath + "&token=" + URLEncoder.encode(token,"utf-8");
		}
        String response = sendRequest(requestPath, "GET",null,request.getCookies());
        // The reply is parsed as a JSON object, and only its first value is returned to the
        // client.
        return JSON.parseObject(response).values().toArray()[0];
    }

	private String sendRequest(String url, String requestMethod, String body,Cookie[] cookies) {
		Client client = ClientBuilder.newClient();
		try {
		// Redirects are not followed, so a redirect reply is read as its own body.
		client.property("jersey.config.client.followRedirects", Boolean.FALSE);
		Invocation.Builder builder = client.target(url).request();
		javax.ws.rs.core.Cookie cookie;
		builder.header("Content-Type","application/json; charset=UTF-8");
		if(cookies != null){
			for(Cookie requestCookie : cookies){
				cookie = new javax.ws.rs.core.Cookie(requestCookie.getName(),requestCookie.getValue());
				builder.cookie(cookie);
			}
		}
		Response response = null;
		if (requestMethod.equals("GET")) {
			response = builder.get();
		} else if (requestMethod.equals("POST")) {
			response = builder.post(Entity.entity(body, MediaType.APPLICATION_JSON));
		}
		// Methods other than GET and POST send nothing and yield an empty string; the finally
		// block closes the client in every case.
		return response == null ? "" : response.readEntity(String.class);
		} finally {
			client.close();
		}
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		return GetDataSourceInfoUtil.getCustomvariable(request);
	}

	@GET
	@Path("/createWorkspace")
	public Object createWorkspace(@Context HttpServletRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("request null");
		}
		String spatailDatasetName = request.getParameter("datasetName");
		// Backslashes are normalised so that the lastIndexOf("/") split below also works for
		// Windows paths.
		String spatialFileName = request.getParameter("datasourcePath").replaceAll("\\\\", "/");
		String attrDatasetName = request.getParameter("rdatasetName");
		String resultFileName = request.getParameter("rdatasourcePath").replaceAll("\\\\", "/");
		String types = request.getParameter("type");
		String uuidStr = request.getParameter("id");
		JSONObject js = new JSONObject();
		js.put("id", uuidStr);
		// Takes the directory part of the result path, including its trailing slash, e.g.
		// D:/out/r.udbx gives D:/out/. Both output settings use this directory, and mkdir creates
		// only its last level.
		String filePath = resultFileName.substring(0, resultFileName.lastIndexOf("/") + 1);
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The output type comes from the text after the last dot, e.g. udbx maps to UDBX.
		FileSystemOutputSetting spatailFileSystemOutputSetting = new FileSystemOutputSetting(filePath, spatailDatasetName, spatialFileName, getOutputType(spatialFileName.substring(spatialFileName.lastIndexOf(".") + 1)));
		FileSystemOutputSetting attrFileSystemOutputSetting = new FileSystemOutputSetting(filePath, attrDatasetName, resultFileName, getOutputType(resultFileName.substring(resultFileName.lastIndexOf(".") + 1)));
		MachinelearningSetting machinelearningSetting = new MachinelearningSetting(spatailFileSystemOutputSetting, attrFileSystemOutputSetting, types);
		DefaultWorkspaceCreater defaultWorkspaceCreater = new DefaultWorkspaceCreater(uuidStr);
		String workspacePath;
		try {
			// If saving fails, the reply carries only the id, without workspacepath.
			workspacePath = defaultWorkspaceCreater.createMapAndSaveToWs(machinelearningSetting);
			js.put("workspacepath", workspacePath);
		} catch (Exception e) {
		}
		return js.toString();
	}

	/**
	 * Only udb, udbx and tif are recognised, matched case-sensitively; any other extension yields
	 * null.
	 */
	public OutputType getOutputType(String type) {
		if (type.equals("udb")) {
			return OutputType.UDB;
		} else if (type.equals("udbx")) {
			return OutputType.UDBX;
		} else if (type.equals("tif")) {
			return OutputType.IMAGEPLUGINS;
		} else {
			return null;
		}
	}
}
