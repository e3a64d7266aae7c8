/*
 * Works out a SourceType from a component class name and a servlet class name. Two static tables
 * map these names to types, and they are filled on the first getAnalyzer call that finds no
 * instance. In analyse, the servlet's type decides the result, except for the REST servlets, where
 * the component's type is used instead. A name missing from its table yields null. The tables are
 * filled only in getAnalyzer, so analyse depends on getAnalyzer having run first.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.SourceType;

import java.util.HashMap;
import java.util.Map;

public class IServerSourceTypeAnalyzerImpl implements SourceTypeAnalyzer {
    private static volatile IServerSourceTypeAnalyzerImpl instance;
    private static Map<String, SourceType> servletSourceTypes;
    private static Map<String, SourceType> componentSourceTypes;

    public static IServerSourceTypeAnalyzerImpl getAnalyzer() {
        // The instance is created before the tables are filled; both steps happen on the first
        // call that finds no instance.
        if (IServerSourceTypeAnalyzerImpl.instance == null) {
            IServerSourceTypeAnalyzerImpl.instance = new IServerSourceTypeAnalyzerImpl();
            initSourceTypeMaps();
        }
        return IServerSourceTypeAnalyzerImpl.instance;
    }

    @Override
    public SourceType analyse(final Object[] args) {
        // Exactly two elements are expected: the component name at index 0 and the servlet class
        // name at index 1. Elements that are not Strings fail at the cast.
        if (args == null || args.length != 2) {
            throw new IllegalArgumentException();
        }
        final String componentName = (String) args[0];
        final String servletClassName = (String) args[1];
        // Names that are not in a table give null from get.
        SourceType servletType = IServerSourceTypeAnalyzerImpl.servletSourceTypes.get(servletClassName);
        final SourceType componentType = IServerSourceTypeAnalyzerImpl.componentSourceTypes.get(componentName);
        SourceType sourceType = servletType;
        // A REST servlet defers to the component. For example, RestServlet with MapImpl gives MAP,
        // and RestServlet with an unlisted component gives null. WMSServlet with MapImpl gives
        // WMS, because only the servlet counts.
        if (servletType == SourceType.SUPERMAP_REST) {
            sourceType = componentType;
        }
        if (componentType == SourceType.COMPONENTSET && servletType == SourceType.OTHERS) {
            sourceType = SourceType.OTHERS;
        }
        return sourceType;
    }

    /**
     * Keys are fully qualified class names, except "componentSetType", which is a plain label that
     * callers must pass as the component name.
     */
    private static void initSourceTypeMaps() {
        IServerSourceTypeAnalyzerImpl.servletSourceTypes = new HashMap<String, SourceType>();
        IServerSourceTypeAnalyzerImpl.componentSourceTypes = new HashMap<String, SourceType>();
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.wms.WMSServlet", SourceType.WMS);
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.wfs.WFSServlet", SourceType.WFS);
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.wmts.WMTSServlet", SourceType.WMTS);
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.wcs.WCSServlet", SourceType.WCS);
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.wps.WPSServlet", SourceType.WPS);
        // Both REST servlet classes map to SUPERMAP_REST, so either one makes analyse use the
        // component type.
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.rest.RestServlet", SourceType.SUPERMAP_REST);
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.rest.JaxrsServletForJersey", SourceType.SUPERMAP_REST);
        IServerSourceTypeAnalyzerImpl.servletSourceTypes.put("com.torrerio.services.handler.HandlerServlet", SourceType.OTHERS);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.MapImpl", SourceType.MAP);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.DataImpl", SourceType.DATA);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.RealspaceImpl", SourceType.REALSPACE);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.SpatialAnalystImpl", SourceType.SPATIALANALYST);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.TrafficTransferAnalystImpl", SourceType.TRAFFICTRANSFERANALYST);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.TransportationAnalystImpl", SourceType.TRANSPORTATIONANALYST);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("componentSetType", SourceType.COMPONENTSET);
        IServerSourceTypeAnalyzerImpl.componentSourceTypes.put("com.torrerio.services.components.impl.NetworkAnalyst3DImpl", SourceType.NETWORKANALYST3D);
    }
}
