/*
 * Finds UGC map provider settings and their running providers in the server configuration by
 * workspace path. Every lookup goes through visitProviderSettings. It walks the configured
 * provider settings in order, skips any whose config is not a UGCMapProviderSetting, and
 * substitutes global properties into what deepCopyProviderSetting returns. It then wraps the
 * result with the setting's name and passes it to a visitor until the visitor returns false. Each
 * visitor collects its own public result field, which the calling method reads after the walk.
 */
package com.torrerio.services.components;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PreCacheTool {
    /**
     * Supplies localized messages, such as the WORKSPACE_IS_INVALID text used when a lookup fails.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.precache.PreCacheResource");

    private PreCacheTool() {
    }

    /**
     * 根据工作空间路径查找相应的 MapProvider
     *
     * @param server 地图服务
     * @param workspacePath 本地工作空间的路径
     * @return 对应工作空间的MapProvider
     */
    public static MapProvider getProvidersByWrokspacePath(Server server, String workspacePath) {
        // The first setting whose workspace path matches, ignoring case, and whose named provider
        // is a MapProvider wins, and the walk stops there.
        GetProviderVisitor visitor = new GetProviderVisitor(workspacePath, server);
        PreCacheTool.visitProviderSettings(server, visitor);
        if (visitor.result == null) {
            // Thrown rather than returning null, so the PreCache map queries that call this fail
            // with this message for an unknown workspace.
            throw new IllegalArgumentException(resourceManager.getMessage("WORKSPACE_IS_INVALID", workspacePath));
        }
        return visitor.result;
    }

    /**
     * 根据工作空间路径，获取相关的切片保存路径数组
     *
     * @param server 地图服务
     * @param workspacePath 本地工作空间的路径
     * @return 对应工作空间相关的切片保存路径数组
     */
    public static String[] getCacheOutputPathsByWorkspacePath(Server server, String workspacePath) {
        UGCMapProviderSetting[] settings = getUGCMapProviderSettingsByWorkspacePath(
                server, workspacePath);

        Set<String> cachePaths = new HashSet<String>();
        for (UGCMapProviderSetting setting : settings) {
            // Each setting's output path is first resolved through Tool.getOutputPath.
            String outputPath = Tool.getOutputPath(setting.getOutputPath());
            try {
                // If canonicalisation throws, the path returned by Tool.getOutputPath is kept
                // unchanged.
                outputPath = new File(outputPath).getCanonicalPath();
            } catch (IOException e) {
                // 这里直接忽略异常
            }
            // Appending a trailing separator makes "/a/cache" and "/a/cache/" collapse into one
            // entry.
            if (!outputPath.endsWith(File.separator)) {
                outputPath = outputPath + File.separator;
            }
            // The returned array follows HashSet iteration order, so its order is unspecified and
            // can differ from the configuration order.
            if (!cachePaths.contains(outputPath)) {
                cachePaths.add(outputPath);
            }
        }

        String[] results = new String[cachePaths.size()];
        cachePaths.toArray(results);
        return results;
    }

    /**
     * 根据工作空间路径查找相应的 UGCMapProviderSetting
     *
     * @param server 地图服务
     * @param workspacePath 工作空间路径
     * @return 对应工作空间路径的 UGCMapProviderSetting
     */
    public static UGCMapProviderSetting[] getUGCMapProviderSettingsByWorkspacePath(
            Server server, String workspacePath) {
        // This visitor always returns true, so every matching setting is collected and the walk
        // never stops early.
        GetProviderSettingVisitor visitor = new GetProviderSettingVisitor(workspacePath);
        PreCacheTool.visitProviderSettings(server, visitor);
        List<UGCMapProviderSetting> settings = visitor.result;

        // List<UGCMapProviderSetting> 转换为 数组
        UGCMapProviderSetting[] result = new UGCMapProviderSetting[settings.size()];
        settings.toArray(result);
        return result;
    }

    /**
     * Returns null when no configured setting's name maps to this exact provider instance.
     */
    public static UGCMapProviderSetting getUGCMapProviderSettingByProvider(ServerImpl server, UGCMapProvider provider) {
        GetSettingByProviderVisitor visitor = new GetSettingByProviderVisitor(server, provider);
        PreCacheTool.visitProviderSettings(server, visitor);
        return visitor.result;
    }

    /**
     * 访问当前配置中所有的 ProviderSetting
     *
     * @param server 地图服务
     * @param visitor MapProviderVisitor 访问者
     */
    private static void visitProviderSettings(Server server, UGCMapProviderSettingVisitor visitor) {
        List<ProviderSetting> settings = server.getConfig().listProviderSettings();
        for (ProviderSetting setting : settings) {
            // Non-UGC configs are skipped before any copying or substitution, so visitors only
            // ever see UGC settings.
            if (!(setting.config instanceof UGCMapProviderSetting)) {
                continue;
            }

            ProviderSetting copiedSetting = ServerImplTool.deepCopyProviderSetting(setting);
            ServerImplTool.setReplaceableFieldWithGlobalProperty(copiedSetting,
                    server.getConfig().getProperties());
            UGCMapProviderSetting mapProviderSetting = (UGCMapProviderSetting) copiedSetting.config;
            // The wrapper carries the configured setting's name, which the visitors use to find
            // the running provider in getAllProviders.
            UGCMapProviderSettingWithName mapProviderSettingWithName = new UGCMapProviderSettingWithName(
                    mapProviderSetting, setting.name);
            // A visitor returning false ends the walk, so later settings are not visited.
            if (!visitor.visit(mapProviderSettingWithName)) {
                break;
            }
        }
    }

    /**
     * Returns true to keep walking and false to stop.
     */
    private interface UGCMapProviderSettingVisitor {
        boolean visit(UGCMapProviderSettingWithName setting);
    }

    /**
     * Extends UGCMapProviderSetting, so visitors can read the workspace path from it directly,
     * alongside the provider name.
     */
    private static class UGCMapProviderSettingWithName extends UGCMapProviderSetting {
        private static final long serialVersionUID = 3279601729785749495L;
        private String name;

        public UGCMapProviderSettingWithName(
                UGCMapProviderSetting setting, String name) {
            super(setting);
            this.name = name;
        }

        public String getProviderName() {
            return name;
        }
    }

    private static class GetProviderSettingVisitor implements UGCMapProviderSettingVisitor {
        public List<UGCMapProviderSetting> result;
        private String workspacePath;

        public GetProviderSettingVisitor(String workspacePath) {
            this.result = new ArrayList<UGCMapProviderSetting>();
            this.workspacePath = workspacePath;
        }

        @Override
        public boolean visit(UGCMapProviderSettingWithName setting) {
            // workspacePath must not be null, because equalsIgnoreCase is called on it; the
            // comparison ignores case.
            if (workspacePath.equalsIgnoreCase(setting.getWorkspacePath())) {
                // Each match is rebuilt as a plain UGCMapProviderSetting, so the returned array
                // never holds the private wrapper class.
                this.result.add(new UGCMapProviderSetting(setting));
            }
            return true;
        }
    }

    private static class GetProviderVisitor implements UGCMapProviderSettingVisitor {
        public MapProvider result;
        private String workspacePath;
        private java.util.Map<String, Object> providers;

        public GetProviderVisitor(String workspacePath, Server server) {
            this.workspacePath = workspacePath;
            // The provider map is fetched once when the visitor is created and is reused for every
            // setting it visits.
            this.providers = server.getAllProviders();
        }

        @Override
        public boolean visit(UGCMapProviderSettingWithName setting) {
            if (workspacePath.equalsIgnoreCase(setting.getWorkspacePath())) {
                Object provider = this.providers.get(setting.getProviderName());
                // If the name maps to nothing or to a non-MapProvider, the result stays null and
                // the walk goes on to later matching settings.
                if (provider instanceof MapProvider) {
                    this.result = (MapProvider) provider;
                }
            }
            // Returns false to stop the walk as soon as a provider has been found.
            return this.result == null;
        }
    }

    private static class GetSettingByProviderVisitor implements UGCMapProviderSettingVisitor {
        public UGCMapProviderSetting result;
        private java.util.Map<String, Object> providers;
        private UGCMapProvider provider;

        public GetSettingByProviderVisitor(ServerImpl server, UGCMapProvider provider) {
            this.providers = server.getAllProviders();
            this.provider = provider;
        }

        @Override
        public boolean visit(UGCMapProviderSettingWithName setting) {
            // Compares by identity, not equals, so only the very same provider instance matches.
            if (providers.get(setting.getProviderName()) == provider) {
                // Stores the wrapper itself, so the returned object's runtime class is
                // UGCMapProviderSettingWithName.
                result = setting;
            }
            // Stops the walk at the first setting whose provider matches.
            return this.result == null;
        }
    }
}
