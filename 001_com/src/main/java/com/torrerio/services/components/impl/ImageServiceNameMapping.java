/*
 * Lists the collection names of an Image component, giving an empty list for null.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.NameMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Image组件名称映射
 */
public class ImageServiceNameMapping implements NameMapping<Image> {

    @Override
    public List<String> getNames(Image obj) {
        List<String> result = new ArrayList<String>();
        if (obj != null) {
            // Asks the component anew on each call; for ImageImpl that rebuilds its name cache
            // from the context.
            result = obj.getCollectionNames();
        }
        return result;
    }
}
