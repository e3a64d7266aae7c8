/*
 * Forwards plotting requests for symbol libraries, graphic objects and SML file storage to a
 * single PlotProvider taken from the component context. setComponentContext must run first: it
 * rejects a null context and binds the first provider in the context's list. Every other method
 * then calls that provider directly, and dispose releases it when it supports disposal.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Plot;
import com.torrerio.services.components.PlotException;
import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.SMLInfo;
import com.torrerio.services.components.commontypes.SymbolLib;
import com.torrerio.services.components.resource.PlotImplResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.PlotProvider;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

/**
 * 标绘服务的 Component 实现。
 */
@Component(providerTypes = {PlotProvider.class}, type = "Plot")
public class PlotImpl implements ComponentContextAware, Plot, Disposable {

    // This bundle is used only to build the message for a null context.
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.PlotImplResource");
    // Null until setComponentContext runs, and every delegate method dereferences it.
    private PlotProvider plotProvider;
    private ComponentContext componentContext;

    public PlotImpl() {
    }

    @Override
    public int[] getSymbolLibIDs() throws PlotException {
        return plotProvider.getSymbolLibIDs();
    }

    @Override
    public SymbolLib getSymbolLib(int symbolLibID) throws PlotException {
        return plotProvider.getSymbolLib(symbolLibID);
    }

    @Override
    public GeoGraphicObject getGraphicObject(GetGraphicObjectParameter getGOParameters) throws PlotException {
        return plotProvider.getGraphicObject(getGOParameters);
    }

    @Override
    public boolean saveAsSMLFile(String svgContent, String smlFileName, Boolean isMultiResolution) throws PlotException {
        return plotProvider.saveAsSMLFile(svgContent, smlFileName, isMultiResolution);
    }

    @Override
    public String getSMLFileContent(String smlFileName) throws PlotException {
        return plotProvider.getSMLFileContent(smlFileName);
    }

    @Override
    public Boolean deleteSMLFile(String smlFileName) throws PlotException {
        return plotProvider.deleteSMLFile(smlFileName);
    }

    @Override
    public byte[] getSMLFileBinary(String smlFileName) throws PlotException {
        return plotProvider.getSMLFileBinary(smlFileName);
    }

    @Override
    public List<SMLInfo> getSMLInfos(int from, int to) throws PlotException {
        return plotProvider.getSMLInfos(from, to);
    }

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A missing context is reported at once as IllegalStateException, instead of as a later
        // null dereference.
        if (null == componentContext) {
            throw new IllegalStateException(resourceManager
                    .getMessage(PlotImplResource.NULL_COMPONENT_CONTEXT));
        }
        this.componentContext = componentContext;

        List<PlotProvider> plotProviders = this.componentContext.getProviders(PlotProvider.class);
        // Only the first provider is used and any others are ignored, so the list must contain at
        // least one entry.
        this.plotProvider = plotProviders.get(0);
    }

    @Override
    public void dispose() {
        // Exceptions thrown by the provider's dispose are caught and discarded, so they do not
        // propagate out of this method.
        if (plotProvider != null && plotProvider instanceof Disposable) {
            try {
                ((Disposable) plotProvider).dispose();
            } catch (Exception e) {
            }
        }
    }

}
