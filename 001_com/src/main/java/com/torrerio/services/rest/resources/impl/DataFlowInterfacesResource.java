/*
 * Management resource that lists the interfaces of the available DataFlow server, sorted by name.
 * The server is fetched once in the constructor. Construction fails with 400 when no server is
 * available, so getResourceContent uses it without a null check. GET, HEAD, POST and PUT are
 * declared as supported operations.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.dataflow.config.DataFlowInterfaceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.rest.HttpException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class DataFlowInterfacesResource extends ManagerResourceBase {

    private DataFlowServiceServer dataFlowServer;

    public DataFlowInterfacesResource(Context context, Request request, Response response) throws Exception {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET",
                "HEAD",
                "POST",
                "PUT"));
        dataFlowServer = util.getDataFlowServiceServer();
        if (dataFlowServer == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "无可用的DataFlow服务器！");
        }
    }

    @Override
    public Object getResourceContent() {
        List<DataFlowInterfaceSetting> list = dataFlowServer.listInterfaces();
        // Sorts the returned list in place by name in String.compareTo order, so uppercase
        // initials sort before lowercase ones.
        Collections.sort(list, new InterfaceComparator());
        return list;
    }

    class InterfaceComparator implements Serializable, Comparator<DataFlowInterfaceSetting> {
        private static final long serialVersionUID = -922851055029580018L;

        @Override
        public int compare(DataFlowInterfaceSetting o1, DataFlowInterfaceSetting o2) {
            return o1.name.compareTo(o2.name);
        }
    }
}
