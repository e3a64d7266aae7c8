/*
 * Selects a provider only when its scene list contains one fixed scene name, which is given once
 * at construction; select returns false for any object that is not a RealspaceProvider.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceProvider;

import java.util.ArrayList;
import java.util.List;

public class SceneNameSelector implements ProviderSelector {

    private String sceneName = null;

    public SceneNameSelector(String sceneName) {
        this.sceneName = sceneName;
    }

    @Override
    public boolean select(Object component) {
        if (component instanceof RealspaceProvider) {
            List<String> names = null;
            // A failure while reading scene names counts as an empty list, so the provider is
            // simply not selected.
            try {
                names = ((RealspaceProvider) component).getSceneNames();
            } catch (RealspaceException e) {
                names = new ArrayList<String>();
            }
            // Matching uses List.contains, which is exact equals, so a null sceneName matches only
            // a null entry.
            if (names.contains(this.sceneName)) {
                return true;
            }
        }
        return false;
    }

}
