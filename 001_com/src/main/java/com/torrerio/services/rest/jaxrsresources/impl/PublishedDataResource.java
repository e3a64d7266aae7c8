/*
 * Finds a published data directory by an id built from its path and returns a
 * DirectoryDownloadResource for it. The locator walks the provider settings that have a config and
 * asks PublishedDataUtil for each data file path. It builds an id from that file's canonical
 * location and serves the parent directory of the first provider whose id equals the requested
 * one. No match ends in a 404. serverConfiguration is not set by the constructor but is read on
 * every lookup, so setServerConfiguration must be called before the first request.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 下载已发布数据源的资源。
 */
public class PublishedDataResource {

    private ServerConfiguration serverConfiguration;
    private static final String PROVIDER_PREFIX = "PROVIDER-";
    /**
     * Length of PROVIDER_PREFIX, used to cut the prefix off a name.
     */
    private static final int prefixLength = PROVIDER_PREFIX.length();
    private static LocLogger logger = LogUtil.getLocLogger(PublishedDataResource.class, ResourceManager.getCommontypesResource());


    public PublishedDataResource() {
    }

    @Path("/{id}")
    public DirectoryDownloadResource getDirectoryDownloadResource(@PathParam("id") String id) throws IOException {
        File providerDataFile=null;
        // Raw cast of the listed settings; each element is then used as a ProviderSetting.
        List<ProviderSetting> providerSettings = (List<ProviderSetting>) (List) serverConfiguration.listProviderSettings();
        for (ProviderSetting providerSetting : providerSettings) {
            if (providerSetting.config == null) {
                continue;
            }
            providerDataFile = getDataFile(providerSetting.config);
            if (providerDataFile==null){
                continue;
            }
            try {
                File canonicalFile = providerDataFile.getCanonicalFile();
                String directoryId = buildDirectoryId(canonicalFile);
                if (StringUtils.equals(directoryId, id)) {
                    // The directory served is the parent of the data file as configured, while the
                    // id is built from its canonical form.
                    return new DirectoryDownloadResource(providerDataFile.getParentFile());
                }
            } catch (IOException e) {
                // A provider whose path cannot be resolved is logged at debug level and skipped.
                logger.debug(e.getMessage(), e);
            }
        }

        throw new HttpException(404, "unknown");
    }


    /**
     * Joins the names of the parent directory and each of its ancestors, each followed by an
     * underscore, then appends the hash code of the parent's absolute path. For
     * /data/maps/world.dat this gives maps_ and data_, and the root adds one more underscore for
     * its empty name, so the id is maps_data__ followed by that hash.
     */
    private String buildDirectoryId(File file) {
        File parentFile = file.getParentFile();
        int i = parentFile.getAbsolutePath().hashCode();

        StringBuilder id = new StringBuilder();
        while (parentFile != null) {
            id.append(parentFile.getName()).append('_');
            parentFile = parentFile.getParentFile();
        }

        id.append(i);
        return id.toString();
    }

    private boolean isProviderDirectory(File file) {
        List<ProviderSetting> providerSettings = (List<ProviderSetting>) (List) serverConfiguration.listProviderSettings();
        for (ProviderSetting providerSetting : providerSettings) {
            if (providerSetting.config == null) {
                continue;
            }
            File providerDataFile = getDataFile(providerSetting.config);
            if (providerDataFile==null){
               continue;
            }
            try {
                if (providerDataFile.getCanonicalFile().equals(file)) {
                    return true;
                }
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
            }
        }
        return false;
    }

    private File getProviderDataFile(String name) {
        File file;
        if (StringUtils.startsWith(name, PROVIDER_PREFIX)) {
            // A name such as PROVIDER-map1 looks up the provider setting map1. A name without the
            // prefix, an unknown provider or a null data path all give a 404.
            String providerName = StringUtils.substring(name, prefixLength);
            ProviderSetting providerSetting = serverConfiguration.getProviderSetting(providerName);
            if (providerSetting == null) {
                throw new HttpException(404, name + " does not exist");
            }
            file = getDataFile(providerSetting.config);
            if (file == null) {
                logger.debug("get data from setting {} returns null.", providerSetting);
                throw new HttpException(404, name + " does not exist");
            }
        } else {
            throw new HttpException(404, name + " does not exist");
        }
        return file;
    }

    private File getDataFile(Object config) {
        String dataPath = PublishedDataUtil.get(config);
        return dataPath == null ? null : new File(dataPath);
    }

    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }
}
