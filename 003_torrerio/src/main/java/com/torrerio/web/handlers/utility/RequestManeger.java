package com.torrerio.web.handlers.utility;

import com.torrerio.web.handlers.CommonHandler;
import com.torrerio.web.handlers.DataHandler;
import com.torrerio.web.handlers.NetworkAnalystHandler;
import com.torrerio.web.handlers.SpatialAnalystHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * RequestManeger This class is used to receive http requests,identity JSONP requests,and combine all subrequests together.
 */
public class RequestManeger 
{
	private static Object lockTarget = new Object();
	/**
	 * receive a http request,if it is a JSONP request (it has a jsonpUserID parameter),combine all subrequests together,
	 * otherwise the request is used directly
	 * @param request Servlet HttpServletRequest from browser ajax or JSONP request
	 * @return HttpServletRequest the request once all JSONP sub requests are combined, null while sub requests are still missing;ajax request return directly
	 */
	public static HttpServletRequest receive(HttpServletRequest request)
	{		
		HttpServletRequest httpServletRequest = request;
		synchronized(lockTarget)
		{
			String jsonpUserID = request.getParameter("jsonpUserID");
			if(jsonpUserID != null && jsonpUserID.length() > 0)
			{
				CommonHandler.isJSONP.set(true);
				JSONPRequestManager jsonpRequestManager = new JSONPRequestManager();
				httpServletRequest = jsonpRequestManager.receive(request);	
			}
			else
			{
				CommonHandler.isJSONP.set(false);
			} 	
		}	
		return httpServletRequest;		
	}
	/**
	 * receive a http request,if it is a JSONP request (it has a jsonpUserID parameter),combine all subrequests together,
	 * otherwise the request is used directly
	 * @param request Servlet HttpServletRequest from browser ajax or JSONP request
	 * @param cmdName the name of the handler receiving the request
	 * @return HttpServletRequest the request once all JSONP sub requests are combined, null while sub requests are still missing;ajax request return directly
	 */
	public static HttpServletRequest receive(HttpServletRequest request,String cmdName)
	{
		HttpServletRequest httpServletRequest = request;
		synchronized(lockTarget)
		{
			String jsonpUserID = request.getParameter("jsonpUserID");
			if(jsonpUserID != null && jsonpUserID.length() > 0)
			{	
				if(cmdName.equalsIgnoreCase("DataHandler"))
					DataHandler.isJSONP.set(true);
				if(cmdName.equalsIgnoreCase("SpatialAnalystHandler"))
					SpatialAnalystHandler.isJSONP.set(true);
				if(cmdName.equalsIgnoreCase("NetworkAnalystHandler"))
					NetworkAnalystHandler.isJSONP.set(true);
				if(cmdName.equalsIgnoreCase("CommonHandler"))
					CommonHandler.isJSONP.set(true);				
				
				JSONPRequestManager jsonpRequestManager = new JSONPRequestManager();
				httpServletRequest = jsonpRequestManager.receive(request,cmdName);
			}
			else
			{
				if(cmdName.equalsIgnoreCase("DataHandler"))
					DataHandler.isJSONP.set(false);
				if(cmdName.equalsIgnoreCase("SpatialAnalystHandler"))
					SpatialAnalystHandler.isJSONP.set(false);
				if(cmdName.equalsIgnoreCase("NetworkAnalystHandler"))
					NetworkAnalystHandler.isJSONP.set(false);
				if(cmdName.equalsIgnoreCase("CommonHandler"))
					CommonHandler.isJSONP.set(false);				
			}	
		}
		return httpServletRequest;		
	}
}
