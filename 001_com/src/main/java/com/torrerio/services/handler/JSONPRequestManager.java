/*
 * Routes each incoming section to a JSONPReceiver kept per jsonpUserID in a static map that all
 * instances share, so sections of one user arriving in separate requests accumulate in the same
 * receiver. Once a receiver returns a completed request its entry is removed, and the next request
 * with that ID starts a new upload.
 */
package com.torrerio.services.handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JSONPRequestManager {
    /**
     * Keyed by jsonpUserID; a request without that parameter maps to the null key, so all such
     * requests share one receiver.
     */
    private static Map receivers = Collections.synchronizedMap(new HashMap());

    public HttpServletRequest receive(HttpServletRequest request) {
        String id = request.getParameter("jsonpUserID");
        JSONPReceiver receiverObj = receiverOf(request, id);
        HttpServletRequest result;
        // Sections of one user share the receiver, which is not thread-safe.
        synchronized (receiverObj) {
            result = receiverObj.receive(request);
        }
        // A non-null result means the receiver finished, so its entry is removed; a null result
        // keeps it for the remaining sections.
        if (result != null) {
            receivers.remove(id);
        }
        return result;
    }

    public HttpServletRequest receive(HttpServletRequest request, String handlerType) {
        String id = request.getParameter("jsonpUserID");
        JSONPReceiver receiverObj = receiverOf(request, id);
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

    /** The receiver of the user's sections, made on the first section. */
    private static JSONPReceiver receiverOf(HttpServletRequest request, String id) {
        // Locking the map makes the lookup and insert one step, so two first sections for the same
        // ID cannot create two receivers.
        synchronized (receivers) {
            JSONPReceiver receiverObj = (JSONPReceiver)receivers.get(id);
            if (receiverObj == null) {
                // A missing sectionCount leaves 0, which the receiver treats as a single complete
                // request; a non-numeric one throws NumberFormatException before anything is
                // stored.
                int sectionCount = 0;
                String countParam = request.getParameter("sectionCount");
                if (countParam != null) {
                    sectionCount = Integer.parseInt(countParam);
                }
                receiverObj = new JSONPReceiver(sectionCount);
                receivers.put(id, receiverObj);
            }
            return receiverObj;
        }
    }
}
