/*
 * Exposes the service list of one cluster member for GET and HEAD. The constructor finds the
 * member once, from the "memberId" attribute. getResourceContent returns that member's services,
 * and isResourceExist is true only when the member was found.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;

/**
 * <p>Title: 集群成员服务集合资源类</p>
 * <p>Description: 该资源表示指定的某个成员上的所有服务信息。</p>
 *
 */

public class ServicesResource extends ResourceBaseAdapter {

	private Member member;
	public ServicesResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> operations = new ArrayList<String>();
		operations.add("GET");
		operations.add("HEAD");
		this.setSupportedOperations(operations);
		loadMember();
	}

	@Override
	public List<MediaType> getSupportedMediaTypes() {
	    List<MediaType> lstMediaTypes = super.getSupportedMediaTypes();
        // HTML is removed from the offered media types; a null list is returned unchanged.
        if ( lstMediaTypes != null) {
            lstMediaTypes.remove(MediaType.TEXT_HTML);
        }
        return lstMediaTypes;
	}
    
    
    @Override
    public Object getResourceContent() {
        return member.services;
    }

    @Override
    public boolean isResourceExist() {
        return member != null;
    }
    
    private void loadMember() {
        String memberId = (String)this.getRequest().getAttributes().get("memberId");
        // Removes the part from the last dot onward: "node1.json" becomes "node1".
        if (memberId.indexOf('.') != -1) {
            memberId = memberId.substring(0, memberId.lastIndexOf('.'));
        }
        // Decoding happens after stripping, so an encoded dot survives: "a%2Eb.xml" becomes
        // "a%2Eb", then "a.b".
        String decodedMemberId = Reference.decode(memberId);
        // member is null when the cluster has no member with this id.
        member = ((Cluster)this.getRestContext().get("cluster")).getMember(decodedMemberId);
    }
}
