/*
 * Message keys for cluster API log and error text, resolved through CAL10N from the
 * resource.clusterapi bundle in zh_CN with UTF-8.
 */
package com.torrerio.services.cluster.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Each constant name serves as a key in that bundle.
 */
@BaseName("resource.clusterapi")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum ClusterAPIResource {
    // [ListenerInfoRepository]
    LISTENERINFOREPOSITORYSAVEFAIL, LISTENERINFOREPOSITORYSAVECLOSESTREAMERROR, LISTENERINFOREPOSITORYREMOVEARGUMENTNAMENULL,
    // [Reporter]
    REPORTERREPORTFAILED, REPORTERREPORTMEMBERIDNULL, REPORTERREPORTMEMBERSERVICESNULL, REPORTERREPORTARGUMENTMEMBERNULL, REPORTERSENDREPORTFAIL, REPORTERTHREADERRORDURINGREPORT, REPORTERDESTROYFAIL,
}
