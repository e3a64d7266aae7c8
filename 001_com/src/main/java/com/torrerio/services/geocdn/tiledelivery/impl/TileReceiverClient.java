/*
 * HTTP client that pushes one delivery job's tiles to a remote node's tile receiving endpoint.
 * depoloyJob() posts a TileReceiveJobInfo describing the job. sendTiles() posts tile info as JSON,
 * and sendFile() uploads a file as multipart, both under the job's path below baseUrl. Each reply
 * is parsed as a MethodResult; error code 1000 triggers one redeploy and one retry, and other
 * failures throw RunTimeDeliveryException. buildUrl() rewrites every URL onto plain http with the
 * node's host and port, and dispose() closes the Jersey client.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.geocdn.tiledelivery.DeliveryJobInfo;
import com.torrerio.services.geocdn.tiledelivery.MethodResult;
import com.torrerio.services.geocdn.tiledelivery.NodeJobInfo;
import com.torrerio.services.geocdn.tiledelivery.RunTimeDeliveryException;
import com.torrerio.services.geocdn.tiledelivery.TileReceiveJobInfo;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.IPV6Tool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.json.JSONException;

public class TileReceiverClient implements Disposable {
    private Client client;
    private static final String URL_FORMAT = "http://%s:%s/%s";
    private String baseUrl = "";
    private FastJsonUtils jsonUtils = new FastJsonUtils();
    private final NodeJobInfo jobInfo;
    private final TileSourceInfo localStorageInfo;

    private MetaData metaData;

    public TileReceiverClient(DeliveryJobInfo parentJob, NodeJobInfo jobInfo, MetaData tileMetaData) {
        ProxyNodeInfo nodeInfo = jobInfo.nodeInfo;
        // A blank home stands for the default "iserver" context, as buildUrl expects.
        this.baseUrl = String.format("%s://%s/%s/services/cdnclient/tilereceivejobs",
                nodeInfo.protocol, nodeInfo.address, StringUtils.isBlank(nodeInfo.home) ? "iserver" : nodeInfo.home);
        this.jobInfo = jobInfo;
        this.localStorageInfo = parentJob.localStorageInfo;
        this.metaData = tileMetaData;
        // MultiPartFeature is needed for sendFile(). With redirects off, a redirect reply is read
        // as it stands instead of being followed.
        client = ClientBuilder.newBuilder().register(MultiPartFeature.class).build();
        client.property(ClientProperties.FOLLOW_REDIRECTS, false);

    }

    /**
     * @description 部署任务
     */
    public void depoloyJob() {
        TileReceiveJobInfo tileReceiveJobInfo = new TileReceiveJobInfo();
        tileReceiveJobInfo.jobId = this.jobInfo.id;
        tileReceiveJobInfo.metaData = this.metaData;
        tileReceiveJobInfo.serviceName = this.jobInfo.serviceName;
        tileReceiveJobInfo.tileSourceInfo = jobInfo.remoteStorageInfo;
        tileReceiveJobInfo.localSourceInfo = this.localStorageInfo;

        String jobJson = jsonUtils.toJson(tileReceiveJobInfo);
        // The reply must be MethodResult JSON; unparsable JSON surfaces as
        // RunTimeDeliveryException wrapping the JSONException.
        String deployResultStr = postJson(this.baseUrl + ".json", jobJson);
        try {
            MethodResult result = new FastJsonUtils().fromJson(deployResultStr, MethodResult.class);
            if (!result.succeed) {
                throw new RunTimeDeliveryException(result.errorMessage);
            }
        } catch (JSONException e) {
            throw new RunTimeDeliveryException(e);
        }
    }

    /**
     * @description 发送tile
     */
    public void sendTiles(TileInfo<?>[] tileInfos) {
        postTiles(tileInfos, true);
    }

    private void postTiles(TileInfo<?>[] tileInfos, boolean checkJobStatus) {
        // Posts to baseUrl/jobId/tiles.json with the tile info array serialized as JSON.
        String result = postJson(String.format("%s/%s/tiles.json", this.baseUrl, this.jobInfo.id), jsonUtils.toJson(tileInfos));
        try {
            MethodResult deployResult = new FastJsonUtils().fromJson(result, MethodResult.class);
            if (!deployResult.succeed) {
                // For code 1000 the job is redeployed and the post retried once with
                // checkJobStatus false, so a second 1000 throws instead of looping.
                if (checkJobStatus && deployResult.erroCode == 1000) {
                    depoloyJob();
                    postTiles(tileInfos, false);
                } else {
                    throw new RunTimeDeliveryException(deployResult.errorMessage);
                }
            }
        } catch (JSONException e) {
            throw new RunTimeDeliveryException(e);
        }

    }

    private String buildUrl(String url) {
        String targetHost = this.jobInfo.nodeInfo.address.substring(0, this.jobInfo.nodeInfo.address.lastIndexOf(':'));
        String port = this.jobInfo.nodeInfo.address.substring(this.jobInfo.nodeInfo.address.lastIndexOf(':') + 1, this.jobInfo.nodeInfo.address.length());
        // Keeps baseUrl from the first occurrence of the home segment onward, dropping protocol
        // and address so they can be replaced.
        String infoPath = url.substring(url.indexOf(StringUtils.isBlank(this.jobInfo.nodeInfo.home) ? "iserver" : this.jobInfo.nodeInfo.home));
        String realUrl = "";
        // IPv6 hosts are wrapped by IPV6Tool before going into URL_FORMAT. The result is always
        // http, whatever nodeInfo.protocol says.
        if (Tool.isIPV6(targetHost)) {
            targetHost = IPV6Tool.wrapRequestHost(targetHost);
        }
        realUrl = String.format(URL_FORMAT, targetHost, port, infoPath);
        return realUrl;
    }

    public void sendFile(File file, boolean checkJobStatus) {
        if (file == null) {
            return;
        }

        // try-with-resources closes the multipart body after the request.
        try (FormDataMultiPart multiPart = new FormDataMultiPart()) {
            String fileName = String.format("%s/%s/file.json", this.baseUrl, this.jobInfo.id);
            String currentUrl = buildUrl(fileName);
            // The URL is UTF-8 encoded before URI parsing; a URL that still fails to parse becomes
            // IllegalArgumentException.
            WebTarget target = client.target(new URI(Tool.encodeURLWithUTF8(currentUrl)));

            multiPart.bodyPart(new FileDataBodyPart("file", file));

            Response response = target.request().post(Entity.entity(multiPart, multiPart.getMediaType()));
            String result = response.readEntity(String.class);
            MethodResult deployResult = new FastJsonUtils().fromJson(result, MethodResult.class);
            if (!deployResult.succeed) {
                // Same rule as postTiles: code 1000 gives one redeploy and one retry without the
                // check, and any other failure throws.
                if (checkJobStatus && deployResult.erroCode == 1000) {
                    depoloyJob();
                    sendFile(file, false);
                } else {
                    throw new RunTimeDeliveryException(deployResult.errorMessage);
                }
            }
        } catch (JSONException e) {
            throw new RunTimeDeliveryException(e);
        } catch (IOException e) {
            throw new RunTimeDeliveryException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Package-private hook to swap the Jersey client; dispose() closes whichever client is set at
     * that time.
     */
    void setClient(Client client) {
        this.client = client;
    }

    private String postJson(String url, String jobJson) {
        String currentUrl = buildUrl(url);
        Response response = null;
        try {
            WebTarget target = client.target(new URI(Tool.encodeURLWithUTF8(currentUrl)));

            // An empty or null body sends a POST with no entity.
            Entity<String> entity = StringUtils.isEmpty(jobJson) ? null : Entity.entity(jobJson, MediaType.APPLICATION_JSON);
            response = target.request().header("Content-Type", MediaType.APPLICATION_JSON + "; charset=UTF-8").method("POST", entity);
            return response.readEntity(String.class);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // The response is closed only after its body has been read into a String.
            if (response != null) {
                response.close();
            }
        }
    }

    public static class FileEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        public String fileName;
        public byte[] data;
    }

    @Override
    public void dispose() {
        if (client != null) {
            client.close();
        }
    }
}
