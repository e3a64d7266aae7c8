/*
 * Marks services invalid by name, using ControversialInfo records. collectResults picks one result
 * set from each matching record. markInvalid then clears isValid on new ServiceInfo objects built
 * from the input, wherever their name appears in that set.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClusterClientUtils {

    /**
     * Note that externalId comes before clientId here, unlike in ClusterClient.filterServiceInfos.
     * Only services that are still valid are checked.
     */
    public List<ServiceInfo> filterServiceInfos(List<ServiceInfo> serviceInfos,
                                                        List<ControversialInfo> controversialInfos, String externalId, String clientId) {

        List<ServiceInfo> tmpServiceInfos = new ArrayList<ServiceInfo>();

        List<ServiceInfo> results = collectResults(controversialInfos, clientId, externalId);

        // When nothing is collected there are no names to mark, so the caller's own list comes
        // back rather than a new one.
        if (results.size() > 0) {
            for (ServiceInfo si : serviceInfos) {
                ServiceInfo tmpServiceInfo = new ServiceInfo(si);
                if (tmpServiceInfo.isValid) {
                    markInvalid(tmpServiceInfo, results);
                }
                tmpServiceInfos.add(tmpServiceInfo);
            }

            return tmpServiceInfos;
        } else {
            return serviceInfos;
        }
    }

    private void markInvalid(ServiceInfo tmpServiceInfo, List<ServiceInfo> results) {
        for (ServiceInfo si : results) {
            // StringUtils.equals is null-safe, so two null names count as a match.
            if (StringUtils.equals(si.name, tmpServiceInfo.name)) {
                tmpServiceInfo.isValid = false;
                break;
            }
        }
    }

    private List<ServiceInfo> collectResults(List<ControversialInfo> controversialInfos, String clientId,
                                                     String externalId) {
        List<ServiceInfo> results = new ArrayList<ServiceInfo>();
        if (controversialInfos != null) {
            for (ControversialInfo ci : controversialInfos) {
                // With a clientId, only the record with that id is used and the loop stops after
                // it. With a null clientId, every record contributes.
                if ((clientId != null) && !ci.id.equals(clientId)) {
                    continue;
                }

                ServiceInfo[] services1 = ci.firstResults;
                ServiceInfo[] services2 = ci.secondResults;

                // Example: with externalId "ext", secondResults [B-ext] and firstResults [A],
                // B-ext contains "ext", so A is collected. Otherwise the second set is collected.
                if (containsServiceName(externalId, services2)) {
                    results.addAll(Arrays.asList(services1));
                } else {
                    results.addAll(Arrays.asList(services2));
                }

                if (clientId != null) {
                    break;
                }
            }
        }

        return results;
    }

    private boolean containsServiceName(String serviceName, ServiceInfo[] infos) {
        
        // A null or empty name never matches, which makes collectResults take the second set.
        // Matching is by substring, and null entries or names are skipped.
        if (StringUtils.isNotEmpty(serviceName)) {
            for (ServiceInfo info : infos) {
                if (info != null
                        && StringUtils.isNotEmpty(info.name)
                        && info.name.contains(serviceName)) {
                    return true;
                }
            }
        }

        return false;
    }

}
