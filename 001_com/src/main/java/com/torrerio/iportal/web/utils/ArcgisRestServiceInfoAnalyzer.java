/*
 * Analyzer whose isLegal asks UrlTool whether the URL passed in, not the stored link page, is
 * active; the base constructor still rejects an empty link page.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;

import java.util.List;

public class ArcgisRestServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {
    public ArcgisRestServiceInfoAnalyzer(String linkPage){
        super(linkPage);

    }
    @Override
    public boolean isLegal(String linkpage) {
        return UrlTool.checkUrlActive(linkpage, null);
    }

    @Override
    public List<MapInfo> parseMapInfos() {
        return null;
    }
}
