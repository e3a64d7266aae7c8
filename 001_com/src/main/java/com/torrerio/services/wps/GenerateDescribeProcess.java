/*
 * Answers DescribeProcess requests from a bundled XML file of process descriptions, which is read
 * fresh on every call. The descriptions are first trimmed to the process family of the analyst
 * configured on the shared GenerateCapabilities, using its name lists, so they agree with the
 * advertised offerings. Requested identifiers are then matched against what remains.
 */
package com.torrerio.services.wps;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import net.opengis.wps.v_1_0_0.DescribeProcess;
import net.opengis.wps.v_1_0_0.ProcessDescriptionType;
import net.opengis.wps.v_1_0_0.ProcessDescriptions;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GenerateDescribeProcess implements Serializable {
    private static final long serialVersionUID = 94517487138447163L;

    /**
     * Shared instance whose analyst fields, together with the static name lists, decide which
     * descriptions survive filtering.
     */
    public GenerateCapabilities generateCapabilities;
    LocLogger logger;

    private JAXBTools jaxbTools = new JAXBTools();

    public GenerateDescribeProcess(GenerateCapabilities generateCapabilities) {
        this.generateCapabilities = generateCapabilities;
        MessageConveyor mc = new MessageConveyor(Locale.getDefault());
        logger = new LocLoggerFactory(mc).getLocLogger(this.getClass());
    }

    public ProcessDescriptions execute(DescribeProcess describeProcess) throws OGCException {

        ProcessDescriptions processDescriptions = new ProcessDescriptions();
        // try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream is = Utils.getInputStream("/config/wps/wpsDescribeProcess.xml")) {

            ProcessDescriptions configPD = (ProcessDescriptions) jaxbTools.unMarshal(is, "wps");
            filterProcessDescription(configPD);
            // A null request or an empty identifier list returns every description left after
            // filtering. Identifiers match case-insensitively; one that matches nothing is
            // skipped, and one requested twice adds its description twice.
            if (describeProcess != null && describeProcess.getIdentifier().size() > 0) {
                for (int i = 0; i < describeProcess.getIdentifier().size(); i++) {
                    for (int j = 0; j < configPD.getProcessDescription().size(); j++) {
                        if (configPD.getProcessDescription().get(j).getIdentifier().getValue().equalsIgnoreCase(describeProcess.getIdentifier().get(i).getValue())) {
                            ProcessDescriptionType dp = configPD.getProcessDescription().get(j);
                            processDescriptions.getProcessDescription().add(dp);
                        }
                    }
                }
            } else {
                processDescriptions = configPD;
            }
        } catch (JAXBException e) {
            logger.error(e.getMessage(), e.getCause());
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return processDescriptions;
    }

    /**
     * Uses the same selection as filterProcessOfferings: the first non-null analyst, in the order
     * spatial, traffic transfer, transportation, picks the allowed list, and with none set nothing
     * is removed.
     */
    private void filterProcessDescription(ProcessDescriptions configPD) {
        if (configPD.isSetProcessDescription()) {
            if (generateCapabilities.spatialAnalyst != null) {
                for (int i = 0; i < configPD.getProcessDescription().size(); i++) {
                    if (!GenerateCapabilities.spatialProcessNames.contains(
                            configPD.getProcessDescription().get(i).getIdentifier().getValue().toLowerCase())) {
                        // Stepping i back after a removal revisits the index that now holds the
                        // next description.
                        configPD.getProcessDescription().remove(i);
                        i--;
                    }
                }
            } else if (generateCapabilities.trafficTransferAnalyst != null) {
                for (int i = 0; i < configPD.getProcessDescription().size(); i++) {
                    if (!GenerateCapabilities.trafficProcessNames.contains(
                            configPD.getProcessDescription().get(i).getIdentifier().getValue().toLowerCase())) {
                        configPD.getProcessDescription().remove(i);
                        i--;
                    }
                }
            } else if (generateCapabilities.transportationAnalyst != null) {
                for (int i = 0; i < configPD.getProcessDescription().size(); i++) {
                    if (!GenerateCapabilities.transportationProcessNames.contains(
                            configPD.getProcessDescription().get(i).getIdentifier().getValue().toLowerCase())) {
                        configPD.getProcessDescription().remove(i);
                        i--;
                    }
                }
            }
        }
    }
}
