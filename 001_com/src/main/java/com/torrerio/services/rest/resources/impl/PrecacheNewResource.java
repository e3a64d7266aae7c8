/*
 * Builds the precache management view for GET and HEAD requests. The view holds the scheme files
 * read by PrecacheResourceUtil, every distinct workspace from the configured UGCMapProvider
 * settings with the maps each publishes, and a URL-filtered subset of those workspaces.
 * getPrecacheInfo drives the work and fills one PrecacheInfo held on the instance. Each map's task
 * id and run state come from the TaskWithRuningInfo entries in PreCacheConfig.xml, matched by
 * workspace path and map name. getCurrentWorkspaceInfos reads precacheInfo.allWorkspaceInfos for
 * its cached and uncached filters, so all workspaces must be set first.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.rest.management.MapCacheInfo;
import com.torrerio.services.rest.management.PrecacheInfo;
import com.torrerio.services.rest.management.SchemeFileInfo;
import com.torrerio.services.rest.management.WorkspaceInfo;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 这是一份美化了的最新的关于预定义瓦片的xml的输出。
 *
 */
public class PrecacheNewResource extends ManagerResourceBase {
    /**
     * Resolved once when the class loads; PreCacheConfig.xml is read relative to it.
     */
    private static final String iserverHome = Tool.getIserverHome();
    /**
     * URL parameter names that getCurrentWorkspaceInfos reads to pick which workspaces are shown.
     */
    private static final String workspaceIndexKey = "workspaceIndex";
    private static final String mapNameKey = "mapName";
    private static final String cacheStateKey = "cacheState";
    /**
     * Created on the first call to getPrecacheInfo and refilled on each later call, so its fields
     * reflect the latest request.
     */
    private PrecacheInfo precacheInfo;

    /**
     * 结构：
     * <WorkspaceSet>(当前状态下的数据源)
     * <Workspace  workspaceIndex= "" workspacePath = "">（当前状态下的工作空间）
     * <MapCacheInfoSet> （该工作空间得预定义瓦片信息）
     * <Workspace workspaceIndex= "" workspacePath = "" />（所有的工作空间信息）
     * <CacheSchemeSet>(所有的预定义瓦片方案信息)
     *
     * @param context
     * @param request
     * @param response
     */
    public PrecacheNewResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    /**
     * 获取结果集
     *
     * @return
     */
    @Override
    public final Object getResourceContent() {
        // Each request rebuilds the whole view, rereading the server configuration, the scheme
        // folder and PreCacheConfig.xml.
        return getPrecacheInfo();
    }

    /**
     * 检测是否需要业务规则的转换
     *
     * @return {@code com.torrerio.services.util.resource.ResourceManager.CustomVariable}
     */
    @Override
    public final Map getCustomVariableMap() {
        return super.getCustomVariableMapWithContent();
    }

    /**
     * 在当前ISever的所有配置的工作空间
     *
     * @return 所有配置的工作空间
     */
    private String[] getWorkspacePaths() {
        // Keeps the order of the provider settings. A workspace's position in this array becomes
        // its workspaceIndex, which clients send back in the URL.
        List paths = new ArrayList();
        List configs = util.getServerConfiguration().listProviderSettings();
        for (Object pc : configs) {
            ProviderSetting setting = (ProviderSetting) pc;
            String workspacePath = getWorkspacePath(setting);
            // Non-UGC providers yield null and are skipped. Duplicates are dropped by exact string
            // match, so two paths that differ only in case stay as separate entries.
            if (workspacePath != null && !paths.contains(workspacePath)) {
                paths.add(workspacePath);
            }
        }
        return (String[]) paths.toArray(new String[paths.size()]);
    }

    /**
     * 获得ProviderSetting的工作空间路径
     *
     * @param setting ProviderSetting
     * @return 工作空间路径
     */
    private String getWorkspacePath(ProviderSetting setting) {
        if (setting == null) {
            return null;
        }
        String workspacePath = null;
        // Only UGCMapProvider settings carry a workspace path; the type name is compared
        // case-insensitively.
        if (UGCMapProvider.class.getName().equalsIgnoreCase(setting.type)) {
            workspacePath = ((UGCMapProviderSetting) setting.config).getWorkspacePath();
        }
        // The path is kept as configured, since getProviderMapNames compares the config value.
        return workspacePath;
    }

    /**
     * 获得工作空间的名称，即实际文件名
     *
     * @param workspacePath 工作空间路径
     * @return 工作空间名称
     */
    private String getWorkspaceName(String workspacePath) {
        if (workspacePath == null) {
            return null;
        }
        String workspaceName = workspacePath;
        Map<String, String> serverConnectionInfoParts = null;
        // A path containing ';' is read as a connection string of label=value pairs, and its
        // server value becomes the name source: 'type=x;server=/data/a.udb' gives '/data/a.udb'.
        if (workspaceName.indexOf(';') != -1) {
            String connect = workspaceName;
            String[] connectionParts = connect.split(";");
            serverConnectionInfoParts = new HashMap<String, String>();
            for (String part : connectionParts) {
                if (part.indexOf('=') != -1) {
                    String[] items = part.split("="); // items[0]:label；items[1]：value
                    // split drops trailing empty strings, so 'server=' gives one item and is
                    // stored with an empty value.
                    if (items.length == 1) {
                        serverConnectionInfoParts.put(items[0].toLowerCase(Locale.ENGLISH).trim(), "");
                    } else {
                        serverConnectionInfoParts.put(items[0].toLowerCase(Locale.ENGLISH).trim(), items[1]);
                    }
                }
            }
            workspaceName = serverConnectionInfoParts.get("server");
        }
        // 确定从最后一个/号或者从最后一个\符号。
        int position = workspaceName.lastIndexOf('/');
        if (workspaceName.lastIndexOf('\\') > position) {
            position = workspaceName.lastIndexOf('\\');
        }
        return workspaceName.substring(position + 1);
    }

    /**
     * 获得工作空间中所有发布的地图名称
     *
     * @param workspacePath 工作空间路径
     * @return 发布了的地图名称
     */
    private String[] getProviderMapNames(String workspacePath) {
        // Every setting is scanned rather than stopping at the first match. If several UGC
        // settings share this workspace, the names from the last one whose live provider is a
        // UGCMapProvider are returned.
        List providerSettings = util.getServerConfiguration().listProviderSettings();
        Map providers = util.getServerManager().getAllProviders();
        String[] names = null;
        for (Object providerSetting : providerSettings) {
            ProviderSetting setting = (ProviderSetting) providerSetting;
            if (UGCMapProvider.class.getName().equalsIgnoreCase(setting.type)) {
                UGCMapProviderSetting config = (UGCMapProviderSetting) ((ProviderSetting) providerSetting).config;
                // Matched case-insensitively, unlike the exact comparison with task entries in
                // getMapCacheInfos.
                if (workspacePath.equalsIgnoreCase(config.getWorkspacePath())) {
                    List provider = null;
                    // A setting whose provider is not currently registered as a UGCMapProvider
                    // contributes nothing; names stays null if no setting qualifies.
                    if (providers.get(setting.name) instanceof UGCMapProvider) {
                        provider = ((UGCMapProvider) providers.get(setting.name)).getNames();
                        names = (String[]) provider.toArray(new String[provider.size()]);
                    }

                }
            }
        }
        return names;
    }

    /**
     * 获得预定义瓦片信息
     * 结构：
     * <WorkspaceSet>（当前状态下的数据源）
     * <Workspace  workspaceIndex= "" workspacePath = "">（当前状态下的工作空间）
     * <MapCacheInfoSet> （该工作信息得预定义瓦片信息）
     * <Workspace workspaceIndex= "" workspacePath = "" />（所有的工作空间信息）
     * <CacheSchemeSet>(所有的预定义瓦片方案信息)
     * 以上信息中，当前状态数据源依查询条件而变化。
     *
     * @return 预定义瓦片信息
     */
    private PrecacheInfo getPrecacheInfo() {
        // 首次调用时创建对象，之后每次都重新填充其中的信息
        if (precacheInfo == null) {
            precacheInfo = new PrecacheInfo();
        }
        // Passing false keys the map by file name without '.xml'.
        Map<String, SchemeFileInfo> schemeInfos = PrecacheResourceUtil.getSchemeFileNameAndInfo(false);
        // Both arrays come from the same HashMap, whose keySet and values iterate in matching
        // order, so schemeFileNames[i] names schemeInfos[i].
        String[] schemeFileNames = new String[schemeInfos.keySet().size()];
        precacheInfo.schemeFileNames = schemeInfos.keySet().toArray(schemeFileNames);
        SchemeFileInfo[] schemes = new SchemeFileInfo[schemeInfos.values().size()];
        precacheInfo.schemeInfos = schemeInfos.values().toArray(schemes);
        // Must run before getCurrentWorkspaceInfos, whose cached and uncached filters read
        // precacheInfo.allWorkspaceInfos.
        precacheInfo.allWorkspaceInfos = getAllWorkspaceInfos();
        precacheInfo.currentWorkspaceInfos = getCurrentWorkspaceInfos();
        return precacheInfo;
    }

    /**
     * 获得所有的工作空间信息
     */
    private WorkspaceInfo[] getAllWorkspaceInfos() {
        // Each call builds new WorkspaceInfo objects, so changes to the returned entries do not
        // reach precacheInfo.allWorkspaceInfos.
        String[] workspacePaths = getWorkspacePaths();
        WorkspaceInfo[] infos = new WorkspaceInfo[workspacePaths.length];
        for (int i = 0; i < workspacePaths.length; i++) {
            WorkspaceInfo workspaceInfo = new WorkspaceInfo();
            workspaceInfo.workspacePath = workspacePaths[i];
            workspaceInfo.workspaceName = getWorkspaceName(workspacePaths[i]);
            // Provider names and PreCacheConfig.xml are read again for every workspace.
            workspaceInfo.mapCacheInfos = getMapCacheInfos(workspacePaths[i]);
            workspaceInfo.workspaceIndex = i;
            infos[i] = workspaceInfo;
        }
        return infos;
    }

    /**
     * 获得所有预定义地图信息。
     * 1.如果有预定义信息，先显示预定义信息（即最新的信息状态）
     * 2.按顺序找到所有的预定义任务，再根据工作空间信息、地图名称一致，显示任务ID：taskId、预定义状态：cacheState
     *
     * @param workspacePath 工作空间路径
     * @return
     */
    private MapCacheInfo[] getMapCacheInfos(String workspacePath) {
        String[] mapNames = getProviderMapNames(workspacePath);
        if (mapNames == null || mapNames.length == 0) {
            // This returns null, not an empty array. The cached and uncached filters treat a
            // null mapCacheInfos as a workspace without maps.
            return null;
        }
        MapCacheInfo[] mapCacheInfos = new MapCacheInfo[mapNames.length];
        // Parsed once per workspace. If XMLTool.parse gives null, every map keeps an empty taskId
        // and cacheState.
        String fileName = iserverHome + "/WEB-INF/config/PreCacheConfig.xml";
        Document xmlFile = XMLTool.parse(new File(fileName));
        NodeList tagNodes = null;
        if (xmlFile != null) {
            // TaskControl中保存的最新的预定义状态
            tagNodes = xmlFile.getElementsByTagName("com.torrerio.services.components.TaskControl_-TaskWithRuningInfo");
        }
        for (int i = 0; i < mapCacheInfos.length; i++) {
            mapCacheInfos[i] = new MapCacheInfo();
            // Empty strings, not null, mark a map with no matching task; the uncached filter
            // counts such maps as not cached.
            mapCacheInfos[i].cacheState = "";
            mapCacheInfos[i].taskId = "";
            mapCacheInfos[i].mapName = mapNames[i];

            if (tagNodes != null) { //判断是否往下执行
                for (int j = 0; j < tagNodes.getLength(); j++) {
                    Node item = tagNodes.item(j);
                    if (item instanceof Element) {
                        Element task = ((Element) item);
                        String taskId = getElementText(task, "id");
                        String currentMapName = getElementText(task, "mapName");
                        String cacheState = getElementText(task, "runState");

                        // The first task whose workspacePath equals this path exactly and whose
                        // mapName matches wins, and break skips later entries for the same map.
                        // getElementText returns '' for missing tags, so these equals calls never
                        // receive null.
                        if (getElementText(task, "workspacePath").equals(workspacePath) && currentMapName.equals(mapCacheInfos[i].mapName)) {
                            mapCacheInfos[i].taskId = taskId;
                            mapCacheInfos[i].cacheState = cacheState;
                            break;
                        }
                    }
                }
            }

        }
        return mapCacheInfos;
    }

    /**
     * 获得当前状态下的工作空间集合（根据URL来决定）
     * url中包含分类：uncached、mapName、workspaceIndex、cacheState等4种
     *
     * @return
     */
    private WorkspaceInfo[] getCurrentWorkspaceInfos() {
        Map<String, String> urlParameter = getURLParameter();
        // The defaults act as markers: 'allMaps', -1 and 'allCacheState' mean the parameter was
        // absent.
        String mapName = "allMaps";
        if (urlParameter.get(mapNameKey) != null) {
            mapName = urlParameter.get(mapNameKey);
        }
        int workspaceIndex = -1;
        if (urlParameter.get(workspaceIndexKey) != null) {
            // A non-numeric value throws NumberFormatException. An index outside 0 to workspace
            // count minus 1 throws ArrayIndexOutOfBoundsException in the branches below.
            workspaceIndex = Integer.valueOf(urlParameter.get(workspaceIndexKey));
        }
        String cacheState = "allCacheState";
        if (urlParameter.get(cacheStateKey) != null) {
            cacheState = urlParameter.get(cacheStateKey);
        }
        WorkspaceInfo[] currentWorkspaceInfos = null;
        // With both index and map name, the chosen workspace is narrowed to one entry that carries
        // only the given map name as sent. getAllWorkspaceInfos builds new objects, so replacing
        // mapCacheInfos here leaves precacheInfo.allWorkspaceInfos intact.
        if (workspaceIndex != -1 && !mapName.equals("allMaps")) { //mapNameKey、workspaceIndexKey 同时存在的条件下
            WorkspaceInfo workspaceInfo = getAllWorkspaceInfos()[workspaceIndex];
            currentWorkspaceInfos = new WorkspaceInfo[1];
            currentWorkspaceInfos[0] = workspaceInfo;
            currentWorkspaceInfos[0].mapCacheInfos = new MapCacheInfo[1];
            currentWorkspaceInfos[0].mapCacheInfos[0] = new MapCacheInfo();
            currentWorkspaceInfos[0].mapCacheInfos[0].mapName = mapName;
        } else if (workspaceIndex != -1) { // 仅当workspaceIndexKey存在的情况下
            WorkspaceInfo workspaceInfo = getAllWorkspaceInfos()[workspaceIndex];
            currentWorkspaceInfos = new WorkspaceInfo[1];
            currentWorkspaceInfos[0] = workspaceInfo;
        } else if (cacheState.equals("cached")) {
            // 筛选cached状态的
            List fiterWorkspaceSet = new ArrayList();
            // Keeps only workspaces with at least one COMPLETED map. Each is returned as a new
            // WorkspaceInfo carrying just those maps, so the shared entries in allWorkspaceInfos
            // keep their full lists.
            for (int i = 0; i < precacheInfo.allWorkspaceInfos.length; i++) {
                WorkspaceInfo ws = precacheInfo.allWorkspaceInfos[i];
                MapCacheInfo[] filterMapCacheInfos = getCachedMapInfos(ws);
                if (filterMapCacheInfos.length != 0) {
                    WorkspaceInfo newWorkspaceInfo = new WorkspaceInfo(ws);
                    newWorkspaceInfo.mapCacheInfos = filterMapCacheInfos;
                    fiterWorkspaceSet.add(newWorkspaceInfo);
                }
            }
            WorkspaceInfo[] filterWorkspaceSet = (WorkspaceInfo[]) fiterWorkspaceSet.toArray(new WorkspaceInfo[fiterWorkspaceSet.size()]);
            currentWorkspaceInfos = filterWorkspaceSet;
        } else if (cacheState.equals("uncached")) {
            // 筛选uncached状态的
            List fiterWorkspaceSet = new ArrayList();
            // Works like the cached filter with the test inverted: a workspace with one COMPLETED
            // map and one map in state '' appears here with only the second map.
            for (int i = 0; i < precacheInfo.allWorkspaceInfos.length; i++) {
                WorkspaceInfo ws = precacheInfo.allWorkspaceInfos[i];
                MapCacheInfo[] filterMapCacheInfos = getUncachedMapInfos(ws);
                if (filterMapCacheInfos.length != 0) {
                    WorkspaceInfo newWorkspaceInfo = new WorkspaceInfo(ws);
                    newWorkspaceInfo.mapCacheInfos = filterMapCacheInfos;
                    fiterWorkspaceSet.add(newWorkspaceInfo);
                }
            }
            WorkspaceInfo[] filterWorkspaceSet = (WorkspaceInfo[]) fiterWorkspaceSet.toArray(new WorkspaceInfo[fiterWorkspaceSet.size()]);
            currentWorkspaceInfos = filterWorkspaceSet;
        } else if (workspaceIndex == -1 || mapName.equals("allMaps") || cacheState.equals("allCacheState")) {
            currentWorkspaceInfos = getAllWorkspaceInfos();
        }
        return currentWorkspaceInfos;
    }

    /**
     * 根据Element、TagName 获取值
     *
     * @param element     元素
     * @param elementName 元素节点
     * @return 值
     */
    private static String getElementText(Element element, String elementName) {
        String value = "";
        // Searches all descendants, not just direct children, and reads only the first match.
        NodeList elementNames = element.getElementsByTagName(elementName);
        Node item = elementNames.item(0);
        if (item instanceof Element) {
            // Returns the first child's text trimmed, or '' when the tag or its text is missing.
            Text data = (Text) item.getFirstChild();
            if (data != null && data.getData() != null) {
                value = data.getData().trim();
            }
        }
        return value;
    }

    /**
     * 获得已经预定义的结果集
     *
     * @param ws WorkspaceInfo
     */
    private MapCacheInfo[] getCachedMapInfos(WorkspaceInfo ws) {
        List filterMapCacheInfos = new ArrayList();
        // A null mapCacheInfos, a workspace without maps, ends the loop at once and yields an
        // empty array, so the caller drops that workspace.
        for (int m = 0; ws.mapCacheInfos != null && m < ws.mapCacheInfos.length; m++) {
            MapCacheInfo mc = ws.mapCacheInfos[m];
            // Only the exact state 'COMPLETED' counts as cached.
            if (mc.cacheState.equals("COMPLETED")) {
                filterMapCacheInfos.add(mc);
            }
        }
        return (MapCacheInfo[]) filterMapCacheInfos.toArray(new MapCacheInfo[filterMapCacheInfos.size()]);
    }

    /**
     * 获得未预定义的结果集
     */
    private MapCacheInfo[] getUncachedMapInfos(WorkspaceInfo ws) {
        List filterMapCacheInfos = new ArrayList();
        for (int m = 0; ws.mapCacheInfos != null && m < ws.mapCacheInfos.length; m++) {
            MapCacheInfo mc = ws.mapCacheInfos[m];
            // Covers every other state, including '' for maps with no task.
            if (!mc.cacheState.equals("COMPLETED")) {
                filterMapCacheInfos.add(mc);
            }
        }
        return (MapCacheInfo[]) filterMapCacheInfos.toArray(new MapCacheInfo[filterMapCacheInfos.size()]);
    }
}
