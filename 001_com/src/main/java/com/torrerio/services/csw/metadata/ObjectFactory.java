/*
 * Acts as the JAXB registry for this package: JAXBContext reads it to learn which classes exist
 * and which standalone elements can be created. Its no-argument methods each return a new, empty
 * bean whose fields stay null or 0 until the caller fills them. Several of their return types come
 * from the iso19139 package. The five @XmlElementDecl methods instead wrap a plain value in a
 * JAXBElement under a fixed qualified name, reusing the static QName constants. This lets simple
 * typed content such as gco CharacterString be marshalled without a dedicated class.
 */
package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Abstract;
import com.torrerio.services.metadata.iso19139.Address;
import com.torrerio.services.metadata.iso19139.AdministrativeArea;
import com.torrerio.services.metadata.iso19139.CIAddress;
import com.torrerio.services.metadata.iso19139.CIDate;
import com.torrerio.services.metadata.iso19139.City;
import com.torrerio.services.metadata.iso19139.Code;
import com.torrerio.services.metadata.iso19139.Country;
import com.torrerio.services.metadata.iso19139.DeliveryPoint;
import com.torrerio.services.metadata.iso19139.DistributionInfo;
import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;
import com.torrerio.services.metadata.iso19139.Edition;
import com.torrerio.services.metadata.iso19139.ElectronicMailAddress;
import com.torrerio.services.metadata.iso19139.Facsimile;
import com.torrerio.services.metadata.iso19139.IndividualName;
import com.torrerio.services.metadata.iso19139.Keyword;
import com.torrerio.services.metadata.iso19139.Language;
import com.torrerio.services.metadata.iso19139.MetadataStandardName;
import com.torrerio.services.metadata.iso19139.MetadataStandardVersion;
import com.torrerio.services.metadata.iso19139.Name;
import com.torrerio.services.metadata.iso19139.PositionName;
import com.torrerio.services.metadata.iso19139.PostalCode;
import com.torrerio.services.metadata.iso19139.Purpose;
import com.torrerio.services.metadata.iso19139.Title;
import com.torrerio.services.metadata.iso19139.Voice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final String GCO_NAMESPACE = "http://www.isotc211.org/2005/gco";
    /**
     * URL lives in the gmd namespace, unlike the four gco names below. Its namespace literal is
     * repeated in the createURL annotation, so the two must be changed together.
     */
    private final static QName URL_QNAME = new QName("http://www.isotc211.org/2005/gmd", "URL");
    /**
     * Each QName is built once and shared by every JAXBElement the matching method returns. QName
     * is immutable, so the sharing has no side effects.
     */
    private final static QName DATE_QNAME = new QName(GCO_NAMESPACE, "Date");
    private final static QName DATE_TIME_QNAME = new QName(GCO_NAMESPACE, "DateTime");
    private final static QName DECIMAL_QNAME = new QName(GCO_NAMESPACE, "Decimal");
    private final static QName CHARACTER_STRING_QNAME = new QName(GCO_NAMESPACE, "CharacterString");

    /**
     * JAXB instantiates the registry reflectively, so the public no-argument constructor must
     * stay.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method below returns a fresh instance on every call; nothing is cached or shared
     * between callers.
     */
    public MDIdentifier createMDIdentifier() {
        return new MDIdentifier();
    }

    public DistributionFormat createDistributionFormat() {
        return new DistributionFormat();
    }

    public OtherCitationDetails createOtherCitationDetails() {
        return new OtherCitationDetails();
    }

    public MDDistribution createMDDistribution() {
        return new MDDistribution();
    }

    public EXGeographicBoundingBox createEXGeographicBoundingBox() {
        return new EXGeographicBoundingBox();
    }

    public CITelephone createCITelephone() {
        return new CITelephone();
    }

    /**
     * It overloads the createDate(XMLGregorianCalendar) declaration further down. This one builds
     * an empty Date bean, while the other builds a gco Date element holding a calendar value.
     */
    public Date createDate() {
        return new Date();
    }

    public MaintenanceAndUpdateFrequency createMaintenanceAndUpdateFrequency() {
        return new MaintenanceAndUpdateFrequency();
    }

    public OnlineResource createOnlineResource() {
        return new OnlineResource();
    }

    public CIResponsibleParty createCIResponsibleParty() {
        return new CIResponsibleParty();
    }

    public Identifier createIdentifier() {
        return new Identifier();
    }

    /**
     * Title, like Code, Language, Keyword and the other imported types, is the iso19139 class
     * rather than one from this package.
     */
    public Title createTitle() {
        return new Title();
    }

    public Series createSeries() {
        return new Series();
    }

    public DateOfNextUpdate createDateOfNextUpdate() {
        return new DateOfNextUpdate();
    }

    /**
     * The returned scope code has a null value and null attributes, since its fields carry no
     * defaults, so callers set all three.
     */
    public MDScopeCode createMDScopeCode() {
        return new MDScopeCode();
    }

    public CIDate createCIDate() {
        return new CIDate();
    }

    public Type createType() {
        return new Type();
    }

    public DescriptiveKeywords createDescriptiveKeywords() {
        return new DescriptiveKeywords();
    }

    public EXExtent createEXExtent() {
        return new EXExtent();
    }

    public CISeries createCISeries() {
        return new CISeries();
    }

    public MDFormat createMDFormat() {
        return new MDFormat();
    }

    public DateStamp createDateStamp() {
        return new DateStamp();
    }

    public Citation createCitation() {
        return new Citation();
    }

    public CitedResponsibleParty createCitedResponsibleParty() {
        return new CitedResponsibleParty();
    }

    public WestBoundLongitude createWestBoundLongitude() {
        return new WestBoundLongitude();
    }

    public ResourceMaintenance createResourceMaintenance() {
        return new ResourceMaintenance();
    }

    public Code createCode() {
        return new Code();
    }

    public CIContact createCIContact() {
        return new CIContact();
    }

    public Scope createScope() {
        return new Scope();
    }

    public Keyword createKeyword() {
        return new Keyword();
    }

    public Language createLanguage() {
        return new Language();
    }

    /**
     * The progress code starts with both attribute strings null, so callers fill both before
     * marshalling.
     */
    public MDProgressCode createMDProgressCode() {
        return new MDProgressCode();
    }

    public ContactInfo createContactInfo() {
        return new ContactInfo();
    }

    public Phone createPhone() {
        return new Phone();
    }

    public MetadataStandardVersion createMetadataStandardVersion() {
        return new MetadataStandardVersion();
    }

    public PostalCode createPostalCode() {
        return new PostalCode();
    }

    public SouthBoundLatitude createSouthBoundLatitude() {
        return new SouthBoundLatitude();
    }

    public Linkage createLinkage() {
        return new Linkage();
    }

    public Status createStatus() {
        return new Status();
    }

    public City createCity() {
        return new City();
    }

    public ThesaurusName createThesaurusName() {
        return new ThesaurusName();
    }

    public Page createPage() {
        return new Page();
    }

    public Voice createVoice() {
        return new Voice();
    }

    public PresentationForm createPresentationForm() {
        return new PresentationForm();
    }

    public CIOnLineFunctionCode createCIOnLineFunctionCode() {
        return new CIOnLineFunctionCode();
    }

    public DateType createDateType() {
        return new DateType();
    }

    public DataQualityInfo createDataQualityInfo() {
        return new DataQualityInfo();
    }

    public Abstract createAbstract() {
        return new Abstract();
    }

    public CIAddress createCIAddress() {
        return new CIAddress();
    }

    public Address createAddress() {
        return new Address();
    }

    public MDKeywords createMDKeywords() {
        return new MDKeywords();
    }

    public IndividualName createIndividualName() {
        return new IndividualName();
    }

    public Function createFunction() {
        return new Function();
    }

    public Extent createExtent() {
        return new Extent();
    }

    public GeographicElement createGeographicElement() {
        return new GeographicElement();
    }

    public Level createLevel() {
        return new Level();
    }

    public DeliveryPoint createDeliveryPoint() {
        return new DeliveryPoint();
    }

    public Country createCountry() {
        return new Country();
    }

    public PositionName createPositionName() {
        return new PositionName();
    }

    public DQDataQuality createDQDataQuality() {
        return new DQDataQuality();
    }

    public MDKeywordTypeCode createMDKeywordTypeCode() {
        return new MDKeywordTypeCode();
    }

    public CIOnlineResource createCIOnlineResource() {
        return new CIOnlineResource();
    }

    public Purpose createPurpose() {
        return new Purpose();
    }

    public MDDataIdentification createMDDataIdentification() {
        return new MDDataIdentification();
    }

    public EastBoundLongitude createEastBoundLongitude() {
        return new EastBoundLongitude();
    }

    public DQScope createDQScope() {
        return new DQScope();
    }

    public Role createRole() {
        return new Role();
    }

    public MetadataStandardName createMetadataStandardName() {
        return new MetadataStandardName();
    }

    /**
     * A freshly created bound reads as latitude 0 until setDecimal is called.
     */
    public NorthBoundLatitude createNorthBoundLatitude() {
        return new NorthBoundLatitude();
    }

    public ElectronicMailAddress createElectronicMailAddress() {
        return new ElectronicMailAddress();
    }

    public Edition createEdition() {
        return new Edition();
    }

    public CICitation createCICitation() {
        return new CICitation();
    }

    public AdministrativeArea createAdministrativeArea() {
        return new AdministrativeArea();
    }

    public Name createName() {
        return new Name();
    }

    public Contact createContact() {
        return new Contact();
    }

    /**
     * This is the iso19139 DistributionInfo, the same type MDMetadata imports for its
     * distributionInfo field.
     */
    public DistributionInfo createDistributionInfo() {
        return new DistributionInfo();
    }

    public Facsimile createFacsimile() {
        return new Facsimile();
    }

    public MDMaintenanceInformation createMDMaintenanceInformation() {
        return new MDMaintenanceInformation();
    }

    public CIDateTypeCode createCIDateTypeCode() {
        return new CIDateTypeCode();
    }

    public IssueIdentification createIssueIdentification() {
        return new IssueIdentification();
    }

    public CIRoleCode createCIRoleCode() {
        return new CIRoleCode();
    }

    public CIPresentationFormCode createCIPresentationFormCode() {
        return new CIPresentationFormCode();
    }

    /**
     * Creates the empty root. All eight of its children are null, so a document marshalled
     * straight away holds just the MD_Metadata element.
     */
    public MDMetadata createMDMetadata() {
        return new MDMetadata();
    }

    public Version createVersion() {
        return new Version();
    }

    /**
     * IdentificationInfo, like Contact, DateStamp and DataQualityInfo, is the same-package child
     * type that MDMetadata holds.
     */
    public IdentificationInfo createIdentificationInfo() {
        return new IdentificationInfo();
    }

    /**
     * Passing null as the scope declares a global element rather than one local to a class. The
     * string is not checked or parsed as a URL.
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gmd", name = "URL")
    public JAXBElement<String> createURL(String value) {
        return new JAXBElement<String>(URL_QNAME, String.class, null, value);
    }

    /**
     * Wraps a calendar value as a global gco Date element. The declared type XMLGregorianCalendar
     * tells JAXB how to convert it to text.
     */
    @XmlElementDecl(namespace = GCO_NAMESPACE, name = "Date")
    public JAXBElement<XMLGregorianCalendar> createDate(XMLGregorianCalendar value) {
        return new JAXBElement<XMLGregorianCalendar>(DATE_QNAME, XMLGregorianCalendar.class, null, value);
    }

    /**
     * DateTime is carried as a raw String, so its text is written exactly as given, with no date
     * validation or formatting.
     */
    @XmlElementDecl(namespace = GCO_NAMESPACE, name = "DateTime")
    public JAXBElement<String> createDateTime(String value) {
        return new JAXBElement<String>(DATE_TIME_QNAME, String.class, null, value);
    }

    /**
     * Decimal values go in as Short here, so only whole numbers from -32768 to 32767 can be
     * wrapped through this method.
     */
    @XmlElementDecl(namespace = GCO_NAMESPACE, name = "Decimal")
    public JAXBElement<Short> createDecimal(Short value) {
        return new JAXBElement<Short>(DECIMAL_QNAME, Short.class, null, value);
    }

    /**
     * Wraps any string as gco CharacterString. Like the other declarations, it makes a new
     * JAXBElement on each call, which the caller may change without affecting others.
     */
    @XmlElementDecl(namespace = GCO_NAMESPACE, name = "CharacterString")
    public JAXBElement<String> createCharacterString(String value) {
        return new JAXBElement<String>(CHARACTER_STRING_QNAME, String.class, null, value);
    }

}
