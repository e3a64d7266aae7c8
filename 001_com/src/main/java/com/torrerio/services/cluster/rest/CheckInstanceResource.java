/*
 * Registers a forwarded request with the cluster monitor as a check item, and exposes the
 * cluster's members as child resources. The constructor reads the cluster from the REST context.
 * It then parses the resource URL's query, removes the _cluster_* and _key parameters and restores
 * the original extension. Finally it passes the rebuilt request, instance names, request type,
 * optional local service address and key to MonitorFactory's monitor. POST with a Member body
 * stores the member; listing builds one child entry per member id.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.RequestType;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.IterableUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ClientInfo;
import org.restlet.data.MediaType;

public class CheckInstanceResource extends ResourceBaseAdapter
{
    /**
     * Snapshot of the cluster's members; getChildResourceInfos reloads it on each call.
     */
    private List<Member> members;
    private Cluster cluster;

    public CheckInstanceResource(Context context, Request request, Response response)
    {
        super(context, request, response);
        List<String> list = new ArrayList<String>();
        list.add("GET");
        list.add("POST");
        list.add("HEAD");
        list.add("PUT");
        this.setSupportedOperations(list);

        // initCluster dereferences the context's cluster, so a missing cluster stops construction
        // before any check item is added.
        initCluster();
        addCheckItemFromRequest(request);
    }

    // 从请求中解析检测项并添加到集群监控中
    private void addCheckItemFromRequest(Request request)
    {
        Request clonedRequest = new Request(request);
        String rootUrl = clonedRequest.getRootRef().toString();
        String resourceUrl = clonedRequest.getResourceRef().toString().substring(rootUrl.length());
        Map<String, String> params = parseQueryParams(resourceUrl);
        // The postfix set by the map resolver, e.g. png, turns the first ".json" back into ".png".
        String entity = params.remove("_cluster_request_postfix");
        String path = StringUtils.replaceOnce(resourceUrl, ".json", "." + entity);

        String instanceNames = params.remove("_cluster_instance_names");
        String key = params.remove("_key");
        // UTF-8 is a charset every Java platform supports, so the catch is not reached.
        try
        {
            instanceNames = URLDecoder.decode(instanceNames, "utf-8");
            key = URLDecoder.decode(key, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // ignored
        }
        // Comma-separated names, e.g. "a,b" gives [a, b]; StringUtils.split drops empty pieces.
        String[] names = StringUtils.split(instanceNames, ',');
        RequestType requestType = RequestType.valueOf(params.remove("_cluster_request_type"));

        ServiceInfo localServiceInfo = null;

        String localPort = params.remove("_cluster_local_port");
        String localUri = params.remove("_cluster_local_uri");
        if (!StringUtils.isEmpty(localPort) && !StringUtils.isEmpty(localUri))
        {
            ClientInfo clientInfo = clonedRequest.getClientInfo();
            if (clientInfo != null)
            {
                try
                {
                    localPort = URLDecoder.decode(localPort, "utf-8");
                    localUri = URLDecoder.decode(localUri, "utf-8");
                    if (!localUri.startsWith("/"))
                    {
                        localUri = "/" + localUri;
                    }

                    localServiceInfo = new ServiceInfo();
                    String instanceAddress = clientInfo.getAddress();
                    localServiceInfo.address = "http://" + instanceAddress + ":" + localPort + localUri;
                }
                catch (UnsupportedEncodingException e)
                {
                    // ignored
                }
            }
        }


        // The remaining parameters replace the original query in HashMap order. A path without '?'
        // had no parsed parameters, so nothing is appended there.
        String query = buildQueryString(params);
        int index = path.indexOf('?');
        if (index != -1)
        {
            path = path.substring(0, index) + query;
        }
        clonedRequest.setResourceRef(path);
        MonitorFactory.getInstance()
                .addCheckItem(clonedRequest, requestType, names, localServiceInfo, key);
    }

    /**
     * Builds "?k1=v1&k2=v2" from the map, or "" when it is empty, removing the trailing '&'; keys
     * and values are written without encoding.
     */
    private String buildQueryString(Map<String, String> params)
    {
        final StringBuilder builder = new StringBuilder();
        IterableUtil.Visitor<Map.Entry<String, String>> visitor = new IterableUtil.Visitor<Map.Entry<String, String>>() {
            @Override
            public boolean visit(Map.Entry<String, String> item)
            {
                builder.append(item.getKey()).append('=').append(item.getValue()).append('&');
                return false;
            }
        };
        IterableUtil.iterate(params.entrySet(), visitor);
        int len = builder.length();
        if (len != 0)
        {
            builder.deleteCharAt(len - 1);
        }
        return len == 0 ? "" : '?' + builder.toString();
    }

    private Map<String, String> parseQueryParams(String resourceUrl)
    {
        Map<String, String> result = new HashMap<String, String>();
        int index = resourceUrl.indexOf('?');
        if (index == -1 || index >= resourceUrl.length())
        {
            return result;
        }

        String queryString = resourceUrl.substring(index + 1);
        // Example: a=1&b&c= gives a→1, b→"", c→"". A repeated name keeps its last value, and
        // values stay URL-encoded.
        String[] params = StringUtils.split(queryString, '&');
        for (String param : params)
        {
            int pos = param.indexOf('=');
            if (pos == -1)
            {
                // 没有值的参数
                result.put(param, "");
                continue;
            }
            String name = param.substring(0, pos);
            String value = pos < param.length() ? param.substring(pos + 1) : "";
            result.put(name, value);
        }
        return result;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes()
    {
        // Only JSON is offered, replacing the parent's list entirely.
        return Arrays.asList(new MediaType[] { MediaType.APPLICATION_JSON });
    }

    public final void checkRequestEntityObjectValid(Object request)
    {
      // any entity is accepted
    }

    public boolean isAddContent()
    {
        return true;
    }

    @Override
    public final Object getResourceContent()
    {
        // Every read returns a freshly constructed MethodResult rather than cluster data.
        return new MethodResult();
    }

    public final boolean isUpdate()
    {
        return true;
    }

    /**
     * A non-Member body gives a PostResult with no child set. For a Member, addresses are adjusted
     * against the client address (null without client info), then the member is stored, and
     * childUrl becomes the remaining URL plus "/" and the id.
     */
    public PostResult createChild(Object newChildObj)
    {
        PostResult postResult = new PostResult();
        if (newChildObj instanceof Member)
        {
            Member member = (Member) newChildObj;
            Request request = getRequest();
            MemberServiceAddressRectifier.rectify(member, request.getClientInfo() != null ? request.getClientInfo()
                    .getAddress() : null);
            this.cluster.setMember(member);
            postResult.childUrl = getRemainingURL() + "/" + member.id;
            postResult.childContent = newChildObj;
        }
        return postResult;
    }

    private void initCluster()
    {
        this.cluster = (Cluster) this.getRestContext().get("cluster");
        this.members = cluster.getMembers();
    }

    public List<ChildResourceInfo> getChildResourceInfos()
    {
        List<ChildResourceInfo> childResouceInfoList = new ArrayList<ChildResourceInfo>();
        // The list is reloaded on each call instead of using the constructor's snapshot; a null
        // list yields an empty result.
        this.members = cluster.getMembers();
        // 检查成员列表是否为空
        if (this.members == null)
        {
            return childResouceInfoList;
        }
        for (Member member : members)
        {
            // Members without an id are skipped, since the id serves as both name and path suffix.
            if (member != null && member.id != null)
            {
                // 构建childResourceInfo
                ChildResourceInfo childResourceInfo = new ChildResourceInfo();
                childResourceInfo.name = member.id;
                childResourceInfo.path = getRemainingURL() + "/" + member.id;
                childResourceInfo.resourceConfigID = "member";
                childResourceInfo.resourceType = ResourceType.StaticResource;
                // Media types are filled only when a resource config with ID "member" exists;
                // otherwise the entry is listed without them.
                ResourceConfig resourceConfig = this.getRestContext().getResourceManager().getAllResourceConfigs()
                        .findResourceConfigByID(childResourceInfo.resourceConfigID);
                if (resourceConfig != null)
                {
                    childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(resourceConfig);
                }
                childResouceInfoList.add(childResourceInfo);
            }
        }
        return childResouceInfoList;

    }
}
