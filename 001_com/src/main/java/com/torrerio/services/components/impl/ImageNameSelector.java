/*
 * Accepts only an ImageProvider whose reported names include a given collection name; ImageImpl
 * hands it to the component context to pick a collection's provider.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.ImageProvider;
import com.torrerio.services.components.spi.ProviderSelector;

/**
 * ImageProvider选择器
 */
public class ImageNameSelector implements ProviderSelector {

    private String imageName;

    public ImageNameSelector(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public boolean select(Object obj) {
        // 如果是ImageProvider provider，则根据名称去判断
        if (obj instanceof ImageProvider) {
            // Exact, case-sensitive match through List.contains.
            return ((ImageProvider) obj).getNames().contains(this.imageName);
        }
        // 不是ImageProvider provider，则不选择
        return false;
    }
}
