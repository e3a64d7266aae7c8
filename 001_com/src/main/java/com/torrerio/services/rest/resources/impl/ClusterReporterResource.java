/*
 * Manages the list of cluster reporter addresses. GET returns util.getClusterReporterConfig.
 * checkRequestEntityObjectValid screens a PUT body: it checks for null, for the wrong type and for
 * duplicate addresses. For each address not already stored, it also checks the URL shape and
 * reachability with an HTTP probe. update encrypts the tokens and stores the reporter list, then
 * logs the submitted addresses with the request's operation-log info, which the constructor
 * captures.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ClusterReporterResource extends ManagerResourceBase {

	private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
	
	private LocLogger logger = LogUtil.getOperationLocLogger(ClusterReporterResource.class, operationResourceManager);
	
	private OperationLogBasicInfo opLogInfo;
	
	public ClusterReporterResource(Context context, Request request, Response response) {
		super(context, request, response);
		// This is taken per request and appended to the update log message.
		opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		// Only GET, HEAD and PUT are enabled; there is no POST or DELETE for reporters.
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
	}

	@Override
	public final Object getResourceContent() {
		return util.getClusterReporterConfig();
	}

	@Override
	public Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}
	
	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, ClusterReporterConfig.class);
	}
	
	@Override
	public final void update(Object object) {
		ClusterReporterConfig updateReporterConfig = null;
		// A body of any other type leaves this null, so nothing is stored and nothing is logged.
		if (object instanceof ClusterReporterConfig) {
			updateReporterConfig = (ClusterReporterConfig) object; 
		}
		
		// 记录操作日志
		StringBuffer addressesBuffer = new StringBuffer();
		List<String> enabledAddresses = new ArrayList<>();
		if (updateReporterConfig != null && updateReporterConfig.reporters != null) {
			for (ReporterSetting reporter : updateReporterConfig.reporters) {
				if (reporter == null) {
					continue;
				}
				// An empty token is turned into null so that it is not encrypted. A non-null token
				// is encrypted in place, changing the request object that is then stored.
				if ("".equals(reporter.token)) {
					reporter.token = null;
				}
				if (reporter.token != null) {
					reporter.token = DESUtil.encryptString(reporter.token);
				}
				// Every non-null reporter adds its address and a trailing comma; for example,
				// addresses a and b give "a,b,", and the substring below drops the final comma.
				addressesBuffer.append(reporter.address).append(',');
				if (reporter.enabled) {
					enabledAddresses.add(reporter.address);
				}
			}
			// The whole submitted list is stored, including any null entries that the loop
			// skipped.
			util.getConfiguration().updateClusterReporter(updateReporterConfig.reporters);
		}
		String addresses = addressesBuffer.toString();
		// If no reporter was appended (null config, null list or all-null entries), no log line is
		// written.
		if (addresses.length() > 0) {
			logger.info(operationResourceManager.getMessage("ClusterReporterResource.update.success", addresses.substring(0, addresses.length() - 1)) + opLogInfo);
		}
	}
	
	public final void checkRequestEntityObjectValid(Object object) {
		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.null"));
		}
		if (!(object instanceof ClusterReporterConfig)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.notClusterReporterConfig"));
		}

		// A null or empty reporter list passes with no further checks.
		if(((ClusterReporterConfig) object).reporters == null || ((ClusterReporterConfig) object).reporters.size() == 0){
			return;
		}

		List<ReporterSetting> reporterConfigs = ((ClusterReporterConfig) object).reporters;
		// These are the reporter settings already stored; matching addresses skip the format and
		// connectivity checks below.
		List<ReporterSetting> settings = util.getServerConfiguration().getRepoterSettings();

		//重复地址校验
		Map<String,Long> addressCount = reporterConfigs.stream().collect(Collectors.groupingBy(reporterConfig -> reporterConfig.address,Collectors.counting()));
		if (addressCount.entrySet().removeIf(e -> e.getValue()>1)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.repeatedClusterAddress"));
		}

		for (ReporterSetting reporter : reporterConfigs) {
			if (reporter.address == null || reporter.address.isEmpty()) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.clusterAddressError"));
			}
			// An address that is already configured is accepted without probing, so a saved
			// reporter does not need to be reachable when it is submitted again.
			if(settings.stream().filter(setting -> setting.address.equals(reporter.address)).findAny().isPresent()){
				//如果配置中存在相同的地址，则不做连通性验证
				continue;
			}
			String clusterAddress = reporter.address;
			//集群地址格式校验
			try {
				// A malformed URL throws here and is mapped by the catch-all below. That catch
				// also catches the HttpExceptions thrown inside this block, but they carry the
				// same address-error message, so the result does not change.
				URL clusterUrl = new URL(clusterAddress);
				if(!clusterUrl.getProtocol().equals("http") && !clusterUrl.getProtocol().equals("https")){
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.clusterAddressError"));
				}
				if(!clusterUrl.getPath().endsWith("/services/cluster")){
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.clusterAddressError"));
				}
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.clusterAddressError"));
			}

			//地址连通性验证
			HttpClient httpClient = null;
			HttpResponse response = null;
			try {
				// A new client is built for each probed address and closed in the finally block.
				httpClient = HttpClientBuilder.create().build();
				// This probes the address plus ".json", for example ".../services/cluster.json".
				// The reply must parse as a list of ChildResourceInfo that contains an entry with
				// resourceConfigID "members".
				response = httpClient.execute(new HttpGet(clusterAddress + ".json"));
				List<ChildResourceInfo> resourceInfos = JsonConverter.parseJsonToList(EntityUtils.toString(response.getEntity()), ChildResourceInfo.class);
				if(!resourceInfos.stream().filter(info -> info.resourceConfigID.equals("members")).findAny().isPresent()){
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.cannotConnectClusterAddress"));
				}
			} catch (IOException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ClusterReporterResource.checkRequestEntityObjectValid.param.cannotConnectClusterAddress"));
			}finally {
				// closeQuietly accepts null, so this is also safe when execute failed before a
				// response existed.
				HttpClientUtils.closeQuietly(response);
				HttpClientUtils.closeQuietly(httpClient);
			}
		}
	}
	
	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		// A null method is an IllegalArgumentException. PUT gets the field mapping of
		// ClusterReporterConfig with indiscerptible set to false, and every other method gets
		// null.
		if (method == null) {
			throw new IllegalArgumentException(ManagementResourceUtil.getResourceManager().getMessage("param.null", new String[] {"getRequestEntityParamInfo", "method"}));
		} else if (method.equals(Method.PUT)) {
			RequestEntityParamInfo requestParameterInfo = new RequestEntityParamInfo();
			requestParameterInfo.indiscerptible = false;
			requestParameterInfo.fieldMapping = getFieldMappingForClass(ClusterReporterConfig.class);
			return requestParameterInfo;
		} else {
			return null;
		}
	}
}
