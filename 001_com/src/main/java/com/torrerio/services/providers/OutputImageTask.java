/*
 * Renders one map image by splitting the request layer by layer across several map providers and
 * stacking the results. call() picks a provider for each requested layer, first from
 * layerToProviderIndexMap and otherwise by sublayer matching against defaultParams. It trims the
 * request to that provider's layers with match and runs one GetSingleImageTask per layer on the
 * shared executor. It then waits on the futures and either returns a single layer's bytes as they
 * come or paints several layers onto one canvas and encodes it as PNG. It writes to targetFile
 * only when setSaveToFile(true) was called first, and it reads defaultParams and mapProviders by
 * position, so index j must mean the same provider in both.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

class OutputImageTask implements Callable<byte[]> {
    private static final LocLogger logger = LogUtil.getLocLogger(AggregationMapProvider.class);

    /**
     * Written only when saveToFile is true; its parent folder is then created on demand.
     */
    private File targetFile;
    private MapParameter mapParam;
    private MapParameter[] defaultParams;
    private ImageOutputOption option;
    private MapProvider[] mapProviders;
    /**
     * The field initializer runs before the constructor body, which replaces this pool with the
     * caller's executor; call() never shuts it down.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Maps a layer name to an Integer position in defaultParams and mapProviders. The map is held
     * by reference, not copied.
     */
    private Map<String, Object> layerToProviderIndexMap = new HashMap<>();
    /**
     * False by default, so call() only returns the bytes unless setSaveToFile(true) is called
     * before it runs.
     */
    private boolean saveToFile = false;

    public OutputImageTask(File targetFile, MapParameter mapParam, MapParameter[] defaultParams,
                           ImageOutputOption option, MapProvider[] mapProviders,
                           ExecutorService executor,
                           Map<String, Object> layerToProviderIndexMap) {
        this.targetFile = targetFile;
        this.mapParam = mapParam;
        // Arrays.copyOf copies shallowly, so later changes to the caller's arrays don't reach the
        // task, while the MapParameter and MapProvider objects themselves stay shared.
        this.defaultParams = Arrays.copyOf(defaultParams, defaultParams.length);
        this.option = option;
        this.mapProviders = Arrays.copyOf(mapProviders, mapProviders.length);
        this.executor = executor;
        this.layerToProviderIndexMap = layerToProviderIndexMap;
    }

    @Override
    public byte[] call() {
        File targetFolder = targetFile.getParentFile();
        // The folder is made only when saving; if it can't be created, the task ends with null
        // before any provider is called.
        if(saveToFile) {
            if (!targetFolder.exists() || !targetFolder.isDirectory()) {
                if (!ensureDirectory(targetFolder)) {
                    return null;
                }
            }
        }

        int layerCount = mapParam.layers.size();
        // Names are normalized on this copy, which later feeds match, while the provider lookups
        // below still use the names in mapParam.
        MapParameter newMapParam = new MapParameter(mapParam);
        this.normalizeLayerNames(newMapParam);

        // Slot i holds the task for the layer at position layerCount-1-i, so slot 0 is the last
        // requested layer; slots stay null for layers that found no provider.
        FutureTask<byte[]>[] singletasks = new FutureTask[layerCount];
        for (int i = 0; i < layerCount; i++) {
            Layer targetLayer = mapParam.layers.get(layerCount - i - 1);
            int providerIndex = -1;
            try {
                // A name missing from the map gives null, whose unboxing throws
                // NullPointerException; the catch turns that into providerIndex -1, which falls
                // through to the sublayer search.
                providerIndex = (Integer) layerToProviderIndexMap.get(targetLayer.name);
            } catch (Exception e) {
                logger.debug("layer " + targetLayer.name + " does not exist", e);
            }
            if (providerIndex == -1) {
                // Takes the first defaultParams entry that holds a layer whose every sublayer name
                // is found in the target layer's subLayers; a default layer with no sublayers
                // never matches.
                for (int j=0; j<defaultParams.length; j++) {
                    MapParameter param = defaultParams[j];
                    for (Layer layer: param.layers) {
                        for(int k=0;k<layer.subLayers.size();k++){
                            if(targetLayer.subLayers.indexOf(layer.subLayers.get(k).name)!=-1){
                                // Reaching the last sublayer without a break means all of them
                                // matched.
                                if(k==layer.subLayers.size()-1){
                                    providerIndex = j;
                                }
                            }else{
                                break;
                            }
                        }
                        if (providerIndex != -1) {
                            break;
                        }
                    }
                    if (providerIndex != -1) {
                        break;
                    }
                }
                if (providerIndex == -1) {
                    logger.debug("layer " + targetLayer.name + " does not exist");
                    // A layer with no provider gets no task, and its slot stays null.
                    continue;
                }
            }
            MapParameter param = defaultParams[providerIndex];
            if (param == null) {
                continue;
            }

            // match keeps only the request layers this provider knows. findProviderIndex may then
            // move the call to the first provider whose names contain the first kept layer.
            MapParameter newParam = match(newMapParam, param);
            int singlelayerIndex = findProviderIndex(providerIndex, this.mapProviders, newParam);

            ImageOutputOption tmpOption = new ImageOutputOption(this.option);
            // Every layer is fetched as PNG, and all but slot 0 are made transparent so they can
            // be painted over the bottom layer. For layers [A, B, C], slot 0 is C, the bottom
            // layer, which keeps option.transparent; B and then A are painted above it.
            tmpOption.format = OutputFormat.PNG;
            newParam.returnType = ReturnType.FILEURI;
            if (i != 0) {
                tmpOption.transparent = true;
            }
            GetSingleImageTask getImageTask = new GetSingleImageTask(mapProviders[singlelayerIndex],
                    newParam, tmpOption);
            FutureTask<byte[]> task = new FutureTask(getImageTask);
            singletasks[i] = task;
            executor.execute(task);
        }
        int width = mapParam.viewer.getWidth();
        int height = mapParam.viewer.getHeight();

        // The canvas is transparent ARGB unless the caller wants an opaque image, in which case an
        // RGB canvas is filled white as the backdrop.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        if (!this.option.transparent) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            graphics.dispose();
        }
        byte[] data = null;
        // With one layer the provider's bytes are returned as fetched, with no decode or
        // re-encode, and the canvas goes unused; zero layers leave data null.
        if (layerCount == 1) {
            try {
                data = singletasks[0] != null ? singletasks[0].get() : null;
            } catch (ExecutionException e) {
                logger.debug(Tool.getExceptionMsg("ExecutionException", e));
            } catch (InterruptedException e) {
                logger.debug(Tool.getExceptionMsg("InterruptedException", e));
            }
        } else if (layerCount > 1) {
            java.awt.Graphics graphics = image.getGraphics();
            try {
                // Slots are painted from 0 upward, so later slots cover earlier ones; each get()
                // blocks until that layer is done.
                for (int i = 0; i < layerCount; i++) {
                    try {
                        if (singletasks[i] == null) {
                            continue;
                        }
                        byte[] byteArray = singletasks[i] != null ? singletasks[i].get() : null;
                        // One empty result abandons the whole image with null, while a decode
                        // failure below only drops that one layer.
                        if (ArrayUtils.isEmpty(byteArray)) {
                            logger.debug("get data for layer " + i + " failed");
                            return null;
                        }
                        ByteArrayInputStream stream = new ByteArrayInputStream(byteArray);
                        try {
                            BufferedImage subImg = ImageIO.read(stream);
                            // Each layer is scaled to the canvas size before it is drawn.
                            graphics.drawImage(subImg, 0, 0, width, height, null);
                        } catch (Exception ex) {
                            logger.debug(Tool.getExceptionMsg(ex.getClass().getName(), ex));
                        } finally {
                            IOUtils.closeQuietly(stream);
                        }
                    } catch (ExecutionException e) {
                        logger.debug(Tool.getExceptionMsg("ExecutionException", e));
                    } catch (InterruptedException e) {
                        logger.debug(Tool.getExceptionMsg("InterruptedException", e));
                    }
                }
            } finally {
                // The Graphics is disposed even when an empty layer returns early.
                graphics.dispose();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                // The composite is always PNG, whatever option.format says.
                ImageIO.write(image, "PNG", stream);
                data = stream.toByteArray();
            } catch (IOException e) {
                logger.debug(Tool.getExceptionMsg("IOException", e));
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
        // Writing needs both saveToFile and non-empty data; the bytes are returned either way.
        if(this.saveToFile && ArrayUtils.isNotEmpty(data)){
            try(FileOutputStream fileOutputStream = new FileOutputStream(this.targetFile)) {
                fileOutputStream.write(data);
            } catch (IOException e) {
                logger.debug(Tool.getExceptionMsg("IOException", e));
            }
        }else{
            logger.debug("output image to " + this.targetFile.getPath() + " failed");
        }
        return data;
    }

    /**
     * Only the first layer of newParam is checked. A null or empty newParam, or no provider naming
     * that layer, keeps defaultIndex.
     */
    private int findProviderIndex(int defaultIndex, MapProvider[] mapProviders, MapParameter newParam) {
        if (newParam != null && newParam.layers.size() > 0) {
            for (int i = 0; i < mapProviders.length; i++) {
                if (mapProviders[i].getNames().contains(newParam.layers.get(0).name)) {
                    return i;
                }
            }
        }
        return defaultIndex;
    }

    /**
     * 汇聚服务中 defaultParam 的图层名不带最后一个下划线及其后的部分，
     * 此处将 mapParam 中能对应上的图层名去掉该部分。
     */
    private void normalizeLayerNames(MapParameter mapParam){
        // Collects the names of every non-null layer across all defaultParams entries.
        List<String> visibleRawLayerNames = new ArrayList<>();
        for(int i=0; i<defaultParams.length; i++){
            MapParameter defaultParam = defaultParams[i];
            if(defaultParam!=null && defaultParam.layers!=null){
                List<Layer> layers = defaultParam.layers;
                for(int j=0; j<layers.size(); j++){
                    Layer layer = layers.get(j);
                    if(layer!=null){
                        visibleRawLayerNames.add(layer.name);
                    }
                }
            }
        }

        for(int i=0; i<mapParam.layers.size(); i++){
            Layer layer = mapParam.layers.get(i);
            if(layer!=null && layer.name!=null){
                String layerName = layer.name;
                // Only the part from the last underscore on is cut, so "roads_1" becomes "roads"
                // and "a_b_c" becomes "a_b". The cut name replaces the original only if some
                // default layer has exactly that name.
                if(layerName.contains("_")){
                    layerName = layerName.substring(0, layerName.lastIndexOf("_"));
                }
                if(visibleRawLayerNames.contains(layerName)){
                    layer.name = layerName;
                }
            }
        }
    }

    /***
     * 根据target的layers裁剪出input的layers
     * 如果targetLayer与inputLayer的名称和类型都相同，则添加inputLayer
     * normalize 为 true 时先规范化inputParam
     */
    protected static MapParameter match(MapParameter inputMapParameter,
                                        MapParameter targetMapParameter, boolean normalize) {
        // Same trimming as normalizeLayerNames, but against this target's layers alone; it renames
        // the layers of inputMapParameter in place before matching.
        if(normalize){
            List<String> visibleRawLayerNames = new ArrayList<>();
            List<Layer> layers = targetMapParameter.layers;
            for(int j=0; j<layers.size(); j++){
                Layer layer = layers.get(j);
                if(layer!=null){
                    visibleRawLayerNames.add(layer.name);
                }
            }

            for(int i=0; i<inputMapParameter.layers.size(); i++){
                Layer layer = inputMapParameter.layers.get(i);
                if(layer!=null && layer.name!=null){
                    String layerName = layer.name;
                    if(layerName.contains("_")){
                        layerName = layerName.substring(0, layerName.lastIndexOf("_"));
                    }
                    if(visibleRawLayerNames.contains(layerName)){
                        layer.name = layerName;
                    }
                }
            }
        }

        return match(inputMapParameter, targetMapParameter);
    }
    /***
     * 根据target的layers裁剪出input的layers
     * 如果targetLayer与inputLayer的名称和类型都相同，则添加inputLayer
     */
    protected static MapParameter match(MapParameter inputMapParameter,
                                        MapParameter targetMapParameter) {
        // The copy starts with no layers. If either side has null layers it is returned as it
        // stands, without the target's name, limits and projection applied below.
        MapParameter newParam = new MapParameter(inputMapParameter);
        newParam.layers = new ArrayList<Layer>();

        List<Layer> inputLayers = inputMapParameter.layers;
        if (inputLayers == null) {
            return newParam;
        }

        List<Layer> targetLayers = targetMapParameter.layers;
        if (targetLayers == null) {
            return newParam;
        }

        for (int m = 0; m < inputLayers.size(); m++) {
            Layer inputLayer = inputLayers.get(m);

            // Each input layer is tested against every target layer and added once per match, so
            // it can appear more than once.
            for (Layer targetLayer : targetLayers) {
                if(inputLayer.name != null && targetLayer.name != null){
                    if(inputLayer.name.equals(targetLayer.name) && inputLayer.type!=null && targetLayer.type!=null && inputLayer.type.name()
                            .equals(targetLayer.type.name())){
                        //名称和类型都相同
                        newParam.layers.add(inputLayer);
                    }else{//子图层
                        // The input layer is added only when every target sublayer name is in its
                        // subLayers; a target layer with no sublayers adds nothing here.
                        for(int i=0;i<targetLayer.subLayers.size();i++){
                            if(inputLayer.subLayers.indexOf(targetLayer.subLayers.get(i).name)!=-1){
                                if(i==targetLayer.subLayers.size()-1){
                                    newParam.layers.add(inputLayer);
                                }
                            }else{
                                break;
                            }
                        }
                    }
                }else if((inputLayer.name == null && targetLayer.name == null)){
                    newParam.layers.add(inputLayer);
                }
            }
        }

        // The name, display limits and projection come from the target, so the trimmed request
        // uses that provider's own settings.
        newParam.name = targetMapParameter.name;
        newParam.maxVisibleVertex = targetMapParameter.maxVisibleVertex;
        newParam.maxVisibleTextSize = targetMapParameter.maxVisibleTextSize;

        newParam.dynamicProjection = targetMapParameter.dynamicProjection;
        newParam.prjCoordSys = targetMapParameter.prjCoordSys;

        return newParam;
    }

    /**
     * Must be called before call() runs, since call() reads the flag both at its start and at its
     * end.
     */
    void setSaveToFile(boolean saveToFile) {
        this.saveToFile = saveToFile;
    }

    private boolean ensureDirectory(File targetFolder) {
        // mkdirs returns false when the folder already exists, so the second check still accepts a
        // directory that exists already or was made by another thread.
        return targetFolder.mkdirs() || (targetFolder.exists() && targetFolder.isDirectory());
    }

    // Inner Class
    private static class GetSingleImageTask implements Callable<byte[]> {
        private MapProvider provider;
        private MapParameter parameter;
        private ImageOutputOption imageOption;

        public GetSingleImageTask(MapProvider mapProvider, MapParameter mapParameter,
                                  ImageOutputOption option) {
            this.provider = mapProvider;
            this.parameter = mapParameter;
            this.imageOption = option;
        }

        @Override
        public byte[] call() {
            // BINARY replaces the FILEURI set in call() so that the provider hands back image
            // bytes, and rectification is set to BYVIEWBOUNDS.
            this.parameter.returnType = ReturnType.BINARY;
            this.parameter.rectifyType = RectifyType.BYVIEWBOUNDS;

            MapImage mapImage = this.provider.getMapImage(this.parameter, this.imageOption);
            // A null MapImage yields null, which call() treats as a failed layer.
            byte[] singleImage = mapImage == null ? null : mapImage.imageData;
            return singleImage;
        }

    }
}
