/*
 * Runs one publishing action for a data service on a background thread and reports the outcome to
 * a listener. The public publishType picks the action: publish, unpublish, delete, update or
 * coordinate-type change. Each action is either handled locally or sent as an HTTP POST to
 * iserverRestUrl, carrying the publisher parameter built at construction. Callers must set
 * publishType and iserverRestUrl before running; when no type matches, run does nothing and no
 * listener callback fires. Each action treats an exception, a null result or a result whose
 * isSucceed is false as failure.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.utils.datapublishment.DataPublisherListener;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherParameter;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherResult;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DataPublishRestThread implements Runnable {
	private PublisherParameter publisherParameter;
	private DataPublisherListener listener;
	private DataServiceParameter serviceParameter;
	/**
	 * Both public fields are read only when run executes, so they must be assigned between
	 * construction and start.
	 */
	public DataPublisherImpl.PublishType publishType;
	public String iserverRestUrl;
	private boolean localService;
	/**
	 * The item fields are copied into the publisher parameter now, so later edits to the item do
	 * not change the request body; a null item throws NullPointerException here.
	 */
	public DataPublishRestThread(DataServiceParameter dataServiceParameters, DataPublisherListener listener) {
		this.publisherParameter = toPublisherParameter(dataServiceParameters);
		this.listener = listener;
		this.serviceParameter = dataServiceParameters;
		this.localService = dataServiceParameters.isLocalServicve;
	}

	@Override
	public void run() {
		try {
			if (DataPublisherImpl.PublishType.PUBLISH.equals(publishType)) {
				publish();
			} else if (DataPublisherImpl.PublishType.UNPUBLISH.equals(publishType)) {
				unPublish();
			} else if (DataPublisherImpl.PublishType.DELETE.equals(publishType)) {
				deleteDataService();
			} else if (DataPublisherImpl.PublishType.UPDATE.equals(publishType)) {
				updateDataService();
			} else if (DataPublisherImpl.PublishType.MODIFY_COORDTYPE.equals(publishType)) {
				modifyCoordType();
			}
		} catch (Exception e) {
			// The actions catch their own request errors, so what reaches this catch, such as an
			// exception from a listener callback, is printed instead of propagating.
			e.printStackTrace();
		}
	}

	/**
	 * Always goes to the remote endpoint, whatever localService says.
	 */
	private void modifyCoordType() {
		PublisherResult result = null;
		boolean isSuccess = false;
		try {
			result = postPublisherRequest();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (!isSuccess || null == result || !result.isSucceed) {
				this.listener.onDataPublishFailed(serviceParameter, result);
			} else {
				this.listener.onDataPublishCompleted(serviceParameter, result);
			}
		}
	}
	
	protected void publish() {
		PublisherResult result = null;
		boolean isSuccess = false;
		try {
			if(localService){
				result = publishLocal(serviceParameter);
			}else{
				result = postPublisherRequest();
			}
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (!isSuccess || null == result || !result.isSucceed) {
				this.listener.onDataPublishFailed(serviceParameter, result);
			} else {
				this.listener.onDataPublishCompleted(serviceParameter, result);
			}
		}
	}

	
	protected void unPublish() {
		PublisherResult result = null;
		boolean isSuccess = false;
		try {
			if(localService){
				result = unpublishLocal(serviceParameter);
			}else{
				result = postPublisherRequest();
			}
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (!isSuccess || null == result || !result.isSucceed) {
				// A failed unpublish whose inner result reports the service as no longer existing
				// is still reported as completed; otherwise onUnpublishFail fires.
				if(null!=result && null!=result.result && !result.result.exist){
					this.listener.onUnpublishCompleted(serviceParameter, result);
				}else{
					this.listener.onUnpublishFail(serviceParameter);
				}
			} else {
				this.listener.onUnpublishCompleted(serviceParameter, result);
			}
		}
	}
	
	protected void updateDataService() {
		PublisherResult result = null;
		boolean isSuccess = false;
		try {
			if(localService){
				result = updateLocal(serviceParameter);
			}else{
				result = postPublisherRequest();
			}
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			if (!isSuccess || null == result || !result.isSucceed) {
				this.listener.updateServicefail(serviceParameter);
			} else {
				this.listener.updateServiceCompleted(serviceParameter, result);
			}
		}
	}
	
	protected PublisherResult deleteDataService(){
		// Starting from a non-null result lets the catch block mark it failed, and that same
		// object is returned when the call threw before reassignment.
		PublisherResult result = new PublisherResult();
		boolean isSuccess = false;
		try {
			if(localService){
				result = unpublishLocal(serviceParameter);
			}else{
				result = postPublisherRequest();
			}
			isSuccess = true;
		} catch (Exception e) {
			result.isSucceed = false;
			isSuccess = false;
		} finally {
			if (!isSuccess || null == result || !result.isSucceed) {
				this.listener.deleteDataServiceFail(serviceParameter);
			} else {
				this.listener.deleteServiceCompleted(serviceParameter);
			}
		}
		return result;
	}
	
	/**
	 * Only returns the status: exceptions are swallowed, a failure yields null, and no listener
	 * callback fires.
	 */
	protected PublisherResult selectServiceStatus(){
 		PublisherResult result = null;
		try {
			if(localService){
				result = getPublisherStatusLocal(serviceParameter);
			}else{
				result = postPublisherRequest();
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	interface HttpClientFactory{
		HttpPost getHttpPost(String pluginUrl);
		HttpGet getHttpGet(String url);
		HttpPut getHttpPut(String url);

	}
	
	/**
	 * Creates fresh request objects on each call; only the POST gets a JSON content type header.
	 */
	private class DefaultHttpClientFactory implements HttpClientFactory{

		@Override
		public HttpPost getHttpPost(String pluginUrl) {
			 	HttpPost httpPost = new HttpPost(pluginUrl);
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			return httpPost;
		}
		

		@Override
		public HttpGet getHttpGet(String url) {
			return new HttpGet(url);
		}

		@Override
		public HttpPut getHttpPut(String url) {
			return new HttpPut(url);
		}
		
	}



	/**
	 * 将数据服务参数转换为发布参数
	 * @param serviceParameters
	 */
	private PublisherParameter toPublisherParameter(DataServiceParameter serviceParameters) {
		// The storage id, not the numeric item id, is sent as dataID.
		PublisherParameter result = new PublisherParameter();
		result.fileName = serviceParameters.item.fileName;
		result.dataID = serviceParameters.item.storageId;
		result.dataType = serviceParameters.item.type;
		result.serviceID = serviceParameters.serviceID;
		result.serviceType = serviceParameters.serviceType;
		result.dataCoordType = serviceParameters.item.coordType;
		return result;
	}
	
    /**
     * A new HTTP client is created for each request. Only status 200 parses the body as JSON into
     * a PublisherResult; any other status returns a fresh result with isSucceed false. I/O errors
     * propagate to the calling action, which records them as failure.
     */
    private PublisherResult postPublisherRequest() throws Exception {
    	HttpClientFactory factory = new DefaultHttpClientFactory();
    	HttpPost httpPost = factory.getHttpPost(iserverRestUrl);
        PublisherResult result = new PublisherResult();
        // The body is publisherParameter.toString(), encoded as UTF-8 under the JSON content type.
        StringEntity se = new StringEntity(publisherParameter.toString(), "UTF-8");
        httpPost.setEntity(se);
        HttpClient httpClient = new DefaultHttpClient();

        HttpResponse response = httpClient.execute(httpPost);

        if (response.getStatusLine().getStatusCode() == 200) {
            String publisherResultStr = EntityUtils.toString(response.getEntity(), "UTF-8");
            result = JSON.parseObject(publisherResultStr, PublisherResult.class);
        } else {
            result.isSucceed = false;
        }

        return result;
    }
    
	public PublisherResult getPublisherStatusLocal(DataServiceParameter serviceParameters){
		return null;
	}
	
	private PublisherResult unpublishLocal(DataServiceParameter serviceParameters){
		return null;
	}

	private PublisherResult updateLocal(DataServiceParameter serviceParameters){
		return null;
	}
	
	private PublisherResult publishLocal(DataServiceParameter serviceParameter){
		return null;
	}
}
