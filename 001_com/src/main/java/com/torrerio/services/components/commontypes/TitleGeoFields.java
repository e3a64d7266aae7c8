/*
 * Finds a coordinate column pair in a collection of column names by comparing them, ignoring case,
 * against six known x/y name pairs, and returns the matched pair or an empty one.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class TitleGeoFields {
    private TitleGeoFields() {
    }

    private static final String xName = "x";
    private static final String yName = "y";
    private static final String lonName = "lon";
    private static final String longName = "long";
    private static final String lngName = "lng";
    private static final String latName = "lat";
    private static final String longitudeName = "longitude";
    private static final String latitudeName = "latitude";
    private static final String smXName = "SmX";
    private static final String smYName = "SmY";


    /**
     * TitleGeoField does not override equals, so this set holds six distinct objects in an
     * iteration order the code does not fix; when the names match two pairs, such as lon, long and
     * lat, which pair wins is not set here.
     */
    private static final Set<TitleGeoField> geoFieldPairs = Sets.newHashSet(
            new TitleGeoField(xName, yName),//x,y
            new TitleGeoField(lonName, latName),//lon,lat
            new TitleGeoField(longName, latName),//long,lat
            new TitleGeoField(lngName, latName),//lng,lat
            new TitleGeoField(longitudeName, latitudeName),//longitude,latitude
            new TitleGeoField(smXName, smYName)//SmX,SmY
    );

    //不区分大小写地判别是否有坐标字段
    public static TitleGeoField checkOut(Collection<String> sources) {
        // An empty result, whose isValid() is false, stands for no match; a null or empty input
        // gets it as well.
        TitleGeoField result = new TitleGeoField();
        if (CollectionUtils.isEmpty(sources)) {
            return result;
        }
        //检索是否包含经纬度的关键字.
        List<String> containsIgnoreCaseList = new ContainsIgnoreCaseList(sources);
        for (TitleGeoField pair : geoFieldPairs) {
            if (containsIgnoreCaseList.contains(pair.getX())
                    && containsIgnoreCaseList.contains(pair.getY())) {
                //必须包括
                return pair;
            }
        }
        return result;
    }

    private static class ContainsIgnoreCaseList extends ArrayList<String> {
        private static final long serialVersionUID = -5760210530973430872L;

        ContainsIgnoreCaseList(Collection<? extends String> c) {
            super(c);
        }

        @Override
        public boolean contains(Object o) {
            // A non-String argument throws ClassCastException; a null argument matches a null
            // element, since equalsIgnoreCase treats two nulls as equal.
            String arg = (String) o;
            for (String e : this) {
                if (StringUtils.equalsIgnoreCase(e, arg)) {
                    return true;
                }
            }
            return false;
        }

    }
}
