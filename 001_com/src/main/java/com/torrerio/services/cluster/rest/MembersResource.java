/*
 * Serves the cluster's member collection. GET and HEAD list each member as a child entry, and POST
 * adds a member. The constructor sets the allowed verbs and reads the "cluster" object from the
 * REST context, which the later calls use. A POST body is parsed as a Member by
 * getRequestEntityObject. checkRequestEntityObjectValid rejects it with 400 Bad Request unless it
 * has an id and a token the monitor accepts. createChild then corrects the member's service
 * address using the client address and stores the member in the cluster.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * <p>
 * Title: 集群成员资源类
 * </p>
 * <p>
 * Description: 集群成员资源类。“GET”方法获取“members”子资源集合，“POST”方法创建一个新的“member”子资源。创建新的“member”子资源前检查“POST”的内容：
 * 内容必须是成员，成员ID不能为空，token必须在监控器中验证有效，否则不允许向集群添加成员。
 * </p>
 *
 */

public class MembersResource extends ResourceBaseAdapter {

    /**
     * Message bundle for the localized error texts, shared by all instances.
     */
    private static ResourceManager resourceMessages = new ResourceManager(
            "com.torrerio.services.cluster.rest");
    /**
     * Holds the cluster's member list; it is reassigned on each listing call.
     */
    private List<Member> members;
    private Cluster cluster;

    public MembersResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> operations = new ArrayList<String>();
        operations.add("GET");
        operations.add("POST");
        operations.add("HEAD");
        // HEAD is allowed together with GET and POST; no other verb is listed.
        setSupportedOperations(operations);
        // Runs after super(...) because it reads the REST context; it sets the cluster field that
        // createChild and getChildResourceInfos depend on.
        loadMembers();
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> lstMediaTypes = super.getSupportedMediaTypes();
        if (lstMediaTypes != null) {
            // HTML is removed so that this resource is not offered as text/html; a null list is
            // returned unchanged.
            lstMediaTypes.remove(MediaType.TEXT_HTML);
        }
        return lstMediaTypes;
    }

    @Override
    public final Object getRequestEntityObject() throws HttpException {
        return getRequestEntityObject(Member.class);
    }

    public final void checkRequestEntityObjectValid(Object entity) {
        if (!(entity instanceof Member)) {
            String msg = MembersResource.resourceMessages.getMessage(ClusterRESTResource.MembersResourceObjIsNotMember.name());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }
        Member member = (Member) entity;

        // The token is checked with the monitor before the id test, so a token check also happens
        // for a body that is then rejected for a null id.
        boolean isValidToken = MonitorFactory.getInstance().authenticateToken(member.token);

        if (member.id == null) {
            String msg = MembersResource.resourceMessages.getMessage(ClusterRESTResource.MembersResourceMemberIdNull.name());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }

        if (!isValidToken) {
            // Unlike the other errors, this message is built inline and repeats the token that was
            // sent.
            String msg = "Cluster sercurity token(" + member.token + ") is not valid";
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }
    }

    @Override
    public final Object getResourceContent() {
        return getChildResourceInfos();
    }


    /**
     * Constant true, whatever the request.
     */
    public final boolean isUpdate() {
        return true;
    }

    public PostResult createChild(Object entity) {
        PostResult result = new PostResult();
        if (entity instanceof Member) {
            Member member = (Member) entity;
            org.restlet.Request request = this.getRequest();
            //校正成员的服务地址后将成员添加到集群
            String address = null;
            // Client info may be absent, in which case the rectifier gets a null address.
            if (request.getClientInfo() != null) {
                address = request.getClientInfo().getAddress();
            }

            MemberServiceAddressRectifier.rectify(member, address);

            // Adds the member to the shared cluster after its address has been corrected.
            cluster.setMember(member);
            String remainingURL = getRemainingURL();

            // The child URL is the remaining URL, then "/", then the id: with a remaining URL of
            // "/members" and id "n1" it becomes "/members/n1".
            result.childUrl = remainingURL + "/" + member.id;

            result.childContent = entity;
        }

        // A non-Member entity gives back a result with no fields set.
        return result;
    }

    private void loadMembers() {
        cluster = (Cluster) getRestContext().get("cluster");
        members = cluster.getMembers();

    }

    public List<ChildResourceInfo> getChildResourceInfos() {
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        // Reads the members again on each call, so a listing includes members added after
        // construction.
        members = cluster.getMembers();
        // A null member list gives an empty listing, not an error.
        if (members == null) {
            return childResourceInfos;
        }

        for (Member it : members) {
            // Null entries and members without an id are skipped, because the id forms both the
            // name and the path.
            if (it == null || it.id == null) {
                continue;
            }
            //得到该成员资源并将其添加到成员子集合
            ChildResourceInfo info = new ChildResourceInfo();
            info.name = it.id;
            String remainingURL = this.getRemainingURL();
            info.path = remainingURL + "/" + it.id;
            // Every child uses the "member" resource config, and its media types are filled in
            // only if that config is found.
            info.resourceConfigID = "member";
            info.resourceType = ResourceType.StaticResource;

            ResourceConfig config = this.getRestContext().getResourceManager().getAllResourceConfigs().findResourceConfigByID(
                info.resourceConfigID);

            if (config != null) {
                info.supportedMediaTypes = getSupportedMediaTypes(config);
            }

            childResourceInfos.add(info);

        }
        return childResourceInfos;
    }
}
