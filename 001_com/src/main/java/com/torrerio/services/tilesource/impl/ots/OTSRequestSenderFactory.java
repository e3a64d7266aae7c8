/*
 * Builds a configured OTS request sender, choosing the implementation from the request class and
 * then chaining in the retry count, client, requests and a result container. A null or empty
 * request list yields a sender whose sendRequests does nothing, so callers can send without
 * checking the list first.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.BatchGetRowRequest;
import com.aliyun.openservices.ots.model.BatchWriteRowRequest;

import java.util.List;

public class OTSRequestSenderFactory {

    public static <T, V, I> OTSRequestSender<T, V, I> createSender(List<T> request, Class<T> requestClass, OTSClient client,
            int retryCount) {
        // Passes a null container, so the overload below creates a fresh one.
        return createSender(null, request, requestClass, client, retryCount);
    }

    public static <T, V, I> OTSRequestSender<T, V, I> createSender(OTSRequestResultContianer<T, V, I> resultContainer,
            List<T> request, Class<T> requestClass, OTSClient client,
            int retryCount) {
        if (resultContainer == null) {
            resultContainer = new OTSRequestResultContianer<>();
        }
        OTSRequestSender sender = null;
        // Tested before the class checks, so an empty list gets the no-op sender whatever
        // requestClass is.
        if (request == null || request.size() == 0) {
            sender = createEmptySender();
        } else if (requestClass.isAssignableFrom(BatchWriteRowRequest.class)) {

            // isAssignableFrom holds when requestClass is BatchWriteRowRequest or one of its
            // supertypes; the write test runs first, so a supertype of both request classes
            // selects the write sender.
            sender = new BatchWriteRowRequestSender();
        } else if (requestClass.isAssignableFrom(BatchGetRowRequest.class)) {
            sender = new BatchGetRowRequestSender();
        }
        // Any other request class gets no sender, and null is returned.
        if (sender == null) {
            return null;
        }
        return sender.setRetryCount(retryCount).setOTSClient(client)
                .setRequest(request).setResultContainer(resultContainer);
    }

    @SuppressWarnings("TypeParameterHidesVisibleType")
    private static <T, V, I> OTSRequestSender<T, V, I> createEmptySender() {
        return new AbstractOTSRequestSender<T, V, I>() {
            @Override
            public OTSRequestSender<T, V, I> sendRequests() {
                return this;
            }
        };
    }
}
