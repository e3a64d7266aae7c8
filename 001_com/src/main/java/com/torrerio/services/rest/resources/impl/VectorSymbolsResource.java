/*
 * Renders a symbol image for a map from query parameters. The symbol is described either by an
 * encoded "symbolname" value, parsed by VectorTileUtil, or by a "resourceParameter" JSON object
 * with optional "layerName" and "points". Both paths end in the same steps: default the points,
 * resolve the style, set the output option and map name, then call the map component's
 * getResource. getSubLayerStyle and getOption are protected so VectorSymbolResource can reuse
 * them.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.VectorTileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class VectorSymbolsResource extends ResourceBaseAdapter {
  private static final ResourceManager resourceManager = new ResourceManager(
      "resource/MappingResources");

  private static final LocLogger logger = LogUtil.getLocLogger(VectorStylesResource.class,
      resourceManager);

  private static final String symbolNameParam = "symbolname";

  /**
   * Shared with VectorSymbolResource and set once in the constructor.
   */
  protected final MappingUtil mappingUtil;

  protected final String mapName;

  protected final Map mapComponent;

  public VectorSymbolsResource(Context context, Request request,
      Response response) {
    super(context, request, response);
    List<String> operations = new ArrayList<>();
    operations.add("GET");
    operations.add("HEAD");
    addSupportedOperations(operations);
    this.mappingUtil = new MappingUtil(this);
    String mapNameInRequest = this.mappingUtil.getMapName(request);
    // An empty map name is kept as "" rather than null, and isResourceExist judges existence
    // later.
    if (StringUtils.isEmpty(mapNameInRequest)) {
      this.mapName = "";
    } else {
      this.mapName = mapNameInRequest.trim();
    }
    this.mapComponent = this.mappingUtil.getMapComponent(this.mapName);
  }

  @Override
  public Object getResourceContent() {

    java.util.Map<String, String> urlParameters = getURLParameter();

    try {
      VectorTileUtil.VectorStyleSymbolInfo styleSymbolInfo;
      String symbolNameParamStr = urlParameters.get(symbolNameParam);
      Style style = null;
      Point2D[] points = null;
      Object byteStream = null;
      // isNoneBlank on a single value is true only for a non-blank symbolname; any parse failure
      // becomes a 400.
      if (StringUtils.isNoneBlank(symbolNameParamStr)) {
        try {
          styleSymbolInfo = VectorTileUtil.parseVectorStyleSymbolInfoStr(symbolNameParamStr);
        } catch (Exception e) {
          throw new HttpException(400, "Parameter symbolName invalid !");
        }
      } else {
        // Without symbolname, resourceParameter is required, while layerName and points are
        // optional.
        styleSymbolInfo = new VectorTileUtil.VectorStyleSymbolInfo();
        String resourceParameterJsonStr = urlParameters.get("resourceParameter");
        if (StringUtils.isBlank(resourceParameterJsonStr)) {
          throw new HttpException(400,
              "Parameter resourceParameterJsonStr or layerName should not be blank !");
        }
        try {
          styleSymbolInfo.resourceParameter = JsonConverter
              .parseJson(resourceParameterJsonStr, ResourceParameter.class);
        } catch (JSONException e) {
          throw new HttpException(400, "ResourceParameter invalid !", e);
        }

        String layerNameParamStr = urlParameters.get("layerName");
        // With no layerName, the style embedded in the resource parameter is used. With one, the
        // name is stored so the style is looked up among the map's sub layers below.
        if (StringUtils.isBlank(layerNameParamStr)) {
          style = styleSymbolInfo.resourceParameter == null ?
              null :
              styleSymbolInfo.resourceParameter.style;
        } else {
          styleSymbolInfo.layerName = layerNameParamStr;
        }

        String pointsParamStr = urlParameters.get("points");
        // Points must be a JSON array of Point2D. A failure with a non-empty value is a 400, while
        // an empty or absent value leaves points null so they are derived later.
        try {
          List<Point2D> tempList = JsonConverter.parseJsonToList(pointsParamStr, Point2D.class);
          points = tempList.toArray(new Point2D[tempList.size()]);
        } catch (Exception e) {
          if (!StringUtils.isEmpty(pointsParamStr)) {
            throw new HttpException(400, "Points invalid !", e);
          } else {
            points = null;
          }
        }
      }

      // Checked after both paths, since either one can end without a resource parameter.
      if (styleSymbolInfo.resourceParameter == null) {
        throw new HttpException(400, "ResourceParameter invalid !");
      }
      if (points == null) {
        // Points are derived from the resource parameter when none were supplied; the symbolname
        // path always takes this branch.
        points = VectorTileUtil.getSymbolPoints(styleSymbolInfo.resourceParameter);
      }

      // An explicit style wins. Otherwise the sub layer named in styleSymbolInfo is searched,
      // using its style hash for theme layers.
      styleSymbolInfo.resourceParameter.style = style == null ?
          getSubLayerStyle(styleSymbolInfo.layerName, styleSymbolInfo.styleHashCode) :
          style;
      styleSymbolInfo.resourceParameter.outputOption = getOption();

      styleSymbolInfo.resourceParameter.mapName = this.mapName;

      byteStream = this.mapComponent.getResource(styleSymbolInfo.resourceParameter, points);
      return byteStream;
    } catch (MapException e) {
      // MapException becomes HTTP 500, while the 400 errors above are thrown directly.
      throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
    }

  }


  /**
   * Seeds the option map with transparent set to true before MappingUtil reads the output settings
   * from the request.
   */
  protected ImageOutputOption getOption() {
    java.util.Map<String, Object> map = Maps.newHashMap();
    map.put("transparent", true);
    return MappingUtil.getOutputOptionFormRequest(map, this.getRequest());
  }


  /**
   * Searches only the direct sub layers of each top-level layer in the default map parameter. The
   * first sub layer whose name equals subLayerName decides the result. A UGCVectorLayer returns
   * its style, a UGCThemeLayer returns the theme style with a matching hash, and any other type
   * returns null without searching further. A MapException or a null layer list also gives null.
   */
  protected Style getSubLayerStyle(String subLayerName, int styleHashCode) {
    try {
      MapParameter mapParameter = this.mapComponent.getDefaultMapParameter(this.mapName);
      if (mapParameter.layers == null) {
        return null;
      }
      for (Layer layer : mapParameter.layers) {
        if (layer.subLayers != null) {
          for (int j = 0; j < layer.subLayers.size(); j++) {
            Layer subLayer = layer.subLayers.get(j);
            if (StringUtils.equals(subLayerName, subLayer.name)) {
              if (subLayer instanceof UGCVectorLayer) {
                return ((UGCVectorLayer) subLayer).style;
              }
              if (subLayer instanceof UGCThemeLayer) {
                return findThemeStyle((UGCThemeLayer) subLayer, styleHashCode);
              }
              return null;
            }
          }
        }
      }
    } catch (MapException e) {
      return null;
    }
    return null;
  }

  /**
   * Unique themes check the default style before their items, and range themes check only their
   * items. Other theme types and null item lists give null. The first style in list order whose
   * hashCode equals styleHashCode is returned, so if it equals items[2].style.hashCode() and no
   * earlier item matches, that item's style is returned.
   */
  private Style findThemeStyle(UGCThemeLayer themeLayer, int styleHashCode) {
    Theme theme = themeLayer.theme;
    if (theme instanceof ThemeUnique) {
      ThemeUnique themeUnique = (ThemeUnique) theme;
      if (matchesStyleHash(themeUnique.defaultStyle, styleHashCode)) {
        return themeUnique.defaultStyle;
      }
      if (themeUnique.items == null) {
        return null;
      }
      for (ThemeUniqueItem item : themeUnique.items) {
        if (matchesStyleHash(item.style, styleHashCode)) {
          return item.style;
        }
      }
      return null;
    } else if (theme instanceof ThemeRange) {
      ThemeRange themeRange = (ThemeRange) theme;
      if (themeRange.items == null) {
        return null;
      }
      for (ThemeRangeItem item : themeRange.items) {
        if (matchesStyleHash(item.style, styleHashCode)) {
          return item.style;
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * A null style never matches, so a missing default style falls through to the items.
   */
  private boolean matchesStyleHash(Style style,
      int styleHashCode) {
    return style != null && style.hashCode() == styleHashCode;
  }


  @Override
  public boolean isResourceExist() {
    // A resource exists only for an existing map whose component supports VectorTile.
    if (!this.mappingUtil.isMapExist(this.mapName)) {
      return false;
    }
    return this.mappingUtil.getMapComponent(this.mapName).support(this.mapName,
        MapCapability.VectorTile);

  }

}
