/*
 * Serves one cluster member over REST. The constructor resolves the member from the memberId path
 * attribute and from the cluster kept in the REST context. GET returns that member, PUT merges a
 * reported member and registers it with MonitorFactory, and DELETE removes the member or takes it
 * offline. PUT needs a valid cluster token or a local caller; DELETE also accepts the member's own
 * address. On PUT, MemberServiceAddressRectifier corrects the reported addresses before the member
 * is registered.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 集群中 Member REST 接口的资源对象。
 */
public class MemberResource extends ResourceBaseAdapter {
	/**
	 * Stored member for the requested id, or null when the cluster has none; loadMember sets it
	 * again each time it runs.
	 */
	private Member member;
	/**
	 * Cluster taken from the REST context by loadMember, which the constructor runs before
	 * doDelete can use it.
	 */
	private Cluster cluster;

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.cluster.rest");

	/**
	 * 构造 Member 资源。
	 * 
	 * @param context
	 *            REST接口运行时参数。
	 * @param request
	 *            与资源相关的请求信息。
	 * @param response
	 *            与资源相关的响应信息。
	 */
	public MemberResource(Context context, Request request, Response response) {
		super(context, request, response);
		// POST is not among the advertised methods.
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("PUT");
		supportedOperations.add("HEAD");
		supportedOperations.add("DELETE");
		setSupportedOperations(supportedOperations);

		// Loading here sets member and cluster before any handler runs.
		loadMember();
	}

	@Override
	public List<MediaType> getSupportedMediaTypes() {
		List<MediaType> mediaTypes = super.getSupportedMediaTypes();
		if (mediaTypes != null) {
			// HTML is dropped from whatever list the base class returns; a null list is passed
			// through as it is.
			mediaTypes.remove(MediaType.TEXT_HTML);
		}
		return mediaTypes;
	}

	@Override
	public final Object getRequestEntityObject() throws HttpException {
		return getRequestEntityObject(Member.class);
	}

	/**
	 * 获取Member对象。
	 * 
	 * @return Member对象。
	 */
	@Override
	public final Object getResourceContent() {
		// Reloading on each read makes GET reflect the cluster at that moment rather than at
		// construction.
		loadMember();
		return member;
	}

	public final boolean isUpdate() {
		return true;
	}

	public final void update(Object resourceContent) throws HttpException {
		Member newMember = (Member) resourceContent;
		Request request = this.getRequest();
		// Null when the request carries no client info; when known, it overrides the member's ip
		// during rectification.
		String remoteAddr = request.getClientInfo() == null ? null : request
				.getClientInfo().getAddress();

		// 1.if the token is valid
		boolean authorized = MonitorFactory.getInstance().authenticateToken(newMember.token)
				|| isLocalAddress();
		if (!authorized) {
			String msg = "Cluster sercurity token(" + newMember.token
					+ ") is not valid";
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
		}

		// 2.check the member info
		MemberServiceAddressRectifier.rectify(newMember, remoteAddr);

		// 3.update the server list
		if (null == member) {
			// With no stored member the incoming one becomes the base, so the merges below compare
			// it with itself.
			member = newMember;
		}
		// Only a positive rank overwrites the stored one; zero or negative keeps it.
		if (newMember.rank > 0) {
			member.rank = newMember.rank;
		}

		// A report without services gets a copy of the stored services array, so registering it
		// does not drop them.
		if (newMember.services == null && member.services != null) {
			newMember.services = new ServiceInfo[member.services.length];
			System.arraycopy(member.services, 0, newMember.services, 0,
					member.services.length);
		}

		// 4.update the member info in MonitorFactory
		String menberRefUrl = request.getResourceRef().toString();
		String clusterRefUrl = menberRefUrl.substring(0,
				menberRefUrl.lastIndexOf("/members"));
		
		// 5.update the reportling address for REST client.
		newMember.reportingAddress = request.getRootRef().toString();
		// newMember is what gets registered, carrying the rectified addresses, the request root as
		// reporting address and any copied services; the stored member only got the rank change.
		MonitorFactory.getInstance().update(newMember, clusterRefUrl);
	}

	private boolean isLocalAddress() {
		Request request = this.getRequest();
		String address = request.getClientInfo() == null ? null : request
				.getClientInfo().getAddress();
		if (address == null) {
			return false;
		}
		// Local means the loopback literal, the name localhost, or this host's IP from Tool.
		return address.equals("127.0.0.1") || address.equals("localhost")
				|| address.equals(Tool.getLocalHostIP());

	}

	private boolean isMemberAddress() {
		Request request = this.getRequest();
		String address = request.getClientInfo() == null ? null : request
				.getClientInfo().getAddress();
		// True only when a member was loaded and the caller's address equals its recorded ip.
		return address != null && this.member != null
				&& address.equals(this.member.ip);
	}

	public final void doDelete() throws HttpException {
		String token = getURLParameter().get("token");
		// The member itself (Reporter.stop sends no token) may also remove itself.
		boolean authorized = MonitorFactory.getInstance().authenticateToken(token)
				|| isLocalAddress() || isMemberAddress();
		if (!authorized) {
			String msg = "Cluster sercurity token(" + token
					+ ") is not valid";
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
		}

		// Deleting an unknown member does nothing, but only once authorization has passed.
		if (this.member == null) {
			return;
		}

		String isReporterRemoved = getURLParameter().get(
				"reporterRemoved");

		// reporterRemoved=true, in any case, removes the member; any other value or none only
		// marks it offline.
		if ("true".equalsIgnoreCase(isReporterRemoved)) {
			cluster.removeMember(member.id);
		} else {
			cluster.offlineMember(member.id);
		}
	}

	public final void checkRequestEntityObjectValid(Object reqEntityObject) {
		Member newMember = (Member) reqEntityObject;
		// A PUT body without an id is refused with 400 and a localized message.
		if (newMember.id == null) {
			String message = resourceManager
					.getMessage(ClusterRESTResource.MemberResourceNewMemberIdNull
							.name());
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
	}

	/**
	 * 加载服务器信息。
	 */
	private void loadMember() {
		Request request = getRequest();
		String temp = (String) request.getAttributes().get("memberId");
		// A trailing extension is cut at the last dot, e.g. n1.json gives n1 and a.b.xml gives
		// a.b.
		if (temp.indexOf('.') != -1) {
			temp = temp.substring(0, temp.lastIndexOf('.'));
		}
		// Decoding comes after the cut, so an encoded dot such as %2E is not taken as an
		// extension.
		String memberId = Reference.decode(temp);
		RestContext context = this.getRestContext();
		this.cluster = (Cluster) context.get(Constants.cluserKey);
		member = this.cluster.getMember(memberId);
	}
}
