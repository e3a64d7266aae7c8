/*
 * Builds the encoded image bytes for a WMS response. The static factory picks a stretching or a
 * non-stretching subclass and hands the rendered map image to it.
 */
package com.torrerio.services.wms;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.ResourceManager;

import java.awt.Dimension;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

abstract class WMSServiceImageDataBuilder {
    protected static ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * The shared logger is named after DefaultWMS, and its messages are localised for the default
     * locale.
     */
    protected static LocLogger locLogger = locLoggerFactory.getLocLogger(DefaultWMS.class);

    protected OutputMapImage mapImage;

    abstract byte[] build() throws OGCException;

    /**
     * Only the stretch path reads dimension and imageFormat. There the format is upper-cased, so a
     * null format throws NullPointerException. Both paths set mapImage before returning.
     */
    public static WMSServiceImageDataBuilder newInstance(OutputMapImage outputMapImage, Dimension dimension, String imageFormat, boolean needStretch) {
        WMSServiceImageDataBuilder wmsServiceImageContentBuilder = null;
        if (needStretch) {
            StretchBuilder stretchBuilder = new StretchBuilder();
            stretchBuilder.requestFormat = imageFormat.toUpperCase(Locale.ENGLISH);
            stretchBuilder.requestHeight = dimension.height;
            stretchBuilder.requestWidth = dimension.width;
            wmsServiceImageContentBuilder = stretchBuilder;
        } else {
            wmsServiceImageContentBuilder = new NotStretchBuilder();
        }
        wmsServiceImageContentBuilder.mapImage = outputMapImage;

        return wmsServiceImageContentBuilder;
    }
}
