/*
 * Serves the symbol library IDs of the plot component held by the base class as a read-only REST
 * resource. The constructor registers GET and HEAD only. getResourceContent asks the plot for the
 * ID array and turns any PlotException into an HTTP 500 that carries the plot's message.
 */
package com.torrerio.services.rest.resources.impl.plot;

import com.torrerio.services.components.Plot;
import com.torrerio.services.components.PlotException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

@Component(interfaceClass = Plot.class)
public class SymbolLibsResource extends PlotResourceBase {
	public SymbolLibsResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> operations = new ArrayList<String>();
		operations.add("GET");
		operations.add("HEAD");
		addSupportedOperations(operations);
	}
	@Override
	public int[] getResourceContent() {
		try {
			return plot.getSymbolLibIDs();
		} catch (PlotException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}
	}
    
    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // No request parameters are mapped to classes, so the base class gets a new empty map on
        // each call.
        return new HashMap<String, Class>();
    }
}
