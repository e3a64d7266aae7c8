/*
 * Callback interface that reports the outcome of publishing, unpublishing, deleting and updating a
 * data service, each with the DataServiceParameter involved. A PublisherResult comes with publish
 * success and failure, unpublish success and update success; the other callbacks get only the
 * parameter.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherResult;

public interface DataPublisherListener {
    public void onDataPublishCompleted(DataServiceParameter result, PublisherResult publisherResult);

    public void onDataPublishFailed(DataServiceParameter result, PublisherResult publisherResult);

    public void onUnpublishCompleted(DataServiceParameter result, PublisherResult publisherResult);

    public void onUnpublishFail(DataServiceParameter result);

    public void deleteDataServiceFail(DataServiceParameter result);

    public void deleteServiceCompleted(DataServiceParameter result);

    public void updateServiceCompleted(DataServiceParameter ds, PublisherResult publisherResult);

    public void updateServicefail(DataServiceParameter ds);
}
