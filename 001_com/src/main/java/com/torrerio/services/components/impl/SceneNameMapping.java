/*
 * Lists the scene names of a Realspace object. For any other object, or when getSceneNames throws
 * RealspaceException, it returns a new empty ArrayList instead, so that exception never reaches
 * the caller.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.util.ArrayList;
import java.util.List;

public class SceneNameMapping implements NameMapping {

    @Override
    public List<String> getNames(Object object) {
        List<String> sceneList;
        if (object instanceof Realspace) {
            try {
                sceneList = ((Realspace) object).getSceneNames();
            } catch (RealspaceException e) {
                sceneList = new ArrayList<String>();
            }
        } else {
            sceneList = new ArrayList<String>();
        }

        return sceneList;
    }
}
