/*
 * Returns the map description for one named map and replaces its visibleScales with scales drawn
 * from a fixed tile pyramid. The pyramid starts from level 18 at a resolution of 1 meter per pixel
 * at 96 DPI. It is then rebuilt for levels 3 through 18, with the resolution halving and the scale
 * doubling at each level. When the map reports both a nonzero minimum and a nonzero maximum scale,
 * only the pyramid scales inside that range are kept.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

public class BaiduMapResource extends ThirdPartyMapResourceBase {

    public BaiduMapResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        PrjCoordSys prjcoordSys = mappingUtil.getRequestPrjcoordSys();
        MapContent mapContent = mappingUtil.getMapContent(
                this.mapName,
                prjcoordSys);
        // The scale limits come from the map content just fetched, so the visible scales can only
        // be computed after getMapContent returns.
        mapContent.visibleScales = getVisibleScales(mapContent.minScale, mapContent.maxScale);
        return mapContent;
    }

    @Override
    protected MediaType getMediaType() {
        return new MediaType("application/rjson");
    }

    /** 根据LOD信息及源地图的最大，最小比例尺求得可见比例尺数组 */
    private double[] getVisibleScales(double mapMinScale, double mapMaxScale) {
        double[] definedScales = getScales(getDefaultLodInfos());
        // A zero at either end means the range is unknown, so the whole pyramid is returned
        // unfiltered. Both ends are inclusive, and a minimum larger than the maximum gives an
        // empty array.
        if (mapMinScale != 0 && mapMaxScale != 0) {
            List<Double> list = new ArrayList<Double>();
            for (double scale : definedScales) {
                if (scale >= mapMinScale && scale <= mapMaxScale) {
                    list.add(scale);
                }
            }
            return ArrayUtils.toPrimitive(list.toArray(new Double[list.size()]));
        }
        return definedScales;
    }


    // region 动态构造与webmercator兼容的默认的的 LOD 信息
    private List<LODInfo> getDefaultLodInfos() {
        List<LODInfo> lodInfos = new ArrayList<LODInfo>();
        LODInfo lodInfo = new LODInfo();
        lodInfo.level = 18;
        lodInfo.resolution = 1;
        lodInfo.scale = TileTool.resolutionToScale(lodInfo.resolution, 96.0, Unit.METER);
        // Level 18 is first rescaled to level 0 (resolution times 2^18, scale divided by 2^18) and
        // then rebuilt from level 3. Level 3 thus gets resolution 2^15, and level 18 returns to
        // resolution 1 with its original scale.
        lodInfos = buildLodInfos(lodInfo, 3, 18);

        return lodInfos;
    }

    private List<LODInfo> buildLodInfos(LODInfo lodInfo,int start,int end){
        double fixedResolution = lodInfo.resolution * Math.pow(2, lodInfo.level);
        double fixedScale = lodInfo.scale / Math.pow(2, lodInfo.level);
        return buildLodInfoList(fixedResolution, fixedScale, start, end);
    }

    private List<LODInfo> buildLodInfoList(double fixedResolution, double fixedScale, int start, int end) {
        double baseResolution = fixedResolution;
        double baseScale = fixedScale;
        List<LODInfo> lodInfolist = new ArrayList<LODInfo>();
        // Moves the level-0 values to the start level: for start 3, the resolution is divided by 8
        // and the scale multiplied by 8. The loop includes end, so 3..18 gives 16 entries.
        if(start>0){
            baseResolution /= Math.pow(2, start);
            baseScale *= Math.pow(2, start);
        }
        for (int level = start; level < end + 1; level++) {
            LODInfo lodInfo = new LODInfo();
            lodInfo.resolution = baseResolution;
            lodInfo.scale = baseScale;
            lodInfo.level = level;
            lodInfolist.add(lodInfo);
            baseResolution /= 2;
            baseScale *= 2;
        }
        return lodInfolist;
    }

    private double[] getScales(List<LODInfo> lodInfos){
        // A null list yields an empty array; otherwise the scales keep the list's level order.
        if(lodInfos==null){
            return new double[0];
        }
        double[] scales = new double[lodInfos.size()];
        for(int i=0;i<lodInfos.size();i++){
            scales[i] = lodInfos.get(i).scale;
        }
        return scales;
    }
    // endregion
}
