/*
 * Selects, for the component context, a provider that serves one given scene name.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceProvider;

import java.util.ArrayList;
import java.util.List;

public class SceneNameSelector implements ProviderSelector {
    private String sceneName = null;

    public SceneNameSelector(String sceneName){
        this.sceneName = sceneName;
    }

    /**
     * True only for a RealspaceProvider whose scene names contain sceneName exactly; a failing
     * getSceneNames counts as having no scenes.
     */
    @Override
    public boolean select(Object provider) {
        if (provider instanceof RealspaceProvider) {
            List<String> scenenames = null;
            try {
                scenenames = ((RealspaceProvider) provider).getSceneNames();
            } catch (RealspaceException e) {
                scenenames = new ArrayList<String>();
            }
            return scenenames.contains(sceneName);
        }
        return false;
    }
}
