/*
 * Serves file-manager requests over GET. The constructor reads the mode and path query parameters
 * and creates a FileManager rooted at the server home for this request. getResourceContent
 * dispatches on mode to one FileManager call and returns the resulting JSON as text. When no
 * branch yields a result, the FileManager's error object is returned instead.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.management.FileManager;
import com.torrerio.services.util.Tool;

import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class FileManagerResource extends ManagerResourceBase {

	FileManager fileManager;
	
	JSONObject result = null;
	
	String mode = "";
	
	String path = "";
	
	Request request;
	
	boolean flag = false;

	public FileManagerResource(Context context, Request request, Response response) {
		super(context, request, response);
		initSupportedOperations();
		//获取fileManager实例
		fileManager = new FileManager(Tool.getIserverHome(), request);
		mode = request.getResourceRef().getQueryAsForm().getValues("mode");
		
		//根据请求判断用户所想要的操作
		//getfolder, getinfo, getRoots, getRelativePath, editRelativePath, editCookiePath, testPath	
		path = request.getResourceRef().getQueryAsForm().getValues("path");
        
	}

	private void initSupportedOperations() {
		//设置可以允许的操作
		setSupportedOperations(util.supportedOperations("GET"));
	}
	

	@Override
	public final String getResourceContent() {
		if (mode!=null && mode!="") {
			
			if(mode.equals("getinfo")){
			    //检查路径参数
			  if(fileManager.setGetVar("path", this.path)){
			  	result = fileManager.getInfo();
			  }
			}else if(mode.equals("getfolder")){
			  //检查路径参数
			  if(fileManager.setGetVar("path", this.path)){
			  	result = fileManager.getFolder();
			  }
			}else if(mode.equals("editCookiePath")){
			  result = fileManager.editCookiePath(this.path);
			}else if(mode.equals("editRelativePath")){
			  result = fileManager.editRelativePath(this.path);
			}else if(mode.equals("getRelativePath")){
			  result = fileManager.getRelativePath(this.path);
			}else if(mode.equals("getRoots")){
			  result = fileManager.getRoots();
			}else if(mode.equals("testPath")){
			  result = fileManager.testPath(this.path);
			}else{
			  // An unknown mode passes the localized MODE_ERROR text to fileManager.error and
			  // leaves result null.
			  fileManager.error(fileManager.lang("MODE_ERROR"));
			}
		}
		// Reached on a missing mode, an unknown mode, a rejected path or a null return from a
		// FileManager call.
		if (result == null) {
			result = fileManager.getError();
		}
		
		return result.toString();
	}
	
}
