/*
 * Builds XStream instances configured to read third-party place-search responses into the
 * commontypes classes. Type security starts from deny-all, then allows null, primitives, arrays,
 * String, any Collection or Map type, and everything in the commontypes package and its
 * sub-packages. Element aliases come from a map that getAliasedClasses builds again on each call,
 * so every call returns a new, independently configured XStream.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.BaiduPlaceSearchResponse;
import com.torrerio.services.components.commontypes.BaiduPlaceSuggestionResponse;
import com.torrerio.services.components.commontypes.BaiduSearchResult;
import com.torrerio.services.components.commontypes.BaiduSuggestionResult;
import com.torrerio.services.components.commontypes.GoogleGeometry;
import com.torrerio.services.components.commontypes.GooglePlaceSearchResponse;
import com.torrerio.services.components.commontypes.GoogleSearchResult;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThirdPartyXStreamFactory extends XStreamFactory {
    public static XStream getXStreamInstance() {
        XStream xstream = new XStream();
        // NONE resets the permission list to deny-all, so only the permissions added after it
        // decide which types may be read.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[] {String.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        // The "**" wildcard also covers sub-packages of commontypes.
        xstream.allowTypesByWildcard(new String[] {"com.torrerio.services.components.commontypes.**" });
        Map<String, List<Class>> classes = getAliasedClasses();
        Set<String> alias = classes.keySet();
        for (String aliasName : alias) {
            List<Class> clazzes = classes.get(aliasName);
            // Alias names whose class list is null or empty are skipped rather than registered.
            if (clazzes == null || clazzes.size() == 0) {
                continue;
            }
            // When one alias name maps to several classes, xstream.alias is called for each in
            // list order. Each class is then written under that name, while reading the name
            // resolves to the class registered last.
            for (Class clazz : clazzes) {
                xstream.alias(aliasName, clazz);
            }
        }
        return xstream;
    }

    /**
     * Builds a new HashMap on each call, from element alias names to the classes that may appear
     * under them. The order in which alias names are iterated is unspecified, but this does not
     * matter because each name is registered independently.
     */
    private static Map<String, List<Class>> getAliasedClasses() {
        Map<String, List<Class>> classes = new HashMap<String, List<Class>>();
        //PlaceSearchResponse
        List<Class> placeSearchs = new ArrayList<Class>();
        placeSearchs.add(BaiduPlaceSearchResponse.class);
        placeSearchs.add(GooglePlaceSearchResponse.class);
        classes.put("PlaceSearchResponse", placeSearchs);

        //PlaceSuggestionResponse
        List<Class> PlaceSuggestion = new ArrayList<Class>();
        PlaceSuggestion.add(BaiduPlaceSuggestionResponse.class);
        classes.put("PlaceSuggestionResponse", PlaceSuggestion);

        //result
        List<Class> result = new ArrayList<Class>();
        result.add(BaiduSearchResult.class);
        result.add(BaiduSuggestionResult.class);
        result.add(GoogleSearchResult.class);
        classes.put("result", result);

        //geometry
        ArrayList<Class> geometry = new ArrayList<Class>();
        geometry.add(GoogleGeometry.class);
        classes.put("geometry", geometry);

        return classes;
    }


}
