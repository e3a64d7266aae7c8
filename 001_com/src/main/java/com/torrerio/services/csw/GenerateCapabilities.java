/*
 * Builds CSW 2.0.2 GetCapabilities responses by loading an XML capabilities template, pointing
 * each operation's Get and Post endpoints at providerURL, and dropping the identification,
 * provider and operations sections the request did not name. execute first checks a 30-second
 * cache keyed on the last request, then rejects requests whose AcceptVersions lack 2.0.2, then
 * calls createCSWCapabilities202, which unmarshals the template and runs updateOperationsMetadata
 * before setSections. If the template has no OperationsMetadata, one is built from RequestType
 * through getOperation and getMethod. The cached response, the request that produced it and its
 * timestamp are instance state that every call shares.
 */
package com.torrerio.services.csw;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.Utils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.GetCapabilitiesType;
import net.opengis.ows.v_1_0_0.DCP;
import net.opengis.ows.v_1_0_0.DomainType;
import net.opengis.ows.v_1_0_0.HTTP;
import net.opengis.ows.v_1_0_0.Operation;
import net.opengis.ows.v_1_0_0.OperationsMetadata;
import net.opengis.ows.v_1_0_0.RequestMethodType;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GenerateCapabilities implements Serializable {

    /**
     * Query suffixes appended to providerURL to form each operation's href, so a providerURL
     * ending in /csw gives .../csw?REQUEST=GetRecords.
     */
    private static final String REQUEST_GETCAPABILITIES = "?REQUEST=GetCapabilities";
    private static final String REQUEST_DESCRIBERECORD = "?REQUEST=DescribeRecord";
    private static final String REQUEST_GETRECORDS = "?REQUEST=GetRecords";
    private static final String REQUEST_GETRECORDBYID = "?REQUEST=GetRecordById";
    private static final String REQUEST_GETDOMAIN = "?REQUEST=GetDomain";
    private static final String REQUEST_HARVEST = "?REQUEST=Harvest";
    private static final String REQUEST_TRANSACTION = "?REQUEST=Transaction";
    /**
     * Cache lifetime in milliseconds: 30 * 1000 = 30000, or 30 seconds.
     */
    private static final long CACHE_TIME = 30 * 1000;

    private static final long serialVersionUID = -6809695392090060382L;
    private LocLogger locLogger;
    private CapabilitiesType capabilitiesType;
    /**
     * Starting at -CACHE_TIME keeps the first call out of the cache, because currentTime minus a
     * negative 30000 is at least 30000, which is not below CACHE_TIME.
     */
    private long lastTime = -CACHE_TIME;
    /**
     * A later request must be equal to this one, by its equals, before capabilitiesType is reused.
     */
    private GetCapabilitiesType lastGetCapabilitiesType;

    /**
     * Read each time a response is built, so a change only shows once the cache has expired or a
     * different request arrives.
     */
    public String providerURL;
    private JAXBTools jaxbTools = new JAXBTools();

    public GenerateCapabilities(String providerURL) {
        this.providerURL = providerURL;
        // Log messages are localized for the JVM default locale as it stands when the object is
        // constructed.
        MessageConveyor mc = new MessageConveyor(Locale.getDefault());
        locLogger = new LocLoggerFactory(mc).getLocLogger(this.getClass());
    }

    public CapabilitiesType execute(GetCapabilitiesType getCapabilitiesType) throws OGCException {
        long currentTime = System.currentTimeMillis();
        // 请求时间间隔小于缓存有效期间，直接使用之前的结果
        if (currentTime - lastTime < CACHE_TIME && getCapabilitiesType.equals(lastGetCapabilitiesType)) {
            return capabilitiesType;
        }

        // 只支持2.0.2版本
        if (getCapabilitiesType.getAcceptVersions() != null && !getCapabilitiesType.getAcceptVersions().getVersion().contains("2.0.2")) {
            // Reached only when AcceptVersions is present and has no exact "2.0.2" entry; a
            // request without AcceptVersions is answered as 2.0.2.
            throw new OGCException(false, "", "VersionNegotiationFailed", "AcceptVersions");
        }

        capabilitiesType = createCSWCapabilities202(getCapabilitiesType);
        // Request and timestamp are stored only after the build step, so a request rejected by the
        // version check leaves the earlier cache in place.
        lastGetCapabilitiesType = getCapabilitiesType;
        lastTime = currentTime;
        return capabilitiesType;
    }

    /**
     * Unmarshals a fresh copy of the template on each cache miss, so the edits that
     * updateOperationsMetadata and setSections make never carry over between builds. Any exception
     * is logged and null is returned instead of being thrown.
     */
    protected CapabilitiesType createCSWCapabilities202(GetCapabilitiesType getCapabilitiesType) {
        try {
            InputStream in = Utils.getInputStream("/config/csw/cswGetCapabilities.xml");
            JAXBElement<CapabilitiesType> jaxbElement = (JAXBElement<CapabilitiesType>) jaxbTools.unMarshal(in, "csw");
            CapabilitiesType cswCapabilitiesType = jaxbElement.getValue();
            // Endpoints are rewritten before sections are pruned, so an OperationsMetadata built
            // here can still be removed by setSections if the request did not name it.
            updateOperationsMetadata(cswCapabilitiesType);
            setSections(cswCapabilitiesType, getCapabilitiesType);
            return cswCapabilitiesType;
        } catch (JAXBException e) {
            locLogger.error(e.getMessage(), e.getCause());
        } catch (Exception e) {
            locLogger.error(e.getMessage(), e.getCause());
        }

        return null;
    }

    /**
     * Section names are lowercased and de-duplicated before comparison, so matching ignores case.
     * Only ServiceIdentification, ServiceProvider and OperationsMetadata are cleared when missing
     * from the list, and any other part of the template is left alone.
     */
    private void setSections(CapabilitiesType cswCapabilitiesType, GetCapabilitiesType getCapabilitiesType) {
        List<String> sections = new ArrayList<>();
        if (getCapabilitiesType.getSections() != null) {
            for (int i = 0; i < getCapabilitiesType.getSections().getSection().size(); i++) {
                if (!sections.contains(getCapabilitiesType.getSections().getSection().get(i).toLowerCase())) {
                    sections.add(getCapabilitiesType.getSections().getSection().get(i).toLowerCase());
                }
            }
        }

        // With no Sections element or an empty one, the full document is returned. For example,
        // [ServiceProvider, serviceprovider] collapses to one entry and keeps only ServiceProvider
        // of the three.
        if (sections.isEmpty()) {
            return;
        }

        if (!sections.contains("serviceidentification")) {
            cswCapabilitiesType.setServiceIdentification(null);
        }
        if (!sections.contains("serviceprovider")) {
            cswCapabilitiesType.setServiceProvider(null);
        }

        if (!sections.contains("operationsmetadata")) {
            cswCapabilitiesType.setOperationsMetadata(null);
        }
    }

    /**
     * Builds an OWS DomainType whose allowed values are the varargs in order; both callers pass
     * PostEncoding with the single value XML.
     */
    private DomainType getConstraint(String getConstraint, String... defaultvalue) {
        DomainType constraint = new DomainType();
        constraint.setName(getConstraint);
        constraint.setValue(Arrays.asList(defaultvalue));
        return constraint;

    }

    /**
     * With a template OperationsMetadata, every Get and Post href of each operation is replaced by
     * providerURL plus the suffix for its name, matched ignoring case. Each Post entry's
     * constraints are replaced by PostEncoding=XML. Without one, the seven-operation set from
     * getOperationsMetadata is used instead.
     */
    private void updateOperationsMetadata(CapabilitiesType cswCapabilitiesType) {

        if (cswCapabilitiesType.getOperationsMetadata() != null) {
            int operationsize = cswCapabilitiesType.getOperationsMetadata().getOperation().size();
            Operation operation;
            DCP dcp;
            for (int i = 0; i < operationsize; i++) {
                operation = cswCapabilitiesType.getOperationsMetadata().getOperation().get(i);
                // Each template operation needs at least one DCP with an HTTP element, and only
                // the first DCP is rewritten.
                dcp = operation.getDCP().get(0);
                HTTP http = dcp.getHTTP();

                String operationtName = operation.getName();
                int sub = http.getGetOrPost().size();
                for (int j = 0; j < sub; j++) {
                    JAXBElement<RequestMethodType> jaxbElement = http.getGetOrPost().get(j);
                    String href = null;
                    // Names without a match here leave href null, and that
                    // null is still written to the element below.
                    if (operationtName.equalsIgnoreCase("GetCapabilities")) {
                        href = providerURL + REQUEST_GETCAPABILITIES;
                    } else if (operationtName.equalsIgnoreCase("DescribeRecord")) {
                        href = providerURL + REQUEST_DESCRIBERECORD;
                    } else if (operationtName.equalsIgnoreCase("GetRecords")) {
                        href = providerURL + REQUEST_GETRECORDS;
                    } else if (operationtName.equalsIgnoreCase("GetRecordById")) {
                        href = providerURL + REQUEST_GETRECORDBYID;
                    } else if (operationtName.equalsIgnoreCase("GetDomain")) {
                        href = providerURL + REQUEST_GETDOMAIN;
                    } else if (operationtName.equalsIgnoreCase("Harvest")) {
                        href = providerURL + REQUEST_HARVEST;
                    } else if (operationtName.equalsIgnoreCase("Transaction")) {
                        href = providerURL + REQUEST_TRANSACTION;
                    }
                    jaxbElement.getValue().setHref(href);
                    // The element's local name picks the method: Post in any case gets the
                    // constraint, while Get entries keep whatever constraints the template gave.
                    if (jaxbElement.getName().getLocalPart().equalsIgnoreCase("post")) {
                        DomainType getConstraintType = getConstraint("PostEncoding", "XML");
                        List getConstraintsType = new ArrayList<DomainType>();
                        getConstraintsType.add(getConstraintType);
                        jaxbElement.getValue().setConstraint(getConstraintsType);
                    }
                }

            }
        } else {
            cswCapabilitiesType.setOperationsMetadata(getOperationsMetadata());
        }
    }

    /**
     * Adds the operations in a fixed order, GetCapabilities through Transaction; GETSCHEMA, GETXML
     * and SEARCH are not listed.
     */
    protected OperationsMetadata getOperationsMetadata() {
        OperationsMetadata operationsMetadata = new OperationsMetadata();
        operationsMetadata.getOperation().add(getOperation(RequestType.GETCAPABILITIES));
        operationsMetadata.getOperation().add(getOperation(RequestType.DESCRIBERECORD));
        operationsMetadata.getOperation().add(getOperation(RequestType.GETRECORDS));
        operationsMetadata.getOperation().add(getOperation(RequestType.GETRECORDBYID));
        operationsMetadata.getOperation().add(getOperation(RequestType.GETDOMAIN));
        operationsMetadata.getOperation().add(getOperation(RequestType.HARVEST));
        operationsMetadata.getOperation().add(getOperation(RequestType.TRANSACTION));
        return operationsMetadata;
    }

    /**
     * GetCapabilities is offered by Get only; GetDomain, Harvest and Transaction by Post only; the
     * three record operations by both, Get first. Any other value gives an unnamed operation with
     * an empty HTTP element.
     */
    private Operation getOperation(RequestType requestType) {
        Operation operation = new Operation();
        DCP dcp = new DCP();
        HTTP http = new HTTP();
        String postMethod = "Post";
        String getMethod = "Get";
        switch (requestType) {
            case GETCAPABILITIES:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_GETCAPABILITIES, getMethod));
                operation.setName("GetCapabilities");
                break;
            case DESCRIBERECORD:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_DESCRIBERECORD, getMethod));
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_DESCRIBERECORD, postMethod));
                operation.setName("DescribeRecord");
                break;
            case GETRECORDS:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_GETRECORDS, getMethod));
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_GETRECORDS, postMethod));
                operation.setName("GetRecords");
                break;
            case GETRECORDBYID:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_GETRECORDBYID, getMethod));
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_GETRECORDBYID, postMethod));
                operation.setName("GetRecordById");
                break;
            case GETDOMAIN:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_GETDOMAIN, postMethod));
                operation.setName("GetDomain");
                break;
            case HARVEST:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_HARVEST, postMethod));
                operation.setName("Harvest");
                break;
            case TRANSACTION:
                http.getGetOrPost().add(getMethod(providerURL + REQUEST_TRANSACTION, postMethod));
                operation.setName("Transaction");
                break;
            default:
                break;

        }
        dcp.setHTTP(http);
        operation.getDCP().add(dcp);
        return operation;
    }

    /**
     * The JAXB element is named by methodName with no namespace, so it is literally Get or Post,
     * and its value is set only after the href and any constraint are in place. For example,
     * getMethod(url, "Post") yields a Post element carrying PostEncoding=XML.
     */
    public JAXBElement<RequestMethodType> getMethod(String href, String methodName) {
        JAXBElement<RequestMethodType> get = new JAXBElement(new QName(methodName), RequestMethodType.class, null);
        RequestMethodType getRequest = new RequestMethodType();
        getRequest.setHref(href);
        if (methodName.equalsIgnoreCase("post")) {

            DomainType getConstraintType = getConstraint("PostEncoding", "XML");
            List getConstraintsType = new ArrayList<DomainType>();
            getConstraintsType.add(getConstraintType);
            getRequest.setConstraint(getConstraintsType);
        }
        get.setValue(getRequest);
        return get;
    }
}
