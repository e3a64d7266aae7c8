package com.torrerio.services.wfs.v_2_0.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import net.opengis.wfs.v_2_0.ObjectFactory;
import net.opengis.wfs.v_2_0.ParameterExpressionType;
import net.opengis.wfs.v_2_0.ParameterType;
import net.opengis.wfs.v_2_0.StoredQueryDescriptionType;
import net.opengis.wfs.v_2_0.StoredQueryType;

/**
 * Turns the key-value parameters of a stored query request (STOREDQUERY_ID and the stored query's
 * own parameters, keys in upper case) into one StoredQuery element, the form QueryTypeGetParameterParser
 * gives for ad hoc queries. An unknown id gives a StoredQuery without parameters, which
 * StoredQueryResolver refuses.
 */
public class StoredQueryTypeGetParameterParser {
    private static final String STOREDQUERY_ID_PARAM = "STOREDQUERY_ID";

    private ObjectFactory wfsFactory = new ObjectFactory();

    private Map<String, String> parameters;

    public StoredQueryTypeGetParameterParser(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public List<JAXBElement<?>> getStoredQueryType() {
        StoredQueryType storedQuery = new StoredQueryType();
        // A missing STOREDQUERY_ID gives a null id, which describe does not know.
        storedQuery.setId(parameters.get(STOREDQUERY_ID_PARAM));
        StoredQueryDescriptionType description = StoredQueriesManager.instance().describe(storedQuery.getId());
        if (description != null) {
            for (ParameterExpressionType expression : description.getParameter()) {
                // Upper-cased in a fixed locale to match the upper-cased query keys, "ID" under
                // any default locale.
                String value = parameters.get(expression.getName().toUpperCase(Locale.ENGLISH));
                // Parameters absent from the request are left out, not sent empty.
                if (value != null) {
                    ParameterType parameter = new ParameterType();
                    // Keeps the name as declared ("ID"), not the query key.
                    parameter.setName(expression.getName());
                    parameter.getContent().add(value);
                    storedQuery.getParameter().add(parameter);
                }
            }
        }
        List<JAXBElement<?>> list = new ArrayList<JAXBElement<?>>();
        // A one-element list, the shape the ad hoc query parser returns.
        list.add(wfsFactory.createStoredQuery(storedQuery));
        return list;
    }
}
