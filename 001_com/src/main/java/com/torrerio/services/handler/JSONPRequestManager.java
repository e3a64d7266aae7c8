package com.torrerio.services.handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JSONPRequestManager {
    private static Map receivers = Collections.synchronizedMap(new HashMap());

    public HttpServletRequest receive(HttpServletRequest request) {
        int sectionCount = 0;
        String id = request.getParameter("jsonpUserID");
        JSONPReceiver receiverObj;
        synchronized (receivers) {
            receiverObj = (JSONPReceiver)receivers.get(id);
            if (receiverObj == null) {
                String countParam = request.getParameter("sectionCount");
                if (countParam != null) {
                    sectionCount = Integer.parseInt(countParam);
                }
                receiverObj = new JSONPReceiver(sectionCount);
                receivers.put(id, receiverObj);
            }
        }
        HttpServletRequest result;
        // Sections of one user share the receiver, which is not thread-safe.
        synchronized (receiverObj) {
            result = receiverObj.receive(request);
        }
        if (result != null) {
            receivers.remove(id);
        }
        return result;
    }

    public HttpServletRequest receive(HttpServletRequest request, String handlerType) {
        int sectionCount = 0;
        String id = request.getParameter("jsonpUserID");
        JSONPReceiver receiverObj;
        synchronized (receivers) {
            receiverObj = (JSONPReceiver)receivers.get(id);
            if (receiverObj == null) {
                String countParam = request.getParameter("sectionCount");
                if (countParam != null) {
                    sectionCount = Integer.parseInt(countParam);
                }
                receiverObj = new JSONPReceiver(sectionCount);
                receivers.put(id, receiverObj);
            }
        }
        HttpServletRequest result;
        // Sections of one user share the receiver, which is not thread-safe.
        synchronized (receiverObj) {
            result = receiverObj.receive(request, handlerType);
        }
        if (result != null) {
            receivers.remove(id);
        }
        return result;
    }
}
