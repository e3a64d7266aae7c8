/*
 * Lists the print layout templates, rendered through layouts.ftl, for every app known to the
 * MapFish MapPrinterFactory. For each app id, the inherited getCapabilities returns a JSON array
 * of templates. Each entry becomes a LayoutTempateInfo: its name comes from "id", option flags
 * come from attribute types and names, and DPI suggestions and map frame size come from the "map"
 * attribute's clientInfo. Templates from all apps end up in one flat list. The POST handler has an
 * empty body.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.LayoutOptionInfo;
import com.torrerio.services.rest.commontypes.LayoutTempateInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapfish.print.MapPrinterFactory;

@Path("/")
public class LayoutsResource extends WebPrintResourceBase {
    /**
     * Supplies the app ids and is passed to getCapabilities for each of them.
     */
    private MapPrinterFactory printerFactory;

    LayoutsResource(@Context HttpServletRequest httpServletRequest, MapPrinterFactory printerFactory) {
        this.printerFactory = printerFactory;
    }

    @GET
    @Path("/")
    @Template(name = "layouts.ftl")
    public Object getLayouts(@Context HttpServletRequest httpServletRequest,
                             @Context HttpServletResponse httpServletResponse) {
        // The set's iteration order decides the order of the result list.
        Set<String> appIds = printerFactory.getAppIds();
        List<LayoutTempateInfo> templateInfos = new ArrayList<>();
        appIds.forEach((appId) -> {
            try {
                JSONArray capabilities = getCapabilities(appId, printerFactory, httpServletResponse);
                // An app whose capabilities come back null adds no templates.
                if (capabilities != null) {
                    for (int i = 0; i < capabilities.length(); i++) {
                        JSONObject jsonObject = capabilities.getJSONObject(i);
                        LayoutTempateInfo layoutTempateInfo = new LayoutTempateInfo();
                        layoutTempateInfo.templateName = jsonObject.optString("id");
                        JSONArray attributesArray = jsonObject.optJSONArray("attributes");
                        layoutTempateInfo.webMapFrameSize = new JSONArray();
                        // A fresh flag holder for each template, so flags from one template never
                        // carry over to the next.
                        LayoutOptionInfo layoutOptionInfo = new LayoutOptionInfo();
                        for (int j = 0; j < attributesArray.length(); j++) {
                            if (attributesArray.optJSONObject(j).optString("type").equals("String")&&
                                    attributesArray.optJSONObject(j).optString("name").equals("title")){
                                layoutOptionInfo.hasTitle = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").equals("String")&&
                                    attributesArray.optJSONObject(j).optString("name").equals("author")){
                                layoutOptionInfo.hasAuthor = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").equals("String")&&
                                    attributesArray.optJSONObject(j).optString("name").equals("copyright")){
                                layoutOptionInfo.hasCopyright = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").equals("String")&&
                                    attributesArray.optJSONObject(j).optString("name").equals("subTitle")){
                                layoutOptionInfo.hasSubtitle = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").equals("MapAttributeValues")&&
                                    attributesArray.optJSONObject(j).optString("name").equals("littleMap")){
                                layoutOptionInfo.hasLittleMap = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").equals("MapAttributeValues")&&
                                    attributesArray.optJSONObject(j).optString("name").equals("map")){
                                // getJSONObject throws when "clientInfo" is absent, whereas
                                // optDouble yields NaN for a missing number. Width then height are
                                // appended, so a single "map" attribute gives [width, height].
                                layoutTempateInfo.maxDPI = attributesArray.optJSONObject(j).getJSONObject("clientInfo").
                                        optDouble("maxDPI");
                                layoutTempateInfo.suggestionDpis = attributesArray.optJSONObject(j).
                                        getJSONObject("clientInfo").optJSONArray("dpiSuggestions");
                                layoutTempateInfo.webMapFrameSize.put(attributesArray.optJSONObject(j).
                                        getJSONObject("clientInfo").optDouble("width"));
                                layoutTempateInfo.webMapFrameSize.put(attributesArray.optJSONObject(j).
                                        getJSONObject("clientInfo").optDouble("height"));
                            }else if (attributesArray.optJSONObject(j).optString("type").
                                    equals("LegendAttributeValue")){
                                layoutOptionInfo.hasLegend = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").
                                    equals("ScalebarAttributeValues")){
                                layoutOptionInfo.hasScaleBar = true;
                            }else if (attributesArray.optJSONObject(j).optString("type").
                                    equals("NorthArrowAttributeValues")){
                                layoutOptionInfo.hasNorthArrow = true;
                            }

                        }
                        // All eight flags are always written under fixed keys, so the template can
                        // read every key.
                        layoutTempateInfo.layoutOptions = new HashMap<>();
                        layoutTempateInfo.layoutOptions.put("hasTitle",layoutOptionInfo.hasTitle);
                        layoutTempateInfo.layoutOptions.put("hasAuthor",layoutOptionInfo.hasAuthor);
                        layoutTempateInfo.layoutOptions.put("hasCopyright",layoutOptionInfo.hasCopyright);
                        layoutTempateInfo.layoutOptions.put("hasSubtitle",layoutOptionInfo.hasSubtitle);
                        layoutTempateInfo.layoutOptions.put("hasLittleMap",layoutOptionInfo.hasLittleMap);
                        layoutTempateInfo.layoutOptions.put("hasLegend",layoutOptionInfo.hasLegend);
                        layoutTempateInfo.layoutOptions.put("hasScaleBar",layoutOptionInfo.hasScaleBar);
                        layoutTempateInfo.layoutOptions.put("hasNorthArrow",layoutOptionInfo.hasNorthArrow);
                        templateInfos.add(layoutTempateInfo);
                    }
                }
            } catch (ServletException | IOException e) {
                // The lambda cannot throw checked exceptions, so servlet and IO failures are
                // rethrown unchecked, which aborts the whole listing.
                throw new IllegalArgumentException(e.getMessage(),e);
            }
        });
        return templateInfos;
    }

    @POST
    @Path("/")
    public void createLayout(@Context HttpServletRequest httpServletRequest,
                             @Context HttpServletResponse httpServletResponse, String createRequestData) {

    }

}
