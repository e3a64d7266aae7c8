/*
 * Harvests one remote source named in a CSW Harvest request and stores it as a local metadata
 * record. The source URL is matched against service-type tokens. OGC services (WMS, WFS, WCS,
 * WMTS) are sent a GetCapabilities request, and the reply is flattened into a map of fixed string
 * keys such as title, boundingBox and email. An ".xml" source is fetched and unmarshalled as a
 * finished record. The map is poured into an ISO 19139 or SMMD template chosen from the request's
 * resource type. The record is inserted through MetadataSQL, and its identifier, title, type and
 * bounding box are echoed back in a transaction response.
 */
package com.torrerio.services.csw;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.metadata.iso19139.CIAddress;
import com.torrerio.services.metadata.iso19139.CIContact;
import com.torrerio.services.metadata.iso19139.CIResponsibleParty;
import com.torrerio.services.metadata.iso19139.CITelephone;
import com.torrerio.services.metadata.iso19139.DescriptiveKeywords;
import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;
import com.torrerio.services.metadata.iso19139.MDDataIdentification;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.iso19139.OnLine;
import com.torrerio.services.metadata.smmd2007.CntAddress;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.metadata.smmd2007.RpCntInfo;
import com.torrerio.services.util.XMLReader;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.CSWTool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.utils.OGCDucumentUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GenerateHarvest {
	public GenerateCapabilities generateCapabilities;
	/**
	 * Tokens are tried in array order and the first one found anywhere in the source URL becomes
	 * the service type. Upper- and lower-case spellings are listed separately because
	 * String.contains is case-sensitive. A URL spelled with "Wms" matches nothing, so no service
	 * type is found and the harvest ends in the "Unable to harvest" error.
	 */
	private String[] serviceTypeTokens = { "WMS", "wms", "WFS", "wfs", "WCS", "wcs", "WMTS", "wmts", ".XML", ".xml" };
	private static final String SMMD_NAMESPACE = "http://data.sbsm.gov.cn/smmd/2007";
	private static final String ISO_NAMESPACE = "http://www.isotc211.org/2005/gmd";
	private static final String WMS = "WMS";
	private static final String WFS = "WFS";
	private static final String WMTS = "WMTS";
	private static final String WCS = "WCS";
	private static final String XML_SUFFIX = ".XML";
	/**
	 * These key names are the same strings the parse methods write as literals and the two build
	 * methods read back. The build methods compare keys case-insensitively, so a new key must be
	 * added on both sides.
	 */
	private static final String ONLINE_RESOURCE_KEY = "onlineResource";
	private static final String TITLE_KEY = "title";
	private static final String BOUNDING_BOX_KEY = "boundingBox";
	private static final String ABSTRACT_KEY = "abstract";
	private static final String KEYWORDS_KEY = "keywords";
	private static final String ORGANIZATION_KEY = "organization";
	private static final String ADDRESS_KEY = "address";
	private static final String CITY_KEY = "city";
	private static final String PROVINCE_KEY = "province";
	private static final String POST_CODE_KEY = "postCode";
	private static final String COUNTRY_KEY = "country";
	private static final String VOICE_KEY = "voice";
	private static final String FAX_KEY = "fax";
	private static final String EMAIL_KEY = "email";
	private static final String UTF8_CHARSET_NAME = "UTF-8";
	/**
	 * The message locale is fixed once, from the JVM default locale at class load, and is shared
	 * by all instances.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = locLoggerFactory
			.getLocLogger(GenerateHarvest.class);
	private JAXBTools jaxbTools = new JAXBTools();

	public GenerateHarvest(GenerateCapabilities generateCapabilities) {
		this.generateCapabilities = generateCapabilities;
	}

	/**
	 * Returns a response whose transaction part is null when the request is null or its source is
	 * null or empty. IOException and JAXBException from fetching, unmarshalling or storing are
	 * wrapped in OGCException. Runtime exceptions, such as those from a malformed bounding box,
	 * pass through unwrapped.
	 */
	public HarvestResponseType execute(HarvestType HarvestType)
			throws OGCException {
		HarvestResponseType harvestResponseType = new HarvestResponseType();
		TransactionResponseType transactionResponseType = null;
		InputStream inputStream;
		try {
			if (HarvestType != null) {
				// Anything other than the ISO namespace is normalized to SMMD, so exactly one of
				// the two storage branches below always runs.
				String namespace = normalizeNamespace(HarvestType
						.getResourceType());
				String source = HarvestType.getSource();
				if (source != null && !source.isEmpty()) {
					inputStream = null;
					MetadataSQL metadataSQL = MetadataSQL.getInstance();
					String serviceType = findServiceType(source);
					Map<String, String> info = null;
					// Each capabilities branch can leave info null: requestCapabilitiesDocument
					// returns null on any fetch or parse failure, and every parser returns null
					// for a null document. That null later leads to the "Unable to harvest"
					// IOException.
					if (WMS.equalsIgnoreCase(serviceType)) {
						Document capabilitiesDocument = requestCapabilitiesDocument(
								source, WMS);
						info = parseWmsCapabilities(capabilitiesDocument);
					} else if (WFS.equalsIgnoreCase(serviceType)) {
						Document capabilitiesDocument = requestCapabilitiesDocument(
								source, WFS);
						info = parseWfsCapabilities(capabilitiesDocument);
					} else if (WCS.equalsIgnoreCase(serviceType)) {
						Document capabilitiesDocument = requestCapabilitiesDocument(
								source, WCS);
						info = parseWcsCapabilities(capabilitiesDocument);
					} else if (WMTS.equalsIgnoreCase(serviceType)) {
						Document capabilitiesDocument = requestCapabilitiesDocument(
								source, WMTS);
						info = parseWmtsCapabilities(capabilitiesDocument);
					} else if (XML_SUFFIX.equalsIgnoreCase(serviceType)) {
						Map<String, Object> map = OGCDucumentUtil
								.sendRequestByHttpURLConnection(source, "GET");
						if (((Integer) map.get("status")).intValue() == 200) {
							inputStream = (InputStream) map.get("ENTITY");
						}
					}
					// The default identifier is the URL's String.hashCode in decimal. It is the
					// same for the same URL on every call, and it can be negative, giving an
					// identifier such as "-123456". The XML path replaces it with the document's
					// own identifier.
					String resID = String.valueOf(source.hashCode());
					String resTitle = null;
					String resType = serviceType;
					String bbox = null;
					String xml = null;
					Object metadata = null;
					if (ISO_NAMESPACE.equals(namespace)) {
						metadata = null;
						if (info != null) {
							// A capabilities document without an online resource gets the
							// harvested URL itself, so the stored record always has a linkage.
							String onlineResource = info
									.get("onlineResource");
							if ((onlineResource == null)
									|| (onlineResource.isEmpty())) {
								info.put("onlineResource", source);
							}
							// After the template is filled, the file identifier and scope code are
							// overwritten with the hash id and the matched URL token (for example
							// "wms"). The XML text is then serialized from this finished object,
							// so the stored text matches the stored record.
							metadata = buildIsoMetadata(info);
							((MDMetadata) metadata).getFileIdentifier().setCharacterString(resID);
							((MDMetadata) metadata).getHierarchyLevel().getMDScopeCode().setCodeListValue(serviceType);
							resTitle = info.get("title");
							bbox = info.get("boundingBox");
							xml = metadataSQL.getMetadataText((MDMetadata) metadata);
						} else if (XML_SUFFIX.equalsIgnoreCase(serviceType)) {
							// The stream is read fully into a string once. A stream can be
							// consumed only once, so the same text must both be kept for storage
							// and be re-streamed for unmarshalling.
							if (inputStream != null) {
								xml = IOUtils.toString(inputStream,
										Charset.forName("UTF-8"));
								InputStream is = IOUtils.toInputStream(xml,
										Charset.forName("UTF-8"));
								metadata = (MDMetadata) jaxbTools.unMarshal(
										is, "gmd");
								// In the XML path the identifier, title and type come from the
								// fetched document, replacing the URL hash and the URL token.
								resID = ((MDMetadata) metadata)
										.getFileIdentifier().getCharacterString();
								resTitle = ((MDMetadata) metadata)
										.getIdentificationInfo()
										.getMDDataIdentification()
										.getCitation().getCICitation()
										.getTitle().getCharacterString();
								resType = ((MDMetadata) metadata)
										.getHierarchyLevel().getMDScopeCode()
										.getCodeListValue();
								bbox = getIsoBoundingBoxText((MDMetadata) metadata);
							}
						}
						// This is reached when the source gave neither capabilities info nor a
						// readable XML document. The catch below turns the IOException into an
						// OGCException.
						if (metadata == null) {
							throw new IOException("Unable to harvest metadata from " + source);
						}
						// The record is stored before the response is built, so a failing insert
						// produces an OGCException and no transaction response.
						metadataSQL.insertMetadata(
								(MDMetadata) metadata, xml, "xml");
					} else if (SMMD_NAMESPACE.equals(namespace)) {
						metadata = null;
						if (info != null) {
							String onlineResource = info
									.get("onlineResource");
							if ((onlineResource == null)
									|| (onlineResource.isEmpty())) {
								info.put("onlineResource", source);
							}
							// This mirrors the ISO branch but writes the hash id into mdFileID and
							// the service token into the data identification's resource type.
							metadata = buildSmmdMetadata(info);
							DataIdent dataIdent = ((Metadata) metadata)
									.getDataIdInfo().getDataIdent();
							((Metadata) metadata).setMdFileID(resID);
							dataIdent.setResType(serviceType);
							resTitle = info.get("title");
							bbox = info.get("boundingBox");
							xml = metadataSQL.getMetadataText((Metadata) metadata);
						} else if (XML_SUFFIX.equalsIgnoreCase(serviceType)) {
							if (inputStream != null) {
								xml = IOUtils.toString(inputStream,
										Charset.forName("UTF-8"));
								InputStream is = IOUtils.toInputStream(xml,
										Charset.forName("UTF-8"));
								metadata = (Metadata) jaxbTools.unMarshal(
										is, "smmd");
								DataIdent dataIdent = ((Metadata) metadata)
										.getDataIdInfo().getDataIdent();
								resID = ((Metadata) metadata).getMdFileID();
								resTitle = ((Metadata) metadata)
										.getDataIdInfo().getDataIdent()
										.getIdCitation().getResTitle();
								resType = dataIdent.getResType();
								bbox = getSmmdBoundingBoxText((Metadata) metadata);
							}
						}
						if (metadata == null) {
							throw new IOException("Unable to harvest metadata from " + source);
						}
						metadataSQL
						.insertMetadata(
								(Metadata) metadata,
								xml, "xml");
					}
					// Built from whichever values the chosen branch set. resTitle and bbox stay
					// null only if the branch set nothing, which cannot reach here because a null
					// record throws first.
					transactionResponseType = CSWTool
							.getTransactionResponse(resID, resTitle, resType, bbox);
				}
			}
			// The acknowledgement is always null; the result is returned synchronously in the
			// transaction response.
			harvestResponseType.setAcknowledgement(null);
			harvestResponseType.setTransactionResponse(transactionResponseType);
			return harvestResponseType;
		} catch (IOException e) {
			throw new OGCException(e);
		} catch (JAXBException e) {
			throw new OGCException(e);
		}
	}

	/**
	 * Starts from the SMMD template returned by MetadataTool.loadSmmdModel and copies each known
	 * map key into its field. Unknown keys are ignored. Each key writes a distinct field, so the
	 * iteration order of the HashMap does not change the result. A null map returns null.
	 */
	private Metadata buildSmmdMetadata(Map<String, String> info) {
		Metadata metadata = null;
		if (info != null) {
			metadata = MetadataTool.loadSmmdModel();
			DataIdent dataIdent = metadata.getDataIdInfo()
					.getDataIdent();
			Iterator<Map.Entry<String, String>> iter = info.entrySet().iterator();
			RpCntInfo rpCntInfo = metadata.getMdContact()
					.getRpCntInfo();
			CntAddress cntAddress = rpCntInfo.getCntAddress();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter
						.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if ("title".equalsIgnoreCase(key)) {
					metadata.getDataIdInfo().getDataIdent()
					.getIdCitation().setResTitle(value);
				} else if ("abstract".equalsIgnoreCase(key)) {
					dataIdent.setIdAbs(value);
				} else if ("onlineResource".equalsIgnoreCase(key)) {
					metadata.getDistInfo().getOnLineSrc()
					.setLinkage(value);
				} else if ("keywords".equalsIgnoreCase(key)) {
					dataIdent.setKeyword(value);
				} else if ("organization".equalsIgnoreCase(key)) {
					metadata.getMdContact()
							.setRpOrgName(value);
				} else if ("address".equalsIgnoreCase(key)) {
					cntAddress.setDelPoint(value);
				} else if ("city".equalsIgnoreCase(key)) {
					cntAddress.setCity(value);
				} else if ("province".equalsIgnoreCase(key)) {
					cntAddress.setAdminArea(value);
				} else if ("postCode".equalsIgnoreCase(key)) {
					cntAddress.setPostCode(value);
				} else if ("country".equalsIgnoreCase(key)) {
					cntAddress.setCountry(value);
				} else if ("voice".equalsIgnoreCase(key)) {
					rpCntInfo.setVoiceNum(value);
				} else if ("fax".equalsIgnoreCase(key)) {
					rpCntInfo.setFaxNum(value);
				} else if ("email".equalsIgnoreCase(key)) {
					cntAddress.setEMailAdd(value);
				} else if ("boundingBox".equalsIgnoreCase(key)) {
					// The text is "minx,miny,maxx,maxy" and maps to west, south, east and north.
					// For example, "73.5,18.2,135.1,53.6" sets west 73.5, south 18.2, east 135.1
					// and north 53.6. Fewer than four parts throws ArrayIndexOutOfBoundsException,
					// and a non-numeric part throws NumberFormatException.
					String[] bbox = value.split(",");
					GeoBndBox geoBndBox = dataIdent.getDataExt()
							.getGeoEle().getGeoBndBox();
					geoBndBox.setWestBL(Double.valueOf(bbox[0]));
					geoBndBox.setSouthBL(Double.valueOf(bbox[1]));
					geoBndBox.setEastBL(Double.valueOf(bbox[2]));
					geoBndBox.setNorthBL(Double.valueOf(bbox[3]));
				}
			}
		}
		return metadata;
	}

	/**
	 * This is the ISO 19139 counterpart of buildSmmdMetadata, with the same keys written into the
	 * template's CharacterString wrappers. The template must already contain every nested element
	 * reached here, including at least one OnLine entry and one DescriptiveKeywords entry, because
	 * those lists are read at index 0.
	 */
	private MDMetadata buildIsoMetadata(Map<String, String> info) {
		MDMetadata metadata = null;
		if (info != null) {
			metadata = MetadataTool.loadISOModel();
			MDDataIdentification dataIdent = metadata
					.getIdentificationInfo().getMDDataIdentification();
			Iterator<Map.Entry<String, String>> iter = info.entrySet().iterator();
			CIResponsibleParty contact = metadata.getContact()
					.getCIResponsibleParty();
			CIContact ciContact = contact.getContactInfo().getCIContact();
			CIAddress ciAddress = ciContact.getAddress().getCIAddress();
			CITelephone citelephone = ciContact.getPhone().getCITelephone();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter
						.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if ("title".equalsIgnoreCase(key)) {
					dataIdent.getCitation().getCICitation().getTitle()
					.setCharacterString(value);
				} else if ("abstract".equalsIgnoreCase(key)) {
					dataIdent.getAbstract().setCharacterString(value);
				} else if ("onlineResource".equalsIgnoreCase(key)) {
					// Only the first transfer option's online resource receives the URL; any
					// further entries in the template keep their values.
					OnLine sourceOnLine = metadata
							.getDistributionInfo().getMDDistribution()
							.getTransferOptions().getMDDigitalTransferOptions()
							.getOnLine().get(0);
					sourceOnLine.getCIOnlineResource().getLinkage()
					.setURL(value);
				} else if ("keywords".equalsIgnoreCase(key)) {
					DescriptiveKeywords descriptiveKeywords = dataIdent
							.getDescriptiveKeywords().get(0);
					descriptiveKeywords.getMDKeywords().getKeyword()
					.setCharacterString(value);
				} else if ("organization".equalsIgnoreCase(key)) {
					contact.getOrganisationName().setCharacterString(value);
				} else if ("address".equalsIgnoreCase(key)) {
					ciAddress.getDeliveryPoint().setCharacterString(value);
				} else if ("city".equalsIgnoreCase(key)) {
					ciAddress.getCity().setCharacterString(value);
				} else if ("province".equalsIgnoreCase(key)) {
					ciAddress.getAdministrativeArea().setCharacterString(value);
				} else if ("postCode".equalsIgnoreCase(key)) {
					ciAddress.getPostalCode().setCharacterString(value);
				} else if ("country".equalsIgnoreCase(key)) {
					ciAddress.getCountry().setCharacterString(value);
				} else if ("voice".equalsIgnoreCase(key)) {
					citelephone.getVoice().setCharacterString(value);
				} else if ("fax".equalsIgnoreCase(key)) {
					citelephone.getFacsimile().setCharacterString(value);
				} else if ("email".equalsIgnoreCase(key)) {
					ciAddress.getElectronicMailAddress()
					.setCharacterString(value);
				} else if ("boundingBox".equalsIgnoreCase(key)) {
					// Same "minx,miny,maxx,maxy" to west, south, east, north mapping and the same
					// exceptions as the SMMD builder.
					String[] bbox = value.split(",");
					EXGeographicBoundingBox exGeographicBoundingBox = dataIdent
							.getExtent().getEXExtent()
							.getGeographicElement()
							.getEXGeographicBoundingBox();
					exGeographicBoundingBox.getWestBoundLongitude().setDecimal(
							Double.valueOf(bbox[0]));
					exGeographicBoundingBox.getSouthBoundLatitude().setDecimal(
							Double.valueOf(bbox[1]));
					exGeographicBoundingBox.getEastBoundLongitude().setDecimal(
							Double.valueOf(bbox[2]));
					exGeographicBoundingBox.getNorthBoundLatitude().setDecimal(
							Double.valueOf(bbox[3]));
				}
			}
		}
		return metadata;
	}

	/**
	 * Returns null for a null or empty URL or when no token occurs. Because the first hit wins, a
	 * URL containing both "wms" and ".xml" is treated as WMS.
	 */
	private String findServiceType(String serviceURL) {
		if ((serviceURL != null) && (!serviceURL.isEmpty())) {
			String[] tokens;
			int j = (tokens = serviceTypeTokens).length;
			for (int i = 0; i < j; i++) {
				String token = tokens[i];
				if (serviceURL.contains(token)) {
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * Comparison is case-insensitive, but the canonical constant spelling is returned so execute
	 * can use plain equals. Null, empty and unrecognized namespaces all default to SMMD.
	 */
	private String normalizeNamespace(String namespace) {
		String normalizedNamespace = "http://data.sbsm.gov.cn/smmd/2007";
		if ((namespace != null) && (!namespace.isEmpty())) {
			if ("http://www.isotc211.org/2005/gmd".equalsIgnoreCase(namespace)) {
				normalizedNamespace = "http://www.isotc211.org/2005/gmd";
			} else if ("http://data.sbsm.gov.cn/smmd/2007"
					.equalsIgnoreCase(namespace)) {
				normalizedNamespace = "http://data.sbsm.gov.cn/smmd/2007";
			}
		}
		return normalizedNamespace;
	}

	/**
	 * Network, HTTP and XML parse failures are logged and turned into a null return, which execute
	 * treats as "no service info".
	 */
	private Document requestCapabilitiesDocument(String serviceURL,
			String serviceType) {
		Document capabilitiesDocument = null;
		try {
			String serviceUrl = serviceURL;
			// The URL is used as given when it already contains either "SERVICE=" or
			// "REQUEST=GetCapabilities", checked case-sensitively. Otherwise it is rebuilt as a
			// GetCapabilities URL.
			if ((!serviceURL.contains("SERVICE="))
					&& (!serviceURL.contains("REQUEST=GetCapabilities"))) {
				serviceUrl = buildCapabilitiesUrl(serviceURL, serviceType);
			}
			capabilitiesDocument = OGCDucumentUtil.getDocument(serviceUrl,
					null, null);
		} catch (HttpException ex) {
			logger.error(ex.getMessage());
		} catch (IOException ex2) {
			logger.error(ex2.getMessage());
		} catch (SAXException ex3) {
			logger.error(ex3.getMessage());
		} catch (ParserConfigurationException ex4) {
			logger.error(ex4.getMessage());
		}
		return capabilitiesDocument;
	}

	/**
	 * Returns an empty string when the template has no geographic box. Otherwise it joins west,
	 * south, east and north with commas, which is the same order the build methods parse.
	 */
	private String getIsoBoundingBoxText(MDMetadata metadata) {
		EXGeographicBoundingBox geographicBoundingBox = metadata
				.getIdentificationInfo().getMDDataIdentification().getExtent()
				.getEXExtent().getGeographicElement()
				.getEXGeographicBoundingBox();
		StringBuffer stringBuffer = new StringBuffer("");
		if (geographicBoundingBox != null) {
			stringBuffer.append(geographicBoundingBox
					.getWestBoundLongitude().getDecimal());
			stringBuffer.append(",");
			stringBuffer.append(geographicBoundingBox
					.getSouthBoundLatitude().getDecimal());
			stringBuffer.append(",");
			stringBuffer.append(geographicBoundingBox
					.getEastBoundLongitude().getDecimal());
			stringBuffer.append(",");
			stringBuffer.append(geographicBoundingBox
					.getNorthBoundLatitude().getDecimal());
		}
		return stringBuffer.toString();
	}

	/**
	 * Same empty-string rule and west, south, east, north order as getIsoBoundingBoxText, read
	 * from the SMMD GeoBndBox.
	 */
	private String getSmmdBoundingBoxText(Metadata metadata) {
		GeoBndBox geoBndBox = metadata.getDataIdInfo()
				.getDataIdent().getDataExt().getGeoEle()
				.getGeoBndBox();
		StringBuffer stringBuffer = new StringBuffer("");
		if (geoBndBox != null) {
			stringBuffer.append(geoBndBox.getWestBL());
			stringBuffer.append(",");
			stringBuffer.append(geoBndBox.getSouthBL());
			stringBuffer.append(",");
			stringBuffer.append(geoBndBox.getEastBL());
			stringBuffer.append(",");
			stringBuffer.append(geoBndBox.getNorthBL());
		}
		return stringBuffer.toString();
	}

	/**
	 * Returns the first direct child whose name matches case-insensitively and which itself has
	 * children. An empty element such as <WMT_MS_Capabilities/> is skipped, and null is returned
	 * if nothing qualifies.
	 */
	private Node findChildNodeByName(Node node, String childNodeName) {
		Node childNode = null;
		if (node != null) {
			NodeList childNodes = node.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNodeTmp = childNodes.item(i);
				if ((childNodeTmp.getNodeName().equalsIgnoreCase(childNodeName))
						&& (childNodeTmp.hasChildNodes())) {
					childNode = childNodeTmp;
					break;
				}
			}
		}
		return childNode;
	}

	/**
	 * Reads the Service section into title, abstract, onlineResource, keywords and contact keys.
	 * It then adds the bounding box of the first Layer under Capability. Returns null only for a
	 * null document.
	 */
	private Map<String, String> parseWmsCapabilities(Document capabilitiesDocument) {
		HashMap info = null;
		if (capabilitiesDocument != null) {
			Node capabilitiesNode = null;
			boolean reverse = false;
			capabilitiesNode = findChildNodeByName(capabilitiesDocument,
					"WMT_MS_Capabilities");
			// When the older WMT_MS_Capabilities root is absent, the newer WMS_Capabilities root
			// is used and the reverse flag is set for the box axes.
			if (capabilitiesNode == null) {
				capabilitiesNode = XMLTool.getChildNode(
						capabilitiesDocument, "WMS_Capabilities");
				reverse = true;
			}
			// A Service element is required; its child nodes are walked without a null check.
			Node serviceNode = XMLTool.getChildNode(capabilitiesNode, "Service");
			info = new HashMap();
			NodeList childNodes = serviceNode.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);
				String nodeName = childNode.getNodeName();
				if (nodeName.equalsIgnoreCase("KeywordList")) {
					putKeywords(info, childNode, "Keyword");
				} else if (nodeName.equalsIgnoreCase("ContactInformation")) {
					info.putAll(parseContactInformation(childNode));
				} else {
					putIdentificationValue(info, childNode);
				}
			}
			Node capabilityNode = XMLTool.getChildNode(capabilitiesNode, "Capability");
			if (capabilityNode != null) {
				Node layerNode = XMLTool.getChildNode(capabilityNode, "Layer");
				if (layerNode != null) {
					Node bboxNode = XMLTool.getChildNode(layerNode, "boundingBox");
					if (bboxNode != null) {
						String miny = "";
						String minx = "";
						String maxy = "";
						String maxx = "";
						// Under the WMS_Capabilities root the attributes are read crossed. With
						// minx=73.5, miny=18.2, maxx=135.1 and maxy=53.6, the stored text becomes
						// "18.2,73.5,53.6,135.1" instead of "73.5,18.2,135.1,53.6".
						if (!reverse) {
							minx = XMLTool.getAttribute(bboxNode, "minx");
							miny = XMLTool.getAttribute(bboxNode, "miny");
							maxx = XMLTool.getAttribute(bboxNode, "maxx");
							maxy = XMLTool.getAttribute(bboxNode, "maxy");
						} else {
							minx = XMLTool.getAttribute(bboxNode, "miny");
							miny = XMLTool.getAttribute(bboxNode, "minx");
							maxx = XMLTool.getAttribute(bboxNode, "maxy");
							maxy = XMLTool.getAttribute(bboxNode, "maxx");
						}

						StringBuffer bbox = new StringBuffer(minx);
						bbox.append(",");
						bbox.append(miny);
						bbox.append(",");
						bbox.append(maxx);
						bbox.append(",");
						bbox.append(maxy);
						info.put("boundingBox", bbox.toString());
					}
				}
			}
		}
		return info;
	}

	/**
	 * Accepts either un-prefixed or "wfs:"/"ows:" prefixed element names at each level, trying the
	 * first spelling and falling back to the second only when it is absent.
	 */
	private Map<String, String> parseWfsCapabilities(Document capabilitiesDocument) {
		Map info = null;
		if (capabilitiesDocument != null) {
			Node capabilitiesNode = null;
			capabilitiesNode = XMLTool.getChildNode(capabilitiesDocument,
					"WFS_Capabilities");
			if (capabilitiesNode == null) {
				capabilitiesNode = XMLTool.getChildNode(
						capabilitiesDocument, "wfs:WFS_Capabilities");
			}
			Node serviceNode = XMLTool.getChildNode(capabilitiesNode, "Service");
			if (serviceNode == null) {
				serviceNode = XMLTool.getChildNode(capabilitiesNode,
						"ows:ServiceIdentification");
			}
			info = new HashMap();
			NodeList childNodes = serviceNode.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);
				String nodeName = childNode.getNodeName();
				if ((nodeName.equalsIgnoreCase("title"))
						|| (nodeName.equalsIgnoreCase("ows:Title"))) {
					info.put("title", XMLReader.getNodeValue(childNode));
				} else if ((nodeName.equalsIgnoreCase("abstract"))
						|| (nodeName.equalsIgnoreCase("ows:Abstract"))) {
					info.put("abstract", XMLReader.getNodeValue(childNode));
				} else if (nodeName.equalsIgnoreCase("onlineResource")) {
					// Unlike putIdentificationValue, WFS takes the online resource from the
					// element's text content, not from an xlink:href attribute.
					info.put("onlineResource", childNode.getTextContent());
				} else if ((nodeName.equalsIgnoreCase("KeywordList"))
						|| (nodeName.equalsIgnoreCase("ows:Keywords"))) {
					// Keyword values are looked up under the whole service node, not only under
					// the matched list element. "ows:Keyword" is tried only when "Keyword" yields
					// null. An XPath error is logged and leaves the keywords entry as an empty
					// string.
					String[] keywords = null;
					try {
						keywords = XMLReader.getChildNodeValues(serviceNode,
								"Keyword");
						if (keywords == null) {
							keywords = XMLReader.getChildNodeValues(
									serviceNode, "ows:Keyword");
						}
					} catch (XPathExpressionException ex) {
						logger.error(ex.getMessage());
					}
					StringBuffer stringBuffer = new StringBuffer("");
					if (keywords != null) {
						String[] keywordArray;
						int j = (keywordArray = keywords).length;
						for (int k = 0; k < j; k++) {
							String keyword = keywordArray[k];
							stringBuffer.append(keyword);
							stringBuffer.append(" ");
						}
					}
					info.put("keywords", stringBuffer.toString().trim());
				}
			}
			// Provider fields are merged after the service fields, so putAll overwrites any key
			// both sections supplied.
			Node serviceProviderNode = XMLTool.getChildNode(capabilitiesNode,
					"ows:ServiceProvider");
			if (serviceProviderNode == null) {
				serviceProviderNode = XMLTool.getChildNode(capabilitiesNode,
						"ServiceProvider");
			}
			if (serviceProviderNode != null) {
				info.putAll(parseServiceProvider(serviceProviderNode));
			}

			Node featureTypeList = XMLTool.getChildNode(capabilitiesNode,
					"FeatureTypeList");
			if (featureTypeList == null) {
				featureTypeList = XMLTool.getChildNode(capabilitiesNode,
						"wfs:FeatureTypeList");
			}
			// Only the first feature type's box is used. The attribute-based LatLongBoundingBox is
			// preferred, and ows:WGS84BoundingBox is the fallback.
			if (featureTypeList != null) {
				Node featureType = XMLTool.getChildNode(featureTypeList,
						"FeatureType");
				if (featureType == null) {
					featureType = XMLTool.getChildNode(featureTypeList,
							"wfs:FeatureType");
				}
				if (featureType != null) {
					Node LatLongBbox = XMLTool.getChildNode(featureType,
							"LatLongBoundingBox");
					if (LatLongBbox != null) {
						info.put("boundingBox", formatLatLongBox(LatLongBbox));
					} else {
						LatLongBbox = XMLTool.getChildNode(featureType,
								"ows:WGS84BoundingBox");
						if (LatLongBbox != null) {
							info.put("boundingBox",
									formatWgs84BoundingBox(LatLongBbox));
						}
					}
				}
			}
		}
		return info;
	}

	/**
	 * Joins the four attributes in minx, miny, maxx, maxy order, matching what the build methods
	 * split.
	 */
	private String formatLatLongBox(Node LatLongBbox) {
		String minx = XMLTool.getAttribute(LatLongBbox, "minx");
		String miny = XMLTool.getAttribute(LatLongBbox, "miny");
		String maxx = XMLTool.getAttribute(LatLongBbox, "maxx");
		String maxy = XMLTool.getAttribute(LatLongBbox, "maxy");
		StringBuffer stringBuffer = new StringBuffer(minx);
		stringBuffer.append(",");
		stringBuffer.append(miny);
		stringBuffer.append(",");
		stringBuffer.append(maxx);
		stringBuffer.append(",");
		stringBuffer.append(maxy);
		return stringBuffer.toString();
	}

	/**
	 * Each corner is "x y" text split on a single space. For example, LowerCorner "73.5 18.2" and
	 * UpperCorner "135.1 53.6" give "73.5,18.2,135.1,53.6". Both corners must be present and have
	 * at least two parts.
	 */
	private String formatWgs84BoundingBox(Node wgs84BoundingBox) {
		Node lowerCorner = XMLTool.getChildNode(wgs84BoundingBox,
				"ows:LowerCorner");
		String[] corner = lowerCorner.getTextContent().trim().split(" ");
		String minx = corner[0];
		String miny = corner[1];

		Node upperCorner = XMLTool.getChildNode(wgs84BoundingBox,
				"ows:UpperCorner");
		corner = upperCorner.getTextContent().trim().split(" ");
		String maxx = corner[0];
		String maxy = corner[1];
		StringBuffer stringBuffer = new StringBuffer(minx);
		stringBuffer.append(",");
		stringBuffer.append(miny);
		stringBuffer.append(",");
		stringBuffer.append(maxx);
		stringBuffer.append(",");
		stringBuffer.append(maxy);
		return stringBuffer.toString();
	}

	/**
	 * Shared by the WCS and WMTS parsers. ows:Keywords becomes the space-joined keywords entry,
	 * and every other child goes through putIdentificationValue.
	 */
	private Map<String, String> parseOwsIdentification(Node serviceNode) {
		NodeList childNodes = serviceNode.getChildNodes();
		HashMap info = new HashMap();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeName().equalsIgnoreCase("ows:Keywords")) {
				putKeywords(info, childNode, "ows:Keyword");
			} else {
				putIdentificationValue(info, childNode);
			}
		}
		return info;
	}

	/**
	 * WCS replies are expected under a "Capabilities" root with ows:ServiceIdentification. The box
	 * comes from the first CoverageSummary in Contents.
	 */
	private Map<String, String> parseWcsCapabilities(Document capabilitiesDocument) {
		Map info = null;
		if (capabilitiesDocument != null) {
			Node capabilities = XMLTool.getChildNode(capabilitiesDocument,
					"Capabilities");
			Node serviceNode = XMLTool.getChildNode(capabilities,
					"ows:ServiceIdentification");

			info = parseOwsIdentification(serviceNode);

			Node serviceProviderNode = XMLTool.getChildNode(capabilities,
					"ows:ServiceProvider");
			if (serviceProviderNode != null) {
				info.putAll(parseServiceProvider(serviceProviderNode));
			}

			Node contents = XMLTool.getChildNode(capabilities, "Contents");
			if (contents != null) {
				Node coverageSummary = XMLTool.getChildNode(contents,
						"CoverageSummary");
				if (coverageSummary != null) {
					Node boundingBox = XMLTool.getChildNode(coverageSummary,
							"ows:WGS84BoundingBox");
					if (boundingBox != null) {
						info.put("boundingBox",
								formatWgs84BoundingBox(boundingBox));
					}
				}
			}
		}
		return info;
	}

	/**
	 * Same layout as WCS except that the box comes from the first Layer in Contents.
	 */
	private Map<String, String> parseWmtsCapabilities(Document capabilitiesDocument) {
		Map info = null;
		if (capabilitiesDocument != null) {
			Node capabilities = XMLTool.getChildNode(capabilitiesDocument,
					"Capabilities");
			Node serviceNode = XMLTool.getChildNode(capabilities,
					"ows:ServiceIdentification");

			info = parseOwsIdentification(serviceNode);

			Node serviceProviderNode = XMLTool.getChildNode(capabilities,
					"ows:ServiceProvider");
			if (serviceProviderNode != null) {
				info.putAll(parseServiceProvider(serviceProviderNode));
			}
			Node contents = XMLTool.getChildNode(capabilities, "Contents");
			if (contents != null) {
				Node layer = XMLTool.getChildNode(contents, "Layer");
				if (layer != null) {
					Node boundingBox = XMLTool.getChildNode(layer,
							"ows:WGS84BoundingBox");
					if (boundingBox != null) {
						info.put("boundingBox",
								formatWgs84BoundingBox(boundingBox));
					}
				}
			}
		}
		return info;
	}

	/**
	 * Maps the WMS ContactInformation block onto the shared keys. Organization, phone, fax and
	 * email are added only when present. Inside ContactAddress, all five children are read
	 * unconditionally, so each must exist.
	 */
	private Map<String, String> parseContactInformation(Node contactInformation) {
		Map info = null;
		if (contactInformation != null) {
			info = new HashMap();
			Node contactPersonPrimary = XMLTool.getChildNode(
					contactInformation, "ContactPersonPrimary");
			if (contactPersonPrimary != null) {
				Node contactOrganization = XMLTool.getChildNode(
						contactPersonPrimary, "ContactOrganization");
				if (contactOrganization != null) {
					info.put("organization",
							contactOrganization.getTextContent());
				}
			}
			Node contactAddress = XMLTool.getChildNode(contactInformation,
					"ContactAddress");
			if (contactAddress != null) {
				info.put("address", XMLTool.getChildNode(contactAddress,
						"address").getTextContent());
				info.put("city", XMLTool.getChildNode(contactAddress, "city")
						.getTextContent());
				info.put("province", XMLTool.getChildNode(contactAddress,
						"StateOrProvince").getTextContent());
				info.put("postCode", XMLTool
						.getChildNode(contactAddress, "postCode")
						.getTextContent());
				info.put("country", XMLTool
						.getChildNode(contactAddress, "country")
						.getTextContent());
			}
			Node contactVoiceTelephone = XMLTool.getChildNode(
					contactInformation, "ContactVoiceTelephone");
			if (contactVoiceTelephone != null) {
				info.put("voice", contactVoiceTelephone.getTextContent());
			}
			Node contactFacsimileTelephone = XMLTool.getChildNode(
					contactInformation, "ContactFacsimileTelephone");
			if (contactFacsimileTelephone != null) {
				info.put("fax", contactFacsimileTelephone.getTextContent());
			}
			Node contactElectronicMail = XMLTool.getChildNode(
					contactInformation, "ContactElectronicMailAddress");
			if (contactElectronicMail != null) {
				info.put("email", contactElectronicMail.getTextContent());
			}
		}
		return info;
	}

	/**
	 * Maps the OWS ServiceProvider block onto the same keys used for WMS contacts. Each field is
	 * added only when its element exists, so a missing element leaves no key and the template's
	 * value survives the build step.
	 */
	private Map<String, String> parseServiceProvider(Node serviceProviderNode) {
		Map info = null;
		if (serviceProviderNode != null) {
			info = new HashMap();
			Node providerName = XMLTool.getChildNode(serviceProviderNode,
					"ows:ProviderName");
			if (providerName != null) {
				info.put("organization", providerName.getTextContent());
			}
			Node serviceContact = XMLTool.getChildNode(serviceProviderNode,
					"ows:ServiceContact");
			if (serviceContact != null) {
				Node contactInfo = XMLTool.getChildNode(serviceContact,
						"ows:ContactInfo");
				if (contactInfo != null) {
					Node address = XMLTool.getChildNode(contactInfo,
							"ows:Address");
					if (address != null) {
						Node deliveryPoint = XMLTool.getChildNode(address,
								"ows:DeliveryPoint");
						if (deliveryPoint != null) {
							info.put("address", deliveryPoint.getTextContent());
						}
						Node city = XMLTool.getChildNode(address, "ows:City");
						if (city != null) {
							info.put("city", city.getTextContent());
						}
						Node administrativeArea = XMLTool.getChildNode(address,
								"ows:AdministrativeArea");
						if (administrativeArea != null) {
							info.put("province",
									administrativeArea.getTextContent());
						}
						Node postCode = XMLTool.getChildNode(address,
								"ows:PostalCode");
						if (postCode != null) {
							info.put("postCode", postCode.getTextContent());
						}
						Node country = XMLTool.getChildNode(address,
								"ows:Country");
						if (country != null) {
							info.put("country", country.getTextContent());
						}
						Node eMail = XMLTool.getChildNode(address,
								"ows:ElectronicMailAddress");
						if (eMail != null) {
							info.put("email", eMail.getTextContent());
						}
					}
					Node phone = XMLTool.getChildNode(contactInfo, "ows:Phone");
					if (phone != null) {
						Node voice = XMLTool.getChildNode(phone, "ows:Voice");
						if (voice != null) {
							info.put("voice", voice.getTextContent());
						}
						Node fax = XMLTool.getChildNode(phone, "ows:Facsimile");
						if (fax != null) {
							info.put("fax", fax.getTextContent());
						}
					}
				}
			}
		}
		return info;
	}

	private String buildCapabilitiesUrl(String serviceURL, String serviceType) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(serviceURL.subSequence(0, serviceURL.indexOf('?') == -1 ? serviceURL
				.length() : serviceURL.indexOf('?')));
		stringBuffer.append("?SERVICE=");
		stringBuffer.append(serviceType);
		stringBuffer.append("&REQUEST=GetCapabilities");
		return stringBuffer.toString();
	}

	/**
	 * Handles title and abstract by node value and onlineResource by its xlink:href attribute. Any
	 * other element name is ignored.
	 */
	private void putIdentificationValue(Map<String, String> info, Node childNode) {
		String nodeName = childNode.getNodeName();
		if ((nodeName.equalsIgnoreCase("title"))
				|| (nodeName.equalsIgnoreCase("ows:Title"))) {
			info.put("title", XMLReader.getNodeValue(childNode));
		} else if ((nodeName.equalsIgnoreCase("abstract"))
				|| (nodeName.equalsIgnoreCase("ows:Abstract"))) {
			info.put("abstract", XMLReader.getNodeValue(childNode));
		} else if (nodeName.equalsIgnoreCase("onlineResource")) {
			info.put("onlineResource",
					XMLTool.getAttribute(childNode, "xlink:href"));
		}
	}

	/**
	 * Joins every matching keyword with single spaces and trims the trailing space, so ["roads",
	 * "rivers"] gives "roads rivers". The key is always written, as an empty string when nothing
	 * is found or the XPath lookup fails.
	 */
	private void putKeywords(Map<String, String> info, Node keywordsNode,
			String keywordNodeName) {
		String[] keywords = null;
		try {
			keywords = XMLReader.getChildNodeValues(keywordsNode,
					keywordNodeName);
		} catch (XPathExpressionException ex) {
			logger.error(ex.getMessage());
		}
		StringBuffer stringBuffer = new StringBuffer("");
		if (keywords != null) {
			String[] keywordArray;
			int j = (keywordArray = keywords).length;
			for (int i = 0; i < j; i++) {
				String keyword = keywordArray[i];
				stringBuffer.append(keyword);
				stringBuffer.append(" ");
			}
		}
		info.put("keywords", stringBuffer.toString().trim());
	}
}
