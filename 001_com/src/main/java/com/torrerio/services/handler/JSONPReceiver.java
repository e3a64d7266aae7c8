/*
 * Rebuilds a request's parameters when a client splits them across several requests ("sections"),
 * then loads the result into the map returned by `CommonHandler.parameterMap.get()`. One instance
 * keeps state between calls: each section's parameters, the parameter names in first-seen order,
 * and how many distinct sections have arrived. With a single section, the first value of each
 * parameter is copied straight into the shared map. Otherwise each call stores its section, and
 * only the call that completes the set merges everything and returns the request; earlier calls
 * return null. The overloads taking a service name touch the shared map only when that name equals
 * "CommonHandler", ignoring case.
 */
package com.torrerio.services.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class JSONPReceiver {
    /**
     * Expected number of sections; `receive` turns any value of 1 or less into 1.
     */
    private int sectionCount;
    /**
     * Counts distinct section indexes stored, so a resent index is not counted twice.
     */
    private int receivedCount = 0;
    /**
     * Section index as a decimal string, mapped to that section's parameter-name-to-first-value
     * map; created lazily and nulled after a merge.
     */
    private Map sectionParams;
    /**
     * Every parameter name seen in the current batch, without duplicates, in first-seen order;
     * this order drives the merge loop.
     */
    private List paramNames;
    private static final String SECTION_INDEX_PARAM = "sectionIndex";
    private static final String COMMON_HANDLER_NAME = "CommonHandler";

    public JSONPReceiver(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public HttpServletRequest receive(HttpServletRequest request) {
        // A count of zero or below also takes this path, so no sectionIndex parameter is needed.
        if (this.sectionCount <= 1) {
            this.sectionCount = 1;
            return this.copyAllParametersForStart(request);
        }
        String idx = request.getParameter("sectionIndex");
        // Integer.parseInt throws NumberFormatException if sectionIndex is missing or not numeric.
        int sectionIndex = Integer.parseInt(idx);
        // An out-of-range index returns null, the same result as an incomplete batch, and stores
        // nothing.
        if (sectionIndex < 0 || sectionIndex >= this.sectionCount) {
            return null;
        }
        return this.collectSection(request, sectionIndex);
    }

    public HttpServletRequest receive(HttpServletRequest request, String handlerType) {
        if (this.sectionCount <= 1) {
            this.sectionCount = 1;
            // Unlike the other single-section path, the shared map is cleared and filled only for
            // the "CommonHandler" service; other names return the request unchanged.
            return this.copyParametersForStart(request, handlerType);
        }
        String idx = request.getParameter("sectionIndex");
        int sectionIndex = Integer.parseInt(idx);
        if (sectionIndex < 0 || sectionIndex >= this.sectionCount) {
            return null;
        }
        return this.collectSection(request, sectionIndex, handlerType);
    }

    private HttpServletRequest copyAllParametersForStart(HttpServletRequest request) {
        // Clears first, so keys from an earlier request do not survive beside the new ones.
        CommonHandler.parameterMap.get().clear();
        Set parameterSet = request.getParameterMap().entrySet();
        Iterator it = parameterSet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String strKey = (String)entry.getKey();
            // Only the first value of a multi-valued parameter is kept.
            String paramValue = ((String[])entry.getValue())[0];
            CommonHandler.parameterMap.get().put(strKey, paramValue);
        }
        return request;
    }

    private HttpServletRequest copyParametersForStart(HttpServletRequest request, String serviceName) {
        if (serviceName.equalsIgnoreCase(COMMON_HANDLER_NAME)) {
            CommonHandler.parameterMap.get().clear();
        }
        Set parameterSet = request.getParameterMap().entrySet();
        Iterator it = parameterSet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String strKey = (String)entry.getKey();
            String paramValue = ((String[])entry.getValue())[0];
            if (serviceName.equalsIgnoreCase(COMMON_HANDLER_NAME)) {
                CommonHandler.parameterMap.get().put(strKey, paramValue);
            }
        }
        return request;
    }

    // Stores one section; once all sections have arrived, concatenates each parameter's values in section order.
    private HttpServletRequest collectSection(HttpServletRequest request, int sectionIndex) {
        if (this.sectionParams == null) {
            this.sectionParams = new HashMap();
        }
        if (this.paramNames == null) {
            this.paramNames = new ArrayList();
        }
        HashMap params = new HashMap();
        // put returns the previous map for that key, so a resent index replaces the earlier
        // section's values without raising receivedCount.
        boolean newSection = this.sectionParams.put(sectionIndex + "", params) == null;
        Set parameterSet = request.getParameterMap().entrySet();
        Iterator it = parameterSet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String strKey = (String)entry.getKey();
            String paramValue = ((String[])entry.getValue())[0];
            params.put(strKey, paramValue);
            if (this.paramNames.contains(strKey)) continue;
            this.paramNames.add(strKey);
        }
        if (newSection) {
            ++this.receivedCount;
        }
        // Indexes are range-checked and counted once each, so reaching sectionCount means every
        // index from 0 to sectionCount-1 has a stored map.
        if (this.receivedCount == this.sectionCount) {
            HashMap params2 = new HashMap();
            for (int i = 0; i < this.paramNames.size(); ++i) {
                String paramName = (String)this.paramNames.get(i);
                // The two control parameters are dropped from the merged result.
                if ("sectionIndex".equals(paramName) || "sectionCount".equals(paramName)) continue;
                if ("jsonpUserID".equals(paramName)) {
                    // jsonpUserID is not concatenated: the value from the lowest-numbered section
                    // that has it is kept, and the loop stops once it is set.
                    for (int j = 0; j < this.sectionCount && !params2.containsKey(paramName); ++j) {
                        HashMap curParams = (HashMap)this.sectionParams.get(j + "");
                        if (curParams != null && curParams.containsKey(paramName)) {
                            params2.put(paramName, curParams.get(paramName));
                        }
                    }
                    continue;
                }
                StringBuffer value = new StringBuffer();
                // Values are joined in index order, not arrival order; for example, sections 2, 0
                // and 1 with data=e, data=ab and data=cd give data=abcde.
                for (int j = 0; j < this.sectionCount; ++j) {
                    HashMap curParams = (HashMap)this.sectionParams.get(j + "");
                    if (!curParams.containsKey(paramName)) continue;
                    value.append(curParams.get(paramName));
                }
                params2.put(paramName, value.toString());
            }
            // Drops the batch state so the next section starts a new batch; receivedCount is not
            // reset here.
            this.sectionParams.clear();
            this.sectionParams = null;
            this.paramNames.clear();
            this.paramNames = null;
            // Cleared just before the merged values are written, so the shared map holds only this
            // batch.
            CommonHandler.parameterMap.get().clear();
            Set paramSet2 = params2.entrySet();
            Iterator mapIt = paramSet2.iterator();
            while (mapIt.hasNext()) {
                Map.Entry mapEntry = (Map.Entry)mapIt.next();
                String key = (String)mapEntry.getKey();
                String value = (String)mapEntry.getValue();
                CommonHandler.parameterMap.get().put(key, value);
            }
            return request;
        }
        return null;
    }

    /**
     * Follows the same collect-and-merge steps as the two-argument version, but reads and writes
     * the shared map only for the "CommonHandler" service.
     */
    private HttpServletRequest collectSection(HttpServletRequest request, int sectionIndex, String serviceName) {
        if (this.sectionParams == null) {
            this.sectionParams = new HashMap();
        }
        if (this.paramNames == null) {
            this.paramNames = new ArrayList();
        }
        HashMap params = new HashMap();
        boolean newSection = this.sectionParams.put(sectionIndex + "", params) == null;
        Set parameterSet = request.getParameterMap().entrySet();
        Iterator it = parameterSet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String strKey = (String)entry.getKey();
            String paramValue = ((String[])entry.getValue())[0];
            params.put(strKey, paramValue);
            if (this.paramNames.contains(strKey)) continue;
            this.paramNames.add(strKey);
        }
        if (newSection) {
            ++this.receivedCount;
        }
        if (this.receivedCount == this.sectionCount) {
            HashMap params2 = new HashMap();
            for (int i = 0; i < this.paramNames.size(); ++i) {
                String paramName = (String)this.paramNames.get(i);
                if ("sectionIndex".equals(paramName) || "sectionCount".equals(paramName)) continue;
                if ("jsonpUserID".equals(paramName)) {
                    for (int j = 0; j < this.sectionCount && !params2.containsKey(paramName); ++j) {
                        HashMap curParams = (HashMap)this.sectionParams.get(j + "");
                        if (curParams != null && curParams.containsKey(paramName)) {
                            params2.put(paramName, curParams.get(paramName));
                        }
                    }
                    continue;
                }
                // Starts empty, so a parameter present in no section after filtering would still
                // map to "".
                StringBuffer value = new StringBuffer("");
                for (int j = 0; j < this.sectionCount; ++j) {
                    HashMap curParams = (HashMap)this.sectionParams.get(j + "");
                    if (!curParams.containsKey(paramName)) continue;
                    value.append((String)curParams.get(paramName));
                }
                params2.put(paramName, value.toString());
            }
            this.sectionParams.clear();
            this.sectionParams = null;
            this.paramNames.clear();
            this.paramNames = null;
            // For other service names, the merged values are computed and discarded, yet the
            // request is still returned.
            if (serviceName.equalsIgnoreCase(COMMON_HANDLER_NAME)) {
                CommonHandler.parameterMap.get().clear();
            }
            Set paramSet2 = params2.entrySet();
            Iterator mapIt = paramSet2.iterator();
            while (mapIt.hasNext()) {
                Map.Entry mapEntry = (Map.Entry)mapIt.next();
                String key = (String)mapEntry.getKey();
                String value = (String)mapEntry.getValue();
                // The service-name check runs once per entry, so no entry is written unless the
                // name matches.
                if (!serviceName.equalsIgnoreCase(COMMON_HANDLER_NAME)) continue;
                CommonHandler.parameterMap.get().put(key, value);
            }
            return request;
        }
        return null;
    }
}
