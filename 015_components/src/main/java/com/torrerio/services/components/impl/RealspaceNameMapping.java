/*
 * Turns a Realspace component into one flat list of prefixed names, and checks prefixed exclusion
 * entries against a bare name. getNames reads scene names and data infos from the component, skips
 * empty ones, and tags each with "scene:" or "data:" so both kinds can share one list.
 * hasRequestAddition undoes that tagging: it strips the matching prefix from each entry before
 * comparing. The two public constants are the contract shared by both methods.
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
    // scene:sceneName
    public final static String SCENENAME_PROFIXX = "scene:";
    //data:sdbname
    public final static String DATANAME_PROFIXX = "data:";

    @Override
    public List<String> getNames(Realspace component) {
        List<String> names = new ArrayList<String>();
        if (component == null) {
            return names;
        }

        // A RealspaceException from either getter throws away everything collected so far and
        // yields an empty list, not a partial one.
        try {
            List<String> sceneNames = component.getSceneNames();
            List<RealspaceDataInfo> sdbInfos = component.getDataInfos();
            // Example: scene "city" becomes "scene:city" and a data info with dataName "roads"
            // becomes "data:roads"; scene names always come first in the list.
            for (String sceneName : sceneNames) {
                if (StringUtils.isEmpty(sceneName)) {
                    continue;
                }
                names.add(SCENENAME_PROFIXX + sceneName);
            }
            for (RealspaceDataInfo sdbInfo : sdbInfos) {
                if (sdbInfo == null || StringUtils.isEmpty(sdbInfo.dataName)) {
                    continue;
                }
                names.add(DATANAME_PROFIXX + sdbInfo.dataName);
            }
        } catch (RealspaceException e) {
            names = new ArrayList<String>();
        }
        return names;
    }

    /**
     * True only when some entry carries the prefix chosen by isSceneName and the rest equals name.
     * For example, excepts {"scene:city","data:city"} with name "city" and isSceneName false skips
     * the first entry and matches the second. A null or empty array gives false.
     */
    public static boolean hasRequestAddition(String[] excepts, String name, boolean isSceneName) {
        if (ArrayUtils.isEmpty(excepts)) {
            return false;
        }
        for (String except : excepts) {
            // Null or empty entries are skipped rather than compared.
            if (StringUtils.isEmpty(except)) {
                continue;
            }
            String exceptName;
            if (isSceneName) {
                // 以 scene: 开头
                if (!except.startsWith(SCENENAME_PROFIXX)) {
                    continue;
                }
                exceptName = except.substring(SCENENAME_PROFIXX.length());
            } else {
                if (!except.startsWith(DATANAME_PROFIXX)) {
                    continue;
                }
                exceptName = except.substring(DATANAME_PROFIXX.length());
            }
            if (exceptName.equals(name)) {
                return true;
            }
        }
        return false;
    }

}
