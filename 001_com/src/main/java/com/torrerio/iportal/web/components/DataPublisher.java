/*
 * Drives services built from data: publish, republish, unpublish, delete, update and
 * coordinate-type changes all take a DataServiceParameter. getDataServicesStatus reports a
 * PublisherStatus. Collaborators arrive through the two setters.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherStatus;

public interface DataPublisher {
	public void publish(DataServiceParameter dataServicePram);

	public void rePublish(DataServiceParameter dataServicePram);

	public void unPublish(DataServiceParameter dataServicePram);

	public void deleteService(DataServiceParameter dataServicePram, boolean isDelete);

	public void updateService(DataServiceParameter dataServicePram);

	public void modifyCoordType(DataServiceParameter dataServicePram, boolean begin);

	public PublisherStatus getDataServicesStatus(DataServiceParameter dataServicePram);

	public void setDataItemComponent(DataItemComponent dataItemComponent);

	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent);

}
