/*
 * Reassembles request parameters that a client splits across several requests, one per section,
 * and copies the result into a handler's parameterMap. When the section count is one or less, the
 * current request's parameters are copied at once. Otherwise each call stores one section's
 * parameters under its sectionIndex and counts it. When every section has arrived, the values for
 * each key are joined in section order, the buffers are dropped, and the merged pairs replace the
 * contents of the selected map. The instance keeps state between calls, so every section of one
 * message must pass through the same receiver.
 */
package com.torrerio.web.handlers.utility;

import com.torrerio.web.handlers.CommonHandler;
import com.torrerio.web.handlers.DataHandler;
import com.torrerio.web.handlers.NetworkAnalystHandler;
import com.torrerio.web.handlers.SpatialAnalystHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JSONPReceiver 
{
	/**
	 * Number of sections expected for one message; the receive methods raise any value below one
	 * to one.
	 */
	private int sectionCount;
	/**
	 * Number of distinct sections stored so far; a message is complete when this equals
	 * sectionCount.
	 */
	private int receivedCount = 0;	
	/**
	 * Maps each section index, stored as its decimal string, to that section's parameter names and
	 * first values; created lazily and set back to null after merging.
	 */
	private HashMap tempQueryStrings;
	/**
	 * Every parameter name seen across the sections, in first-seen order, which sets the order in
	 * which keys are merged.
	 */
	private ArrayList tempKeys;
	public JSONPReceiver(int sectionCount)
	{
		this.sectionCount = sectionCount;
	}
	
	public HttpServletRequest receive(HttpServletRequest request)
	{
		if(this.sectionCount <=1){
			this.sectionCount = 1;
			return receiveAllQueryStrings(request);	
		}
		
		// Throws if sectionIndex is missing, not a number or outside 0..sectionCount-1, before any
		// buffer is touched.
		int sectionIndex = parseSectionIndex(request);
		return receiveSubQueryStrings(request,sectionIndex);	
	}
	/**
	 * handlerName selects the target map by case-insensitive match; a name matching none of the
	 * four handlers leaves every map unchanged, though the request is still returned.
	 */
	public HttpServletRequest receive(HttpServletRequest request,String handlerName)
	{
		if(this.sectionCount <=1)
		{
			this.sectionCount = 1;
			return receiveAllQueryStrings(request,handlerName);	
		}
		int sectionIndex = parseSectionIndex(request);
		return receiveSubQueryStrings(request,sectionIndex,handlerName);	
	}
	private int parseSectionIndex(HttpServletRequest request)
	{
		// Integer.parseInt throws NumberFormatException when the parameter is absent (null) or not
		// numeric.
		int sectionIndex = Integer.parseInt(request.getParameter("sectionIndex"));
		if(sectionIndex < 0 || sectionIndex >= this.sectionCount)
			throw new IllegalArgumentException("sectionIndex out of range: " + sectionIndex);
		// A section that is already buffered is being sent again; this decrement cancels the
		// increment that follows, so a resent section is counted once and its new data replaces
		// the old.
		if(tempQueryStrings != null && tempQueryStrings.containsKey(sectionIndex+""))
			--receivedCount;
		return sectionIndex;
	}
	private HttpServletRequest receiveAllQueryStrings(HttpServletRequest request)
	{
		// Cleared first so keys from an earlier request do not carry over into this one.
		CommonHandler.parameterMap.get().clear();
		Iterator paramsIterator = request.getParameterMap().keySet().iterator();
		while(paramsIterator.hasNext()){
			String key = (String)paramsIterator.next();
			// getParameter gives only the first value of a parameter that appears more than once.
			String value = request.getParameter(key);
			CommonHandler.parameterMap.get().put(key,value);
		}	
		return request;
	}
	private HttpServletRequest receiveAllQueryStrings(HttpServletRequest request,String handlerName)
	{
		if(handlerName.equalsIgnoreCase("DataHandler"))
			DataHandler.parameterMap.get().clear();
		if(handlerName.equalsIgnoreCase("NetworkAnalystHandler"))
			NetworkAnalystHandler.parameterMap.get().clear();
		if(handlerName.equalsIgnoreCase("SpatialAnalystHandler"))
			SpatialAnalystHandler.parameterMap.get().clear();
		if(handlerName.equalsIgnoreCase("CommonHandler"))
			CommonHandler.parameterMap.get().clear();
				
		Iterator paramsIterator = request.getParameterMap().keySet().iterator();
		while(paramsIterator.hasNext()){
			String key = (String)paramsIterator.next();
			String value = request.getParameter(key);
			if(handlerName.equalsIgnoreCase("DataHandler"))
				DataHandler.parameterMap.get().put(key,value);
			if(handlerName.equalsIgnoreCase("NetworkAnalystHandler"))
				NetworkAnalystHandler.parameterMap.get().put(key,value);
			if(handlerName.equalsIgnoreCase("SpatialAnalystHandler"))
				SpatialAnalystHandler.parameterMap.get().put(key,value);
			if(handlerName.equalsIgnoreCase("CommonHandler"))
				CommonHandler.parameterMap.get().put(key,value);
		}	
		return request;
	}
	private HttpServletRequest receiveSubQueryStrings(HttpServletRequest request, int sectionIndex)
	{				
		if(tempQueryStrings==null)		
			tempQueryStrings = new HashMap();
			
		if(tempKeys==null) 
			tempKeys = new ArrayList();
		
		
		HashMap subQuerys = new HashMap();
		tempQueryStrings.put(sectionIndex+"",subQuerys);		
		
		Map params = request.getParameterMap();
		Iterator mapIt = params.keySet().iterator();
		while(mapIt.hasNext()){
		   String key =(String)mapIt.next();
		   // Only the first value of a repeated parameter is kept, as in the unsplit path.
		   String value = ((String[])params.get(key))[0];
		   subQuerys.put(key,value);	
		   if(!tempKeys.contains(key))
			{
				tempKeys.add(key);
			}
		}
		++receivedCount;
		// The range check plus the duplicate handling mean that equality holds only when every
		// index from 0 to sectionCount-1 is stored, so the lookups below find a map for each
		// index.
		if(receivedCount == sectionCount)
		{		
			HashMap wholeQueryString = new HashMap();
			String key,value,tempValue;
			for(int i=0;i<tempKeys.size();i++)
			{
				key = (String)tempKeys.get(i);	
				// Section bookkeeping parameters are left out of the merged result.
				if("sectionIndex".equals(key) || "sectionCount".equals(key))
				{}
				else if("jsonpUserID".equals(key))
				{		
					// jsonpUserID is not joined; the loop stops at the lowest-indexed section that
					// carries it.
					for(int j=0;j<sectionCount && !wholeQueryString.containsKey(key);j++)
					{
						HashMap query= (HashMap)tempQueryStrings.get(j+"");
						if(query != null && query.containsKey(key))
						{
							wholeQueryString.put(key,(String)query.get(key));
						}
					}
				}
				else
				{
					value = "";
					// Joins in index order regardless of arrival order; for example, data of "ab"
					// in section 0, "cd" in section 1 and "e" in section 2 gives "abcde", and a
					// section without the key adds nothing.
					for(int j=0;j<sectionCount;j++)
					{												
						HashMap query= (HashMap)tempQueryStrings.get(j+"");	
						if(query.containsKey(key))												
						{	
							tempValue = (String)query.get(key);
							value +=tempValue;													
						}
					}
					wholeQueryString.put(key,value);
				}
			}			
			
			// Drops the buffers so the next message starts with new ones.
			tempQueryStrings.clear();
			tempQueryStrings=null;		
			
			tempKeys.clear();
			tempKeys=null;
			
			// Replaces the whole map, so the handler sees only the merged parameters.
			CommonHandler.parameterMap.get().clear();
			Iterator wholeQueryStringIt = wholeQueryString.keySet().iterator();
			while(wholeQueryStringIt.hasNext())
			{	
				String wholeQueryStringKey = (String)wholeQueryStringIt.next();	
				String wholeQueryStringValue  = (String)wholeQueryString.get(wholeQueryStringKey);	
				CommonHandler.parameterMap.get().put(wholeQueryStringKey,wholeQueryStringValue);
			}	
			return request;
		}
		else
		{
			// Null tells the caller that sections are still missing and the map has not been
			// updated.
			return null;
		}						
	}
	/**
	 * Same buffering and merging as the method above, but the merged pairs go to the map of the
	 * handler named by handlerName.
	 */
	private HttpServletRequest receiveSubQueryStrings(HttpServletRequest request, int sectionIndex,String handlerName)
	{				
		if(tempQueryStrings==null)		
			tempQueryStrings = new HashMap();
			
		if(tempKeys==null) 
			tempKeys = new ArrayList();
				
		HashMap subQuerys = new HashMap();
		tempQueryStrings.put(sectionIndex+"",subQuerys);		
		
		Map params = request.getParameterMap();
		Iterator mapIt = params.keySet().iterator();
		while(mapIt.hasNext())
		{
		   String key =(String)mapIt.next();
		   String value = ((String[])params.get(key))[0];
		   subQuerys.put(key,value);	
		   if(!tempKeys.contains(key))
			{
				tempKeys.add(key);
			}
		}
		++receivedCount;
		if(receivedCount == sectionCount)
		{		
			HashMap wholeQueryString = new HashMap();
			String key,value,tempValue;
			for(int i=0;i<tempKeys.size();i++)
			{
				key = (String)tempKeys.get(i);					
				if("sectionIndex".equals(key) || "sectionCount".equals(key))
				{}
				else if("jsonpUserID".equals(key))
				{		
					for(int j=0;j<sectionCount && !wholeQueryString.containsKey(key);j++)
					{
						HashMap query= (HashMap)tempQueryStrings.get(j+"");
						if(query != null && query.containsKey(key))
						{
							wholeQueryString.put(key,(String)query.get(key));
						}
					}
				}
				else
				{
					value = "";
					for(int j=0;j<sectionCount;j++)
					{												
						HashMap query= (HashMap)tempQueryStrings.get(j+"");	
						if(query.containsKey(key))												
						{	
							tempValue = (String)query.get(key);
							value +=tempValue;													
						}
					}
					wholeQueryString.put(key,value);
				}
			}			
			
			tempQueryStrings.clear();
			tempQueryStrings=null;		
			
			tempKeys.clear();
			tempKeys=null;
			
			// The selected map is cleared only once the message is complete, so earlier partial
			// sections never disturb its contents.
			if(handlerName.equalsIgnoreCase("DataHandler"))
				DataHandler.parameterMap.get().clear();
			if(handlerName.equalsIgnoreCase("NetworkAnalystHandler"))
				NetworkAnalystHandler.parameterMap.get().clear();
			if(handlerName.equalsIgnoreCase("SpatialAnalystHandler"))
				SpatialAnalystHandler.parameterMap.get().clear();
			if(handlerName.equalsIgnoreCase("CommonHandler"))
				CommonHandler.parameterMap.get().clear();

			Iterator wholeQueryStringIt = wholeQueryString.keySet().iterator();
			while(wholeQueryStringIt.hasNext())
			{	
				String wholeQueryStringKey = (String)wholeQueryStringIt.next();	
				String wholeQueryStringValue  = (String)wholeQueryString.get(wholeQueryStringKey);	
				if(handlerName.equalsIgnoreCase("DataHandler"))
					DataHandler.parameterMap.get().put(wholeQueryStringKey,wholeQueryStringValue);
				if(handlerName.equalsIgnoreCase("NetworkAnalystHandler"))
					NetworkAnalystHandler.parameterMap.get().put(wholeQueryStringKey,wholeQueryStringValue);
				if(handlerName.equalsIgnoreCase("SpatialAnalystHandler"))
					SpatialAnalystHandler.parameterMap.get().put(wholeQueryStringKey,wholeQueryStringValue);
				if(handlerName.equalsIgnoreCase("CommonHandler"))
					CommonHandler.parameterMap.get().put(wholeQueryStringKey,wholeQueryStringValue);				
			}	
			return request;
		}
		else
		{
			return null;
		}						
	}
}
