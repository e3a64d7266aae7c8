/*
 * Declares how one service-and-worker entry is chosen from a list.
 */
package com.torrerio.server.common;

import java.util.List;

public interface HttpServicePicker {
    HttpServiceWithWorkerId pickHttpservice(List<HttpServiceWithWorkerId> httpServiceWithWorkerIds);
}
