/*
 * Analyzer that judges a link page legal when UrlTool reports the URL argument active, passing a
 * null second argument; construction fails on an empty link page.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;

import java.util.List;

public class DefaultServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {
    public DefaultServiceInfoAnalyzer(String linkPage){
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
