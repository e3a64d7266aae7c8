/*
 * Builds the realspace provider for one scene, either from a parsed scene XML node or by opening a
 * named scene in a workspace. Each constructor runs the same pipeline over the scene's layer list.
 * It detects cache versions from each layer's config file, resolves data paths (swapping SCI image
 * caches for dataset layers), makes data names unique, then rewrites the scene XML so layer names,
 * types and data names match the adjusted layers. The result goes to a helper, which answers most
 * public calls; a few are answered from the stored scene info or the opened scene.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Workspace;
import com.torrerio.realspace.Layer3DGroup;
import com.torrerio.realspace.Scene;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.providers.util.RealspaceConverter;
import com.torrerio.services.providers.util.RealspaceProviderHelper;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds one scene per instance. The fields set during construction are only read afterwards, apart
 * from scene, which dispose clears.
 */
class InnerUGCRealspaceProvider
{
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Registered under UGCRealspaceProvider's class, so this class's log lines appear under that
     * logger name.
     */
    static LocLogger logger = loggerFactory.getLocLogger(UGCRealspaceProvider.class);
    /**
     * Used both to find the layer type element and to create replacements for it, so the looked-up
     * and created tags always agree.
     */
    private static String layerTypeTag = "sml:LayerType";
    /**
     * Declared on the root element in rewriteSceneXml, so the prefixed sml: elements created there
     * serialize with a namespace binding.
     */
    private static final String smlNamespace = "http://www.torrerio.com/sml";
    private static final String argumentNullKey = "argument.null";

    /**
     * Field initializers run before the constructor body, so the null-setting check can already
     * use this for its message.
     */
    private volatile ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCRealspaceProvider");
    private volatile RealspaceConverter converter = new RealspaceConverter();
    private volatile RealspaceProviderHelper helper;
    private volatile String sceneName;
    private volatile SceneInfo sceneInfo;
    /**
     * Set only by openScene, so it stays null for a provider built from a scene node;
     * getLayerExtendXML and dispose depend on that.
     */
    private volatile com.torrerio.realspace.Scene scene;
    private UGCRealspaceProviderSetting setting;
    /**
     * Assigned only by the workspace constructor; resolveLayerDataPaths reads it for the terrain
     * and SCI branches.
     */
    private Workspace workspace;

    public InnerUGCRealspaceProvider(Node sceneNode, UGCRealspaceProviderSetting setting) throws RealspaceException
    {
        if (setting == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(argumentNullKey, "setting"));
        }
        this.setting = setting;
        // The converter builds the SceneInfo, including its layer list, from the XML node; every
        // later step edits that list in place.
        this.sceneInfo = converter.getIServerScene(sceneNode);
        this.sceneName = sceneInfo.name;
        // The order matters. resolveLayerDataPaths reads the useTwoDimenCache flag set by
        // detectCacheVersions. rewriteSceneXml looks layers up by the names resolveLayerDataPaths
        // rebuilt and copies the dataName that uniquifyDataNames assigned.
        this.detectCacheVersions(sceneInfo.layers);
        this.resolveLayerDataPaths(sceneInfo.layers);
        this.uniquifyDataNames(sceneInfo.layers);
        this.rewriteSceneXml(sceneInfo);
        String outputPath = this.buildOutputPath();
        // Without a workspace argument, unlike the other constructor.
        this.helper = new RealspaceProviderHelper(sceneInfo, outputPath, setting.getWorkspacePath());
    }

    protected RealspaceDataResult getDataByLayerName(String layerName, RealspaceDataParam param) throws RealspaceException
    {
        return this.helper.getDataByLayerName(layerName, param);
    }

    /**
     * Uses the relative folder "output" unless the setting supplies an output, then appends the
     * trimmed scene name. For example, with no output set and scene name " City ", the result is
     * "output" + separator + "City".
     */
    private String buildOutputPath()
    {
        String output = "output";
        if (this.setting.getOutput() != null)
        {
            output = Tool.getOutputPath(this.setting.getOutput());
        }
        return output + File.separator + this.sceneName.trim();
    }

    /**
     * Parses the scene XML, rewrites each layer and terrain node, and stores the serialized result
     * back into sceneInfo.xml. A null sceneInfo or XML is a no-op. A parse failure is logged and
     * rethrown as RealspaceException.
     */
    private void rewriteSceneXml(SceneInfo sceneInfo) throws RealspaceException
    {
        if (sceneInfo == null || sceneInfo.xml == null)
        {
            return;
        }
        String sceneXml = sceneInfo.xml;
        Document sceneDoc = null;
        try
        {
            DocumentBuilderFactory documentBuilderFactory = XMLTool.newDocumentBuilderFactory(false);
            StringReader sr = new StringReader(sceneXml);
            InputSource is = new InputSource(sr);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            sceneDoc = documentBuilder.parse(is);
        }
        catch (Exception e)
        {
            String detail = Tool.getExceptionMsg("error", e);
            logger.warn(detail);
            throw new RealspaceException(detail, e);
        }
        if (sceneDoc.getDocumentElement() == null)
        {
            return;
        }
        Element sceneNodeRoot = sceneDoc.getDocumentElement();
        // Binds the sml prefix so that prefixed element names created later are written out with a
        // declared namespace.
        sceneNodeRoot.setAttribute("xmlns:sml", smlNamespace);
        Node layersNode = XMLTool.getChildNode(sceneNodeRoot, "sml:Layers");
        if (layersNode != null)
        {
            // The nodes come back as an array, so removing a failed layer from layersNode does not
            // shift the indices still to visit.
            Node[] layerNodes = XMLTool.getChildNodes(layersNode, "sml:Layer");
            if (layerNodes != null && layerNodes.length > 0)
            {
                for (int i = 0; i < layerNodes.length; i++)
                {
                    Node layer = layerNodes[i];
                    try
                    {
                        // An IllegalStateException from one layer drops that layer's node from the
                        // XML instead of failing the whole scene; terrain nodes below get no such
                        // catch.
                        this.rewriteLayerNode(sceneDoc, layer, false);
                    }
                    catch (IllegalStateException e)
                    {
                        logger.debug(e.getMessage(), e);
                        layersNode.removeChild(layer);
                    }
                }
            }
        }
        Node terrainsNode = XMLTool.getChildNode(sceneNodeRoot, "sml:Terrains");
        if (terrainsNode != null)
        {
            Node[] terrainNodes = XMLTool.getChildNodes(terrainsNode, "sml:Terrain");
            if (terrainNodes != null && terrainNodes.length > 0)
            {
                for (int j = 0; j < terrainNodes.length; j++)
                {
                    Node terrain = terrainNodes[j];
                    this.rewriteLayerNode(sceneDoc, terrain, true);
                }
            }
        }
        // Replacing sceneInfo.xml here is what makes the helper, built afterwards, serve the
        // rewritten XML.
        sceneInfo.xml = XMLTransformUtils.toString(sceneDoc);
    }

    /**
     * Rewrites one layer or terrain node. It replaces LayerName with the rebuilt name, maps the
     * source layer type to a file-based type, and inserts the dataName of the matching SceneInfo
     * layer. If LayerName or LayerType is missing, it only logs at debug level and leaves the node
     * untouched.
     */
    private void rewriteLayerNode(Document document, Node layerNode, boolean isTerrainNode)
    {
        Node layerNameNode = XMLTool.getChildNode(layerNode, "sml:LayerName");
        if (layerNameNode == null)
        {
            logger.debug(resourceManager.getMessage(argumentNullKey, "layerNameNode"));
            return;
        }

        String layerName = layerNameNode.getTextContent();
        if (isTerrainNode)
        {
            // Terrain nodes take their name from Caption instead of LayerName, though LayerName
            // must still exist because it is the node replaced below.
            layerName = XMLTool.getChildNode(layerNode, "sml:Caption").getTextContent();
        }
        Node layerTypeNode = XMLTool.getChildNode(layerNode, layerTypeTag);
        if (layerTypeNode == null)
        {
            logger.debug(resourceManager.getMessage(argumentNullKey, "layerTypeNode"));
            return;
        }
        Node datasetTypeNode = XMLTool.getChildNode(layerNode, "sml:DatasetType");
        String datasetType = null;
        if (datasetTypeNode != null)
        {
            datasetType = XMLTool.getNodeText(datasetTypeNode);
        }
        String layerType = layerTypeNode.getTextContent();

        // Terrains decide grid status from the layer type text, other layers from the dataset type
        // text; both go through the case-sensitive isGridDatasetType.
        boolean isGridLayer = false;
        if (isTerrainNode)
        {
            isGridLayer = isGridDatasetType(layerType);
        }
        else
        {
            isGridLayer = isGridDatasetType(datasetType);
        }
        // The SCI flag is true for every non-terrain node, so "_Terrain" is only ever appended for
        // terrain grids. Caption "Hills" with layer type "TerrainDatasetLayer" gives
        // "Hills_Terrain", while a non-terrain layer "Roads " becomes just "Roads".
        String buildDataName = buildDataName(layerName, isGridLayer, !isTerrainNode);

        //将目录中的名字修改成layer 的名字：
        Node layerNameTemp = document.createElement("sml:LayerName");
        layerNameTemp.appendChild(document.createTextNode(buildDataName));
        layerNode.replaceChild(layerNameTemp, layerNameNode);
        // Layer type is compared ignoring case. MapLayer becomes ImageFileLayer,
        // TerrainDatasetLayer becomes TerrainFileLayer, and DatasetLayer depends on dataset type;
        // any other type is kept as is.
        if (StringUtils.equalsIgnoreCase(layerType, "MapLayer"))
        {
            Node layerTypeTemp = document.createElement(layerTypeTag);
            layerTypeTemp.appendChild(document.createTextNode("ImageFileLayer"));
            layerNode.replaceChild(layerTypeTemp, layerTypeNode);
            // Keeps the variable pointing at the element now in the tree, because insertBefore at
            // the end needs a current child as its reference node.
            layerTypeNode = layerTypeTemp;
        }
        else if (StringUtils.equalsIgnoreCase(layerType, "DatasetLayer"))
        {
            if (datasetType == null)
            {
                logger.warn(resourceManager.getMessage(argumentNullKey, "datasetType"));
                // Returns after the name was already replaced, so such a node keeps any existing
                // dataName element and gets no new one.
                return;
            }
            // Lowercased only for the lists below; the grid decision above already used the
            // original text.
            datasetType = datasetType.toLowerCase();
            if (StringUtils.equalsAny(datasetType, "point", "line", "region", "text", "linez", "regionz", "pointz", "cad", "network", "network3d"))
            {
                Node layerTypeTemp = document.createElement(layerTypeTag);
                layerTypeTemp.appendChild(document.createTextNode("VectorLayer"));
                layerNode.replaceChild(layerTypeTemp, layerTypeNode);
                layerTypeNode = layerTypeTemp;
            }
            else if (StringUtils.equalsAny(datasetType, "image", "grid", "dem"))
            {
                Node layerTypeTemp = document.createElement(layerTypeTag);
                layerTypeTemp.appendChild(document.createTextNode("ImageFileLayer"));
                layerNode.replaceChild(layerTypeTemp, layerTypeNode);
                layerTypeNode = layerTypeTemp;
            }
        }
        else if (StringUtils.equalsIgnoreCase(layerType, "TerrainDatasetLayer"))
        {
            Node layerTypeTemp = document.createElement(layerTypeTag);
            layerTypeTemp.appendChild(document.createTextNode("TerrainFileLayer"));
            layerNode.replaceChild(layerTypeTemp, layerTypeNode);
            layerTypeNode = layerTypeTemp;
        }
        // Removes any existing dataName element so the node ends with at most one.
        Node dataNameNode = XMLTool.getChildNode(layerNode, "sml:dataName");
        if (dataNameNode != null)
        {
            layerNode.removeChild(dataNameNode);
        }

        // The rebuilt name must equal a SceneInfo layer name exactly. Otherwise the node is left
        // without a dataName element.
        Layer3D layer = this.findLayerByName(buildDataName);
        if (layer == null)
        {
            return;
        }
        String dataName = layer.dataName;
        Element dataNameTemp = document.createElement("sml:dataName");
        dataNameTemp.appendChild(document.createTextNode(dataName));
        // Placed directly before the (possibly replaced) layer type element.
        layerNode.insertBefore(dataNameTemp, layerTypeNode);
    }

    /**
     * Case-sensitive match of the three literals; null or empty gives false. So a lowercase "grid"
     * or "dem" dataset type does not count as grid here.
     */
    private boolean isGridDatasetType(String datasetType)
    {
        if (StringUtils.isNotEmpty(datasetType) && StringUtils.equalsAny(datasetType, "DEM", "Grid", "TerrainDatasetLayer"))
        {
            return true;
        }
        return false;
    }

    /**
     * Grid means a dataset layer whose dataset info is a DatasetGridInfo, or a terrain layer with
     * datasetGrid set. resolveLayerDataPaths sets datasetGrid only for "dataset@datasource" names.
     * Every other layer class gives false.
     */
    private boolean isGridLayer(Layer3D layer)
    {
        boolean isGridLayer = false;
        if (layer instanceof Layer3DDataset)
        {
            if (((Layer3DDataset)layer).dataset instanceof DatasetGridInfo)
            {
                isGridLayer = true;
            }
        }
        else if (layer instanceof TerrainLayer)
        {
            if (((TerrainLayer)layer).datasetGrid != null)
            {
                isGridLayer = true;
            }
        }
        return isGridLayer;
    }

    /**
     * Returns the first layer whose name equals layerName exactly and case-sensitively, skipping
     * null entries; it also returns null when the scene or its list is absent.
     */
    private Layer3D findLayerByName(String layerName)
    {
        if (this.sceneInfo == null)
        {
            this.logger.warn(this.resourceManager.getMessage(InnerUGCRealspaceProvider.argumentNullKey, "scene"));
            return null;
        }
        if (this.sceneInfo.layers == null)
        {
            this.logger.warn(this.resourceManager.getMessage("InnerRealspaceProvider.getLayer.scene.layers.null", this.sceneName));
            return null;
        }

        for (Layer3D layer : this.sceneInfo.layers)
        {
            if (layer != null && layer.name != null)
            {
                if (layer.name.equals(layerName))
                {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Opens the named scene from the workspace; sceneName is then taken from the opened scene's
     * info rather than from the argument.
     */
    public InnerUGCRealspaceProvider(String sceneName, Workspace workspace, UGCRealspaceProviderSetting setting) throws RealspaceException
    {
        if (setting == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(argumentNullKey, "setting"));
        }
        this.workspace = workspace;
        this.setting = setting;
        this.openScene(workspace, sceneName);
        this.sceneName = this.sceneInfo.name;
        this.detectCacheVersions(this.sceneInfo.layers);
        this.resolveLayerDataPaths(this.sceneInfo.layers);
        this.uniquifyDataNames(this.sceneInfo.layers);
        this.rewriteSceneXml(this.sceneInfo);
        String outputPath = this.buildOutputPath();
        // Unlike the node constructor, the helper here also gets the workspace and the full
        // setting.
        this.helper = new RealspaceProviderHelper(sceneInfo, outputPath, workspace, setting.getWorkspacePath(), setting);
    }

    /**
     * Walks layers in list order and turns each dataName into a short, unique name. The first
     * layer keeps the base name and later duplicates get "_1", "_2" and so on. Data paths
     * "C:\a\roads.shp" then "/b/roads.shp" become "roads" and "roads_1".
     */
    private void uniquifyDataNames(List<Layer3D> layers)
    {
        if (layers == null)
        {
            return;
        }
        HashSet<String> dataNames = new HashSet<String>();
        for (Layer3D layer : layers)
        {
            if (layer == null)
            {
                continue;
            }
            if (layer.dataName == null)
            {
                InnerUGCRealspaceProvider.logger.warn(resourceManager.getMessage("InnerRealspaceProvider.replaceDataName.dataName.null"));
                continue;
            }
            // WebDatasource 图层直接使用图层名作为数据名
            if (layer.isWebDatasource)
            {
                layer.dataName = layer.name;
                continue;
            }
            boolean isGridDataset = isGridLayer(layer);
            // layer3DType may still be null here, because resolveLayerDataPaths keeps such layers.
            boolean isSCIDataset = Layer3DType.ImageFileLayer.equals(layer.layer3DType);

            String dataNameBase = convertDataName(layer.dataName, isGridDataset, isSCIDataset);
            String dataName = dataNameBase;
            int i = 1;
            // HashSet.add returns false for a name already taken, so the loop keeps raising the
            // suffix until an unused name is found.
            while (!dataNames.add(dataName))
            {
                dataName = dataNameBase + '_' + String.valueOf(i++);
            }
            InnerUGCRealspaceProvider.logger.debug(resourceManager.getMessage("InnerRealspaceProvider.replaceDataName.replaceDataName", new String[] { layer.name,
                    layer.dataName, dataName }));
            layer.dataName = dataName;
        }
    }

    /**
     * Trims the name. A grid name gets "_Terrain" unless it is an SCI layer, and grid names are
     * never shortened. A non-grid name containing either slash kind is cut after the last slash
     * and then before its last dot. "/data/city.v1.sci" becomes "city.v1"; names without a slash
     * keep their dots.
     */
    private String convertDataName(String dataName, boolean isGridDataset, boolean isSCIDataset)
    {
        dataName = dataName.trim();
        if (isGridDataset)
        {
            if (!isSCIDataset)
            {
                dataName = dataName + "_Terrain";
            }
        }
        else if (dataName.indexOf('\\') != -1 || dataName.indexOf('/') != -1)
        {
            int lastIndexOfSlash = dataName.lastIndexOf('\\');
            int lastIndexOfSlash2 = dataName.lastIndexOf('/');
            lastIndexOfSlash = lastIndexOfSlash >= lastIndexOfSlash2 ? lastIndexOfSlash : lastIndexOfSlash2;
            dataName = dataName.substring(lastIndexOfSlash + 1);
            if (dataName.indexOf('.') != -1)
            {
                dataName = dataName.substring(0, dataName.lastIndexOf('.'));
            }
        }
        return dataName;
    }

    /**
     * Same as convertDataName without the path shortening. It builds layer names, both in
     * resolveLayerDataPaths and for the XML, so both sides follow one rule. "Dem1 " as a non-SCI
     * grid gives "Dem1_Terrain".
     */
    private String buildDataName(String dataName, boolean isGridDataset, boolean isSCIDataset)
    {
        dataName = dataName.trim();
        if (isGridDataset)
        {
            if (!isSCIDataset)
            {
                dataName = dataName + "_Terrain";
            }
        }
        return dataName;
    }

    /**
     * This and the following methods pass straight to the helper. It was built from the adjusted
     * SceneInfo, so the data names it expects are the uniquified ones.
     */
    public RealspaceDataResult getData(RealspaceDataParam param) throws RealspaceException
    {
        return helper.getData(param);
    }

    public RealspaceDataResult[] outputDataToMemory(String dataName, Output3DDataToMemoryParam param) throws RealspaceException
    {
        return helper.outputDataToMemory(dataName, param);
    }

    public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException
    {
        return helper.getDataConfig(dataName, compressType);
    }

    public List<RealspaceDataInfo> getDataInfos()
    {
        return helper.getDataInfos();
    }

    public String getDataVersion(RealspaceDataParam dataParam) throws RealspaceException
    {
        return this.helper.getDataVersion(dataParam);
    }

    public byte[] getModelIndex(String dataName) throws RealspaceException
    {
        return this.helper.getModelIndex(dataName);
    }

    public byte[] getVectorIndex(String dataName) throws RealspaceException
    {
        return this.helper.getVectorIndex(dataName);
    }

    public boolean cleanCacheData(String dataName) throws RealspaceException
    {
        return this.helper.cleanCacheData(dataName);
    }

    // 解析图层数据路径，为 SCI 影像缓存构建数据集图层并替换原图层
    private void resolveLayerDataPaths(List<Layer3D> layers)
    {
        // A null list is left as is; otherwise the list is edited in place, renaming layers and
        // replacing SCI image layers by position.
        if (layers == null)
        {
            return;
        }
        List<Layer3D> newAddedDatasetLayers = new ArrayList<Layer3D>();
        for (Layer3D layer : layers)
        {
            if (layer == null)
            {
                continue;
            }
            String originName = layer.name;
            // Layers without a type are skipped entirely, so their names are not rebuilt either.
            if (layer.layer3DType == null)
            {
                continue;
            }
            // Web datasource layers and layers without a dataName skip path resolution but are
            // still renamed at the end of the loop.
            if (!layer.isWebDatasource && layer.dataName != null)
            {
                String dataName = layer.dataName.trim();
                String workspacePath = setting.getWorkspacePath();
                WorkspaceConnectionInfo woConnection = WorkspaceConnectionInfo.parse(workspacePath);
                if (workspacePath == null)
                {
                    throw new IllegalArgumentException(resourceManager.getMessage("UGCRealspaceProvider.getProviders.UGCRealspaceProviderSetting.workspacePath.null"));
                }
                String workspaceFileName = woConnection.server;
                File workFile = new File(workspaceFileName);
                File dataNameFile = null;
                // A relative dataName is resolved against the workspace file's folder first. If
                // nothing exists there, or the workspace file does not exist, it falls back to
                // resolving against the process's working directory.
                if (workFile.exists())
                {
                    File workFileBeforeWorkFile = workFile.getParentFile();
                    dataNameFile = new File(workFileBeforeWorkFile, dataName);
                    if (!dataNameFile.exists())
                    {
                        dataNameFile = new File(dataName);
                    }
                }
                else
                {
                    dataNameFile = new File(dataName);
                }
                String realDataName = null;
                try
                {
                    // The canonical path is computed before the existence check. An IOException
                    // becomes an IllegalStateException, which propagates out of the constructor
                    // because only rewriteSceneXml catches that type.
                    realDataName = dataNameFile.getCanonicalPath();
                }
                catch (IOException e)
                {
                    throw new IllegalStateException(this.resourceManager.getMessage("newFile.fail", dataNameFile.getAbsolutePath()));
                }
                if (!dataNameFile.exists())
                {
                    // A missing file is only handled for terrain layers named
                    // "dataset@datasource", split at the first '@' and trimmed. "dem1@terrain"
                    // looks up dataset "dem1" in the datasource found under "terrain". Other
                    // layers keep their dataName unchanged.
                    if (layer instanceof TerrainLayer)
                    {
                        if (layer.dataName.indexOf("@") != -1)
                        {
                            int atIndex = layer.dataName.indexOf("@");
                            String datasetName = layer.dataName.substring(0, atIndex).trim();
                            String udbFile = layer.dataName.substring(atIndex + 1).trim();
                            Datasource datasource = this.workspace.getDatasources().get(udbFile);
                            if (datasource == null)
                            {
                                logger.warn(this.resourceManager.getMessage("InnerRealspaceProvider.converterLayerDataNameAndBuildGridDataset.argument.datasource.null", udbFile));
                                // Each continue in this block also skips the renaming at the end
                                // of the loop, so such layers keep their original name.
                                continue;
                            }
                            Dataset dataset = datasource.getDatasets().get(datasetName);
                            if (dataset == null)
                            {
                                logger.warn(this.resourceManager.getMessage(
                                        this.resourceManager.getMessage("InnerRealspaceProvider.converterLayerDataNameAndBuildGridDataset.argument.dataset.null", new String[] { udbFile, datasetName })));
                                continue;
                            }
                            if (!(dataset instanceof DatasetGrid))
                            {
                                logger.warn(this.resourceManager
                                        .getMessage(this.resourceManager.getMessage("InnerRealspaceProvider.converterLayerDataNameAndBuildGridDataset.argument.dataset.notDatasetGrid", datasetName)));
                                continue;
                            }
                            ((TerrainLayer)layer).datasetGrid = (DatasetGridInfo)QueryHelper.getDatasetInfo(dataset);
                        }
                    }
                }
                else if (layer.layer3DType.equals(Layer3DType.ImageFileLayer) && layer.dataConfigPath.endsWith(".sci") && !layer.useTwoDimenCache)
                {
                    Layer3DDataset datasetLayer = new Layer3DDataset();
                    datasetLayer.layer3DType = Layer3DType.ImageFileLayer;

                    // The alias comes from the config path's hash code, so a second layer with the
                    // same path reuses the datasource already open. A negative hash simply yields
                    // a name like "temp-42".
                    String datasourcename = "temp" + String.valueOf(layer.dataConfigPath.hashCode());
                    Datasource tempDatasource = this.workspace.getDatasources().get(datasourcename);
                    if (tempDatasource == null)
                    {
                        DatasourceConnectionInfo scidatasourcce = new DatasourceConnectionInfo();
                        //打开一个SCI文件创建影像数据集
                        scidatasourcce.setEngineType(EngineType.IMAGEPLUGINS);
                        scidatasourcce.setServer(layer.dataConfigPath);
                        scidatasourcce.setAlias(datasourcename);
                        tempDatasource = this.workspace.getDatasources().open(scidatasourcce);
                        if (tempDatasource == null)
                        {
                            logger.warn(this.resourceManager.getMessage("InnerRealspaceProvider.converterLayerDataNameAndBuildGridDataset.argument.datasource.null", ""));
                            continue;
                        }
                    }
                    // Only the first dataset of the opened datasource is used.
                    Dataset tempDataset = tempDatasource.getDatasets().get(0);
                    if (tempDataset == null)
                    {
                        logger.warn(this.resourceManager.getMessage("InnerRealspaceProvider.converterLayerDataNameAndBuildGridDataset.argument.dataset.null", new String[] { "", "" }));
                        continue;
                    }
                    String tempdatasetname = tempDataset.getName();
                    datasetLayer.alwaysRender = layer.alwaysRender;
                    datasetLayer.bounds = null;
                    datasetLayer.cachePassword = layer.cachePassword;
                    // Copies the dataset's extent into a fresh rectangle, left-bottom and
                    // right-top corners.
                    Rectangle2D bounds = new Rectangle2D();
                    Point2D leftBottom = new Point2D();
                    leftBottom.x = tempDataset.getBounds().getLeft();
                    leftBottom.y = tempDataset.getBounds().getBottom();
                    bounds.leftBottom = leftBottom;
                    Point2D rightTop = new Point2D();
                    rightTop.x = tempDataset.getBounds().getRight();
                    rightTop.y = tempDataset.getBounds().getTop();
                    bounds.rightTop = rightTop;
                    datasetLayer.bounds = bounds;
                    datasetLayer.dataset = QueryHelper.getDatasetInfo(tempDataset);
                    // Data name and config path both take the "dataset@alias" form pointing at the
                    // temporary datasource.
                    datasetLayer.dataName = tempdatasetname + "@" + datasourcename;
                    datasetLayer.dataConfigPath = datasetLayer.dataName;
                    datasetLayer.caption = layer.caption;
                    // The replacement pass below matches on this name. The original layer's
                    // rebuilt name is only its trimmed name, because the ImageFileLayer flag
                    // suppresses the suffix.
                    datasetLayer.name = layer.name;
                    datasetLayer.displayFilter = null;
                    newAddedDatasetLayers.add(datasetLayer);
                }
                else
                {
                    // Existing files in any other case get the canonical absolute path;
                    // uniquifyDataNames later strips its folder and extension for non-grid layers.
                    layer.dataName = realDataName;
                }
            }
            // The SCI flag is whether the layer is an ImageFileLayer, so only grid layers of other
            // types get "_Terrain".
            layer.name = this.buildDataName(originName, this.isGridLayer(layer), layer.layer3DType.equals(Layer3DType.ImageFileLayer));
        }
        // Swaps each original layer for the replacement with the same name at the same index,
        // keeping list order; replacement layers themselves never pass through the rename above.
        for (int i = 0; i < layers.size(); i++)
        {
            Layer3D layer = layers.get(i);
            Layer3D newAddedLayer = null;
            for (Layer3D l : newAddedDatasetLayers)
            {
                if (l == null)
                {
                    continue;
                }
                if (l.name != null && l.name.equals(layer.name))
                {
                    newAddedLayer = l;
                    break;
                }
            }
            if (newAddedLayer != null)
            {
                layers.remove(i);
                layers.add(i, newAddedLayer);
            }
        }
    }

    /**
     * For image and terrain file layers, reads the config file's root tag, compared ignoring case.
     * One root tag marks the layer as oldCache. The other makes it read the first sml:Version
     * element anywhere in the file and sets useTwoDimenCache when that text is exactly "5.0", so
     * surrounding whitespace prevents the match.
     */
    private void detectCacheVersions(List<Layer3D> layers)
    {
        if (layers == null)
        {
            return;
        }
        String val = "";
        for (Layer3D layer : layers)
        {
            if (layer == null)
            {
                continue;
            }
            if (layer.layer3DType == null)
            {
                continue;
            }
            if (layer.layer3DType.equals(Layer3DType.ImageFileLayer) || layer.layer3DType.equals(Layer3DType.TerrainFileLayer))
            {
                Document document = null;
                try
                {
                    // An IllegalArgumentException from parsing skips just this layer, leaving both
                    // flags as they were.
                    document = XMLTool.parseFile(layer.dataConfigPath);
                }
                catch (IllegalArgumentException e) // 配置文件无法解析时跳过该图层
                {
                    continue;
                }
                if (document == null || document.getDocumentElement() == null)
                {
                    continue;
                }
                Element documentElement = document.getDocumentElement();
                if ("SuperGlobalCache".equalsIgnoreCase(documentElement.getTagName()))
                {
                    layer.oldCache = true;
                }
                else if ("SuperMapCache".equalsIgnoreCase(documentElement.getTagName()))
                {
                    NodeList versionNode = document.getElementsByTagName("sml:Version");
                    if (versionNode != null && versionNode.getLength() >= 1)
                    {
                        val = ((Element)versionNode.item(0)).getTextContent();
                        if (val.equals("5.0"))
                        {
                            layer.useTwoDimenCache = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * On success, stores both the converted SceneInfo and the open scene, which getLayerExtendXML
     * and dispose need. A false result from open throws RealspaceException. A RuntimeException
     * disposes the scene and is rethrown as RealspaceException with the same message, without the
     * cause.
     */
    private void openScene(Workspace workspace, String sceneName) throws RealspaceException
    {
        Scene scene = null;
        try
        {
            scene = new Scene(workspace);
            if (scene.open(sceneName))
            {
                this.sceneInfo = this.converter.getIServerScene(scene);
                this.scene = scene;
            }
            else
            {
                throw new RealspaceException(this.resourceManager.getMessage("InnerRealspaceProvider.initScene.openScene.fail", sceneName));
            }
        }
        catch (RuntimeException e)
        {
            scene.dispose();
            throw new RealspaceException(this.resourceManager.getMessage("InnerRealspaceProvider.initScene.openScene.fail", sceneName));
        }
    }

    /**
     * Only the exact scene name of this provider yields info, taken from copy() of the stored
     * object; any other name gives null and a null name throws IllegalArgumentException.
     */
    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException
    {
        if (sceneName == null)
        {
            throw new IllegalArgumentException(this.resourceManager.getMessage(InnerUGCRealspaceProvider.argumentNullKey, "sceneName"));
        }
        else if (sceneName.equals(this.sceneInfo.name))
        {
            return this.sceneInfo.copy();
        }
        else
        {
            return null;
        }
    }

    /**
     * Always returns one name, since an instance holds exactly one scene.
     */
    public List<String> getSceneNames() throws RealspaceException
    {
        List<String> sceneNames = new ArrayList<String>();
        sceneNames.add(this.sceneName);
        return sceneNames;
    }

    public boolean isDataAvailable(String dataName) throws RealspaceException
    {
        return this.helper.isDataAvaliable(dataName);
    }

    public boolean isSceneAvailable(String sceneName) throws RealspaceException
    {
        return this.helper.isSceneAvaliable(sceneName);
    }

    /**
     * Compares against layer names as rebuilt during construction (for example with "_Terrain"),
     * not against data names, despite the parameter name. The match is exact and case-sensitive.
     */
    public boolean isLayerAvailable(String dataName)
    {
        if (this.sceneInfo == null || this.sceneInfo.layers == null)
        {
            return false;
        }

        for (Layer3D layer : this.sceneInfo.layers)
        {
            if (layer != null && layer.name != null)
            {
                if (layer.name.equals(dataName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 释放资源
     */
    public void dispose()
    {
        if (this.scene != null)
        {
            this.scene.close();
            this.scene.dispose();
            this.scene = null;
            this.helper.dispose();
        }
    }

    /**
     * A null or empty name asks the helper for offline symbol paths of the workspace. Otherwise it
     * returns the paths of the named layer, or null, not an empty list, when no layer has that
     * rebuilt name.
     */
    public List<OfflineDataInfo> getOfflineDataPaths(String layername)
    {
        List<OfflineDataInfo> result = new ArrayList<OfflineDataInfo>();
        if (StringUtils.isEmpty(layername))
        {
            result = this.helper.getOfflineSymbolPathInfos(this.setting.getWorkspacePath());
        }
        else
        {
            Layer3D layer = this.findLayerByName(layername);
            if (layer == null)
            {
                return null;
            }
            result = this.helper.getOfflineDataPaths(layer);
        }
        return result;
    }

    /**
     * Returns the uniquified data name of the first layer whose rebuilt name matches exactly, or
     * null.
     */
    public String getDataNameByLayerName(String layername)
    {
        if (this.sceneInfo == null || this.sceneInfo.layers == null)
        {
            return null;
        }

        for (Layer3D layer : this.sceneInfo.layers)
        {
            if (layer != null && layer.name != null)
            {
                if (layer.name.equals(layername))
                {
                    return layer.dataName;
                }
            }
        }
        return null;
    }

    public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) throws RealspaceException
    {
        return this.helper.getTilesRevisionInfo(dataName, revisionNumber);
    }

    public PrjCoordSys getLayerPrj(String dataName) throws RealspaceException
    {
        return helper.getLayerPrj(dataName);
    }

    /**
     * Returns null without an opened scene. A top-level layer yields its extend XML directly.
     * Otherwise each top-level group is searched depth-first, and in the XML found, the
     * WithinLayer3DGroup text is replaced by the full group path. A layer in group "B" inside
     * group "A" turns "B" into "A/B". No match anywhere throws RealspaceException.
     */
    public String getLayerExtendXML(String layerName) throws RealspaceException
    {
        if (this.scene == null)
        {
            return null;
        }
        com.torrerio.realspace.Layer3D layer3D = this.scene.getLayers().get(layerName);
        if (layer3D == null)
        {
            for (int i = 0; i < this.scene.getLayers().getCount(); i++)
            {
                if (this.scene.getLayers().get(i).getType().equals(com.torrerio.realspace.Layer3DType.GROUP3D))
                {
                    Layer3DGroup layer3DGroup = (Layer3DGroup)this.scene.getLayers().get(i);
                    // A fresh holder per top-level group carries the found XML and parent path out
                    // of the recursive search.
                    Layer3D layer3DInfo = new Layer3D();
                    this.findExtendXmlInGroup(layer3DGroup, layerName, layer3DInfo);
                    if (layer3DInfo.extendXML != null && !layer3DInfo.extendXML.isEmpty())
                    {
                        String layerExtendXml = layer3DInfo.extendXML;
                        int ParentGroupBeginIndex = layerExtendXml.indexOf("<sml:WithinLayer3DGroup>");
                        int ParentGroupEndIndex = layerExtendXml.indexOf("</sml:WithinLayer3DGroup>");
                        // Moves past the opening tag so the substring below is only the group text
                        // between the tags.
                        ParentGroupBeginIndex += "<sml:WithinLayer3DGroup>".length();
                        String parentGroupOld = layerExtendXml.substring(ParentGroupBeginIndex, ParentGroupEndIndex);
                        // 组名按字面文本替换，不作为正则解释
                        layerExtendXml =
                                layer3DInfo.extendXML.replaceFirst(Pattern.quote("<sml:WithinLayer3DGroup>" + parentGroupOld + "</sml:WithinLayer3DGroup>"),
                                        Matcher.quoteReplacement("<sml:WithinLayer3DGroup>" + layer3DInfo.parentLayerName + "</sml:WithinLayer3DGroup>"));
                        return layerExtendXml;
                    }
                }
            }
            throw new RealspaceException("No such layer!");
        }
        else
        {
            return layer3D.getExtendXML();
        }
    }

    /**
     * Depth-first search by layer name; the result goes into the out-parameter layer3D. The parent
     * path is built from group captions, walking up through getParentGroup until a group has none
     * and prefixing each caption with "/". Once extendXML is non-empty, further recursive calls
     * return at once.
     */
    private void findExtendXmlInGroup(Layer3DGroup layer3DGroup, String layerName, Layer3D layer3D)
    {
        if (layer3D.extendXML != null && !layer3D.extendXML.isEmpty())
        {
            return;
        }
        for (int ix = 0; ix < layer3DGroup.getCount(); ix++)
        {
            // Matching uses the layer's name, while the path uses captions, so the two may differ
            // in text.
            if (layer3DGroup.get(ix).getName().equals(layerName))
            {
                com.torrerio.realspace.Layer3D layer = layer3DGroup.get(ix);
                layer3D.extendXML = layer.getExtendXML();
                layer3D.parentLayerName = layer.getParentGroup().getCaption();
                Layer3DGroup tempParentGroup = layer.getParentGroup();
                while (tempParentGroup.getParentGroup() != null)
                {
                    layer3D.parentLayerName = tempParentGroup.getParentGroup().getCaption() + "/" + layer3D.parentLayerName;
                    tempParentGroup = tempParentGroup.getParentGroup();
                }
                break;
            }
            else
            {
                if (layer3DGroup.get(ix).getType().equals(com.torrerio.realspace.Layer3DType.GROUP3D))
                {
                    findExtendXmlInGroup((Layer3DGroup)layer3DGroup.get(ix), layerName, layer3D);
                }
                continue;
            }
        }
    }
}
