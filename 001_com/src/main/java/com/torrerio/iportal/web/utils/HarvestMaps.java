/*
 * Runs one map-harvesting job in the background. run submits a single HarvestMapsTask to a new
 * cached pool and shuts the pool down, so the caller returns at once. The task builds viewer maps
 * in one of two ways. Without a data-map setting, they come from the JSON service description.
 * With a setting, it builds one map, named by the JSON "name", under the setting's root URL and
 * type. It then sets owner attributes, optionally marks the maps as default base maps, and keeps
 * only those whose title matches the filter. Finally it saves them and records success or failure
 * on the shared rate.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchAddDataMapSetting;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.ehcache.util.NamedThreadFactory;

import org.apache.http.client.ClientProtocolException;

public class HarvestMaps {
    private ExecutorServiceFactory executorServiceFactory = new ExecutorServiceFactory();

    void setExecutorServiceFactory(ExecutorServiceFactory executorServiceFactory) {
        this.executorServiceFactory = executorServiceFactory;
    }

    /**
     * 采集某些地图的动作入口
     */
    public void run(ViewerMapComponent viewerMapComponent, JSONObject harvestServicesParams, BatchTaskRate rate, String userName, BatchAddDataMapSetting dataMapSetting, Boolean defaultBottomMap, String titleFilter) {
        ExecutorService executorService = executorServiceFactory.createExecutor();
        executorService.submit(new HarvestMapsTask(viewerMapComponent, harvestServicesParams, rate, userName, dataMapSetting, defaultBottomMap, titleFilter));
        // shutdown lets the submitted task finish but accepts no more, and the pool's threads can
        // end once it completes.
        executorService.shutdown();
    }

    /**
     * 创建一个线程池
     */
    static class ExecutorServiceFactory {

        ExecutorService createExecutor() {
            return Executors.newCachedThreadPool(new NamedThreadFactory("doHarvestMapsExecutor"));
        }

    }

    /**
     * 采集地图的线程。
     */
    static class HarvestMapsTask extends TimerTask {
        ViewerMapComponent viewerMapComponent;
        JSONObject jsonObject;
        BatchTaskRate rate;
        String userName;
        BatchAddDataMapSetting dataMapSetting;
        Boolean defaultBottomMap;
        String titleFilter;

        public HarvestMapsTask(ViewerMapComponent viewerMapComponent, JSONObject jsonObject, BatchTaskRate rate, String userName, BatchAddDataMapSetting dataMapSetting, Boolean defaultBottomMap, String titleFilter) {
            this.viewerMapComponent = viewerMapComponent;
            this.jsonObject = jsonObject;
            this.rate = rate;
            this.userName = userName;
            this.dataMapSetting = dataMapSetting;
            this.defaultBottomMap = defaultBottomMap;
            this.titleFilter = titleFilter;
        }

        @Override
        public void run() {
            try {
                List<ViewerMap> viewerMaps;
                if (this.dataMapSetting == null) {
                    viewerMaps = LayerAnalyzerUtils.buildMap(jsonObject, null);
                } else {
                    SourceType type = this.dataMapSetting.type;
                    String mapName = jsonObject.getString("name");
                    viewerMaps = new ArrayList<>();
                    // This branch always yields a list of exactly one element, which may itself be
                    // null if buildMap returns null.
                    ViewerMap viewerMap = LayerAnalyzerUtils.buildMap(this.dataMapSetting.rootUrl, mapName, type, null);
                    viewerMaps.add(viewerMap);
                }
                // 没有地图时按成功计数
                if (viewerMaps == null || viewerMaps.size() == 0) {
                    rate.addSuccessCount();
                    return;
                }
                LocalServicesRegister.getInstance().setMapsAttributes(viewerMaps, userName);
                // defaultBottomMap is unboxed here, so the caller must pass a non-null value.
                if (defaultBottomMap) {
                    for (ViewerMap viewerMap : viewerMaps) {
                        viewerMap.isDefaultBottomMap = true;
                    }
                }
                // 进行标题过滤（按需只抓取符合条件的地图）
                if (titleFilter != null) {
                    List<ViewerMap> filterList = new ArrayList<>();
                    //标题中含有"%"时先进行URL解码
                    String title = titleFilter;
                    if(titleFilter.contains("%")){
                        // For example, a filter of "Road%20Map" decodes to "Road Map", while a
                        // filter without "%" is compared as given.
                        title = URLDecoder.decode(titleFilter,"UTF-8");
                    }
                    for (ViewerMap viewerMap : viewerMaps) {
                        // The match is exact and case-sensitive against the decoded title.
                        if (viewerMap.title.equals(title)) {
                            filterList.add(viewerMap);
                        }
                    }
                    // If no title matches, the list becomes empty; it is still passed to
                    // addViewerMaps and counted as a success.
                    viewerMaps.retainAll(filterList);
                }

                viewerMapComponent.addViewerMaps(viewerMaps);
                rate.addSuccessCount();
            } catch (ClientProtocolException e) {
                rate.addFailedCount();
            } catch (IOException e) {
                rate.addFailedCount();
            }
        }
    }
}
