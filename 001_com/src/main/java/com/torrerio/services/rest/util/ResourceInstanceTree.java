/*
 * Builds and searches a flat list of child resources, found by sending GET requests through the
 * given Restlet router. Discovery starts at the root path and descends into each child's own path.
 * reload fills the list, and a lookup by name uses substring (CONTAIN) or exact (EQUALS) matching,
 * rebuilding the list first when realtime is set. Both public operations are synchronized on the
 * instance, so a rebuild and a lookup never interleave.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ResourceInstanceTree {
    // 初始化日志
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ResourceInstanceTree.class);

    // 初始化资源管理器
    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    /**
     * 包含匹配策略
     */
    public static final int CONTAIN = 1;

    /**
     * 相等匹配策略
     */
    public static final int EQUALS = 2;

    /**
     * When true, every lookup reloads the whole tree before searching.
     */
    private boolean realtime;

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    // ResourceInstanceTree所提供的所有资源
    private List<ChildResourceInfo> childResourceInfos = new ArrayList<>();

    private Restlet router;

    private String rootResourcePath;

    /**
     * Null arguments are accepted here and rejected only when reload runs.
     */
    public ResourceInstanceTree(String rootResourcePath, Restlet router) {
        this.rootResourcePath = rootResourcePath;
        this.router = router;
    }

    public synchronized void reload() {
        if (rootResourcePath == null) {
            throw new IllegalStateException(resourceManager.getMessage(
                    "ResourceInstanceTree.reload.argument.rootResourcePath.null"));
        }

        if (router == null) {
            throw new IllegalStateException(resourceManager.getMessage(
                    "ResourceInstanceTree.reload.argument.router.null"));
        }

        // The list is replaced even when loading fails; it then becomes null, and lookups return
        // null until a later reload succeeds.
        childResourceInfos = loadChildResourceInfos(rootResourcePath);
    }

    /**
     * 根据资源id按匹配策略获取资源实例
     *
     * @param id 资源id
     * @param matchStrategy 匹配策略，CONTAIN 或 EQUALS
     * @return 匹配的资源实例数组
     */
    public synchronized ChildResourceInfo[] getChildResourceInfoByID(String id, int matchStrategy) {
        // reload is synchronized on the same object, so calling it here re-enters the lock this
        // method already holds.
        if (realtime) {
            this.reload();
        }
        // No loaded resources gives null, while a loaded list with no match gives an empty array.
        if (childResourceInfos == null || childResourceInfos.size() == 0) {
            return null;
        }

        List<ChildResourceInfo> resources = new ArrayList<>();
        for (ChildResourceInfo info : childResourceInfos) {
            if (info == null || info.name == null) {
                continue;
            }
            // Entries with a null name are skipped, and a strategy value other than CONTAIN or
            // EQUALS matches nothing.
            if (matchStrategy == CONTAIN) {
                if (info.name.contains(id)) {
                    resources.add(info);
                }
            } else if (matchStrategy == EQUALS) {
                if (info.name.equals(id)) {
                    resources.add(info);
                }
            }
        }

        return resources.toArray(new ChildResourceInfo[resources.size()]);
    }

    /**
     * 构造请求
     *
     * @param restUrl 请求URL
     * @return 请求
     */
    private Request buildChildListRequest(String restUrl) {
        // For example, "/users" becomes "/users.json?returnChildResourceInfos=true", with
        // rootResourcePath set as the base reference; reload passes rootResourcePath itself as the
        // URL.
        restUrl += (".json" + "?returnChildResourceInfos=true");
        Reference ref = new Reference(restUrl);
        ref.setBaseRef(rootResourcePath);
        return new Request(Method.GET, ref);
    }

    /**
     * 根据url返回相应的childResourceInfos
     *
     * @param restUrl
     * @return ChildResourceInfo[]
     */
    private List<ChildResourceInfo> loadChildResourceInfos(String restUrl) {
        // Returns null when handling throws, when the status is not 200 OK, or when the entity
        // text is null or empty. Returns an empty list when no entity is available or the decoded
        // array is empty.
        Request request = this.buildChildListRequest(restUrl);
        // 请求执行，请求的结果由 response 决定
        // 发送请求
        Response response = new Response(request);
        try {
            router.handle(request, response);
        } catch (Exception exp) {
            String excepMsg = Tool.getExceptionMsg(
                    resourceManager.getMessage("ResourceInstanceTree.getChildResourceInfos.handleRequest.failed", restUrl),
                    exp);
            logger.warn(excepMsg);
            return null;
        }
        Status status = response.getStatus();
        if (status == null || !status.equals(Status.SUCCESS_OK)) {
            return null;
        }

        String jsonMsg = null;
        List<ChildResourceInfo> resourcesTemp = null;
        // 获取JSON结果
        try {
            if (response.isEntityAvailable()) {
                jsonMsg = response.getEntityAsText();
                if (jsonMsg == null || jsonMsg.equals("")) {
                    return null;
                }

                JsonDecoder decoder = new JsonDecoder();

                // 将 JSON 结果转换为子资源列表
                ChildResourceInfo[] resources = (ChildResourceInfo[]) decoder.toArray(jsonMsg, ChildResourceInfo.class);
                resourcesTemp = new ArrayList<>();
                if (resources.length == 0) {
                    return resourcesTemp;
                }

                int index;
                for (ChildResourceInfo resource : resources) {
                    // Resources without a name or path are dropped. Each kept one is followed
                    // immediately by everything found beneath it, so the list is in depth-first
                    // order.
                    if (resource == null || resource.name == null || resource.path == null) {
                        continue;
                    }
                    resourcesTemp.add(resource);
                    // 获取该资源的最后一级路径
                    index = resource.path.lastIndexOf('/');
                    // 获取该资源的标识
                    String id = resource.path.substring(index + 1);
                    // 获取该资源上一级路径
                    String lastPath = resource.path.substring(0, index);

                    // 判断是否存在后缀
                    if (id.indexOf('.') != -1) {
                        id = id.substring(0, id.lastIndexOf('.'));
                    }
                    List<ChildResourceInfo> tempInfos = loadChildResourceInfos(lastPath + "/" + id);
                    // A failed subtree returns null and is skipped, so its siblings are still
                    // loaded.
                    if (tempInfos != null) {
                        for (ChildResourceInfo temp : tempInfos) {
                            if (temp == null || temp.name == null || temp.path == null) {
                                continue;
                            }
                            resourcesTemp.add(temp);
                        }
                    }
                }
            } else {
                return new ArrayList<>();
            }
        } catch (JSONException exp) {
            String excepMsg = Tool.getExceptionMsg(
                    resourceManager.getMessage("ResourceInstanceTree.getChildResourceInfos.createJsonArray.failed"), exp);
            logger.warn(excepMsg);
            return null;
        } catch (Exception exp) {
            // Any other failure returns null without logging.
            return null;
        }
        return resourcesTemp;
    }

}
