package com.torrerio.services.wfs.v_2_0.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.ParameterExpressionType;
import net.opengis.wfs.v_2_0.QueryExpressionTextType;
import net.opengis.wfs.v_2_0.StoredQueryDescriptionType;
import net.opengis.wfs.v_2_0.StoredQueryListItemType;
import net.opengis.wfs.v_2_0.Title;

/**
 * The stored queries of the WFS 2.0 service: the GetFeatureById query every WFS 2.0 service
 * offers, its one parameter ID being "datasource.dataset.id" (StoredQueryResolver reads it). Each
 * call hands out new objects, so callers may fill in the return feature types.
 */
public final class StoredQueriesManager {
    /**
     * Package-visible for StoredQueryTypeGetParameterParser, which looks descriptions up by this
     * id.
     */
    static final String GET_FEATURE_BY_ID = "urn:ogc:def:query:OGC-WFS::GetFeatureById";
    private static final String QUERY_LANGUAGE = "urn:ogc:def:queryLanguage:OGC-WFS::WFSQueryExpression";
    private static final StoredQueriesManager INSTANCE = new StoredQueriesManager();

    private StoredQueriesManager() {
    }

    public static StoredQueriesManager instance() {
        return INSTANCE;
    }

    /**
     * @return the description of the stored query, or null when no stored query has that id
     */
    public StoredQueryDescriptionType describe(String storedQueryId) {
        // GetFeatureById is the only stored query.
        if (!GET_FEATURE_BY_ID.equals(storedQueryId)) {
            return null;
        }
        StoredQueryDescriptionType description = new StoredQueryDescriptionType();
        description.setId(GET_FEATURE_BY_ID);
        description.getTitle().add(title("Get feature by identifier"));
        ParameterExpressionType id = new ParameterExpressionType();
        id.setName("ID");
        // xs:string of the XML Schema namespace; the ID is passed as text.
        id.setType(new QName("http://www.w3.org/2001/XMLSchema", "string", "xs"));
        description.getParameter().add(id);
        QueryExpressionTextType text = new QueryExpressionTextType();
        text.setLanguage(QUERY_LANGUAGE);
        // Private, so the query expression text carries no content for clients.
        text.setIsPrivate(true);
        description.getQueryExpressionText().add(text);
        return description;
    }

    public List<StoredQueryDescriptionType> describeAll() {
        List<StoredQueryDescriptionType> descriptions = new ArrayList<StoredQueryDescriptionType>();
        // Never null, since describe knows this id.
        descriptions.add(describe(GET_FEATURE_BY_ID));
        return descriptions;
    }

    public List<StoredQueryListItemType> listAll() {
        List<StoredQueryListItemType> items = new ArrayList<StoredQueryListItemType>();
        for (StoredQueryDescriptionType description : describeAll()) {
            StoredQueryListItemType item = new StoredQueryListItemType();
            item.setId(description.getId());
            // The title list is passed on as is; the description is built anew on every call, so
            // the item does not share it with other callers.
            item.setTitle(description.getTitle());
            items.add(item);
        }
        return items;
    }

    private static Title title(String value) {
        Title title = new Title();
        title.setValue(value);
        return title;
    }
}
