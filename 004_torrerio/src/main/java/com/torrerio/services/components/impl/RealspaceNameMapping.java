/*
 * Builds and matches prefixed names for a Realspace component: scene names become "scene:<name>"
 * and data names become "data:<name>". getNames builds that list, and hasRequestAddition checks
 * addition strings against a single name using the same prefixes.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class RealspaceNameMapping implements NameMapping<Realspace> {
    public static final String SCENENAME_PROFIXX = "scene:";
    public static final String DATANAME_PROFIXX = "data:";

    /**
     * Scene names come first, then data names, and empty names and null infos are skipped. A null
     * component gives an empty list. Any RealspaceException from either listing call discards
     * partial results and also gives an empty list.
     */
    @Override
    public List<String> getNames(Realspace component) {
        List<String> result = new ArrayList<String>();
        if (component == null) {
            return result;
        }
        List<String> sceneNames;
        List<RealspaceDataInfo> dataInfos;
        try {
            sceneNames = component.getSceneNames();
            dataInfos = component.getDataInfos();
            for (String sceneName : sceneNames) {
                if (StringUtils.isEmpty(sceneName)) {
                    continue;
                }

                result.add(SCENENAME_PROFIXX + sceneName);
            }
            for (RealspaceDataInfo dataInfo : dataInfos) {
                if (dataInfo == null || StringUtils.isEmpty(dataInfo.dataName)) {
                    continue;
                }

                result.add(DATANAME_PROFIXX + dataInfo.dataName);
            }
        } catch (RealspaceException e) {
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * true selects the "scene:" prefix and false the "data:" prefix. Entries without that prefix
     * are ignored, and the rest after the prefix must equal name exactly. Example: {"scene:city",
     * "data:roads"} with name "roads" gives true for false and false for true.
     */
    public static boolean hasRequestAddition(String[] additions, String name, boolean isSceneOrData) {
        boolean hasAddition = false;
        if (ArrayUtils.isEmpty(additions)) {
            return false;
        }
        String temp = null;
        for (String s : additions) {
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            if (isSceneOrData) {
                if (!s.startsWith(SCENENAME_PROFIXX)) {
                    continue;
                }

                temp = s.substring(SCENENAME_PROFIXX.length());

            } else {
                if (!s.startsWith(DATANAME_PROFIXX)) {
                    continue;
                }
                temp = s.substring(DATANAME_PROFIXX.length());
            }

            if (temp.equals(name)) {
                hasAddition = true;
                break;
            }
        }
        return hasAddition;
    }
}
