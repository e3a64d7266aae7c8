/*
 * Routes each incoming section to a JSONPReceiver kept per jsonpUserID in a static map. The map is
 * touched only under the class lock, and each receiver is locked on its own, so one user's
 * sections are handled one at a time. When a receiver returns a complete request, its entry is
 * removed and the user's next request gets a new receiver.
 */
package com.torrerio.web.handlers.utility;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class JSONPRequestManager 
{
	public JSONPRequestManager()
	{}
	private static JSONPRequestManager instance;
	private static HashMap jsonpHttpContextsReceiver;

	public HttpServletRequest receive(HttpServletRequest request)
	{		
		JSONPReceiver jsonpReceiver = receiverOf(request);
		HttpServletRequest result;
		synchronized(jsonpReceiver)
		{
			result = jsonpReceiver.receive(request);
		}
		// Null means sections are still outstanding, so the receiver stays in the map.
		if(result != null)
		{
			synchronized(JSONPRequestManager.class)
			{
				jsonpHttpContextsReceiver.remove(request.getParameter("jsonpUserID"));
			}
		}
		return result;
	}
	public HttpServletRequest receive(HttpServletRequest request,String handlerName)
	{			
		JSONPReceiver jsonpReceiver = receiverOf(request);
		HttpServletRequest result;
		synchronized(jsonpReceiver)
		{
			result = jsonpReceiver.receive(request,handlerName);
		}
		if(result != null)
		{
			synchronized(JSONPRequestManager.class)
			{
				jsonpHttpContextsReceiver.remove(request.getParameter("jsonpUserID"));
			}
		}
		return result;
	}
	/** The receiver of the user's sections, made on the first section. */
	private static JSONPReceiver receiverOf(HttpServletRequest request)
	{
		synchronized(JSONPRequestManager.class)
		{
			if(jsonpHttpContextsReceiver==null)
				jsonpHttpContextsReceiver = new HashMap();
			
			JSONPReceiver jsonpReceiver =(JSONPReceiver)jsonpHttpContextsReceiver.get(request.getParameter("jsonpUserID"));		
			
			// The first section seen for a user fixes the section count; without a sectionCount
			// parameter it is 0, which the receiver treats as a single request.
			if(jsonpReceiver==null)
			{	
				int jsonpCount = 0;
				String sectionCount = request.getParameter("sectionCount");				
				if(sectionCount!=null)
				{
					jsonpCount = Integer.parseInt(sectionCount);
				}
				jsonpReceiver = new JSONPReceiver(jsonpCount);
				jsonpHttpContextsReceiver.put(request.getParameter("jsonpUserID"),jsonpReceiver);
			}
			return jsonpReceiver;
		}
	}
}
