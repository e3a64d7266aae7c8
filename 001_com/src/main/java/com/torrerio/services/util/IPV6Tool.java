package com.torrerio.services.util;

import org.restlet.data.Reference;
import org.restlet.Request;

/**
 * IPv6 hosts in requests and URLs: a request's host decoded (a zone id such as "%25eth0" comes
 * percent-encoded), a host put in brackets for a URL.
 */
public class IPV6Tool {

    private IPV6Tool() {
    }

    /** Decodes the host of the request's host, resource and root references. */
    public static void decodeRequestHost(Request request) {
        // All three references are decoded, so later code sees the same host whichever reference
        // it reads.
        decodeHost(request.getHostRef());
        decodeHost(request.getResourceRef());
        decodeHost(request.getRootRef());
    }

    /** An IPv6 host in the brackets that the host:port form of a URL takes. */
    public static String wrapRequestHost(String host) {
        // Takes a bare host. A host already in brackets gets a second pair.
        return "[" + host + "]";
    }

    private static void decodeHost(Reference reference) {
        // References the request does not carry, or that have no host, are left alone.
        if (reference != null && reference.getHostDomain() != null) {
            reference.setHostDomain(Reference.decode(reference.getHostDomain()));
        }
    }
}
