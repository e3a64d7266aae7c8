package com.torrerio.services.metadata.iso19139;

import java.math.BigDecimal;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.torrerio.services.metadata.iso19139 package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content is a class and interface, respectively,
 * unless a schema binding customization was used to vary this default mapping. The ObjectFactory is an XmlRegistry where each method in the ObjectFactory has an
 * associated XmlElementDeclmetadata.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * Elements in this namespace carry the basic value types (Real, Decimal, Date, DateTime,
     * CharacterString, Boolean, Integer); each QName below must use the namespace that matches its
     * XmlElementDecl annotation, or marshalled elements will not match the schema.
     */
    private static final String gcoNamespace = "http://www.isotc211.org/2005/gco";
    /**
     * The URL and MD_TopicCategoryCode element names live in this namespace, not the gco one, so
     * their QNames are built from this constant.
     */
    private static final String gmdNamespace = "http://www.isotc211.org/2005/gmd";

    /**
     * QNames are built once and shared because they are immutable; each local part must stay
     * identical to the name in the matching XmlElementDecl.
     */
    private final static QName realQName = new QName(gcoNamespace, "Real");
    private final static QName urlQName = new QName(gmdNamespace, "URL");
    private final static QName decimalQName = new QName(gcoNamespace, "Decimal");
    private final static QName topicCategoryCodeQName = new QName(gmdNamespace, "MD_TopicCategoryCode");
    private final static QName dateQName = new QName(gcoNamespace, "Date");
    private final static QName dateTimeQName = new QName(gcoNamespace, "DateTime");
    private final static QName characterStringQName = new QName(gcoNamespace, "CharacterString");
    private final static QName booleanQName = new QName(gcoNamespace, "Boolean");
    private final static QName integerQName = new QName(gcoNamespace, "Integer");

    /**
     * Creates a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.torrerio.services.metadata.iso19139
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OnLine}
     */
    public OnLine createOnLine() {
        // Each create method only returns a new, empty instance; fields are populated afterwards
        // through setters.
        return new OnLine();
    }

    /**
     * Create an instance of {@link DQScope}
     */
    public DQScope createDQScope() {
        return new DQScope();
    }

    /**
     * Create an instance of {@link Denominator}
     */
    public Denominator createDenominator() {
        return new Denominator();
    }

    /**
     * Create an instance of {@link City}
     */
    public City createCity() {
        return new City();
    }

    /**
     * Create an instance of {@link CIContact}
     */
    public CIContact createCIContact() {
        return new CIContact();
    }

    /**
     * Create an instance of {@link ReferenceSystemIdentifier}
     */
    public ReferenceSystemIdentifier createReferenceSystemIdentifier() {
        return new ReferenceSystemIdentifier();
    }

    /**
     * Create an instance of {@link PresentationForm}
     */
    public PresentationForm createPresentationForm() {
        return new PresentationForm();
    }

    /**
     * Create an instance of {@link DQDataQuality}
     */
    public DQDataQuality createDQDataQuality() {
        return new DQDataQuality();
    }

    /**
     * Create an instance of {@link TransferOptions}
     */
    public TransferOptions createTransferOptions() {
        return new TransferOptions();
    }

    /**
     * Create an instance of {@link DateOfNextUpdate}
     */
    public DateOfNextUpdate createDateOfNextUpdate() {
        return new DateOfNextUpdate();
    }

    /**
     * Create an instance of {@link CITelephone}
     */
    public CITelephone createCITelephone() {
        return new CITelephone();
    }

    /**
     * Create an instance of {@link MDMaintenanceFrequencyCode}
     */
    public MDMaintenanceFrequencyCode createMDMaintenanceFrequencyCode() {
        return new MDMaintenanceFrequencyCode();
    }

    /**
     * Create an instance of {@link HoursOfService}
     */
    public HoursOfService createHoursOfService() {
        return new HoursOfService();
    }

    /**
     * Create an instance of {@link MDGeometricObjectTypeCode}
     */
    public MDGeometricObjectTypeCode createMDGeometricObjectTypeCode() {
        return new MDGeometricObjectTypeCode();
    }

    /**
     * Create an instance of {@link Measure}
     */
    public Measure createMeasure() {
        return new Measure();
    }

    /**
     * Create an instance of {@link SpatialResolution}
     */
    public SpatialResolution createSpatialResolution() {
        return new SpatialResolution();
    }

    /**
     * Create an instance of {@link Phone}
     */
    public Phone createPhone() {
        return new Phone();
    }

    /**
     * Create an instance of {@link MDSpatialRepresentationTypeCode}
     */
    public MDSpatialRepresentationTypeCode createMDSpatialRepresentationTypeCode() {
        return new MDSpatialRepresentationTypeCode();
    }

    /**
     * Create an instance of {@link CICitation}
     */
    public CICitation createCICitation() {
        return new CICitation();
    }

    /**
     * Create an instance of {@link Linkage}
     */
    public Linkage createLinkage() {
        return new Linkage();
    }

    /**
     * Create an instance of {@link MDDistribution}
     */
    public MDDistribution createMDDistribution() {
        return new MDDistribution();
    }

    /**
     * Create an instance of {@link LILineage}
     */
    public LILineage createLILineage() {
        return new LILineage();
    }

    /**
     * Create an instance of {@link MDDimension}
     */
    public MDDimension createMDDimension() {
        return new MDDimension();
    }

    /**
     * Create an instance of {@link Abstract}
     */
    public Abstract createAbstract() {
        return new Abstract();
    }

    /**
     * Create an instance of {@link FileIdentifier}
     */
    public FileIdentifier createFileIdentifier() {
        return new FileIdentifier();
    }

    /**
     * Create an instance of {@link Level}
     */
    public Level createLevel() {
        return new Level();
    }

    /**
     * Create an instance of {@link ResourceConstraints}
     */
    public ResourceConstraints createResourceConstraints() {
        return new ResourceConstraints();
    }

    /**
     * Create an instance of {@link CharacterSet}
     */
    public CharacterSet createCharacterSet() {
        return new CharacterSet();
    }

    /**
     * Create an instance of {@link Citation}
     */
    public Citation createCitation() {
        return new Citation();
    }

    /**
     * Create an instance of {@link Statement}
     */
    public Statement createStatement() {
        return new Statement();
    }

    /**
     * Create an instance of {@link Name}
     */
    public Name createName() {
        return new Name();
    }

    /**
     * Create an instance of {@link EquivalentScale}
     */
    public EquivalentScale createEquivalentScale() {
        return new EquivalentScale();
    }

    /**
     * Create an instance of {@link DeliveryPoint}
     */
    public DeliveryPoint createDeliveryPoint() {
        return new DeliveryPoint();
    }

    /**
     * Create an instance of {@link DistributionInfo}
     */
    public DistributionInfo createDistributionInfo() {
        return new DistributionInfo();
    }

    /**
     * Create an instance of {@link MDDigitalTransferOptions}
     */
    public MDDigitalTransferOptions createMDDigitalTransferOptions() {
        return new MDDigitalTransferOptions();
    }

    /**
     * Create an instance of {@link EXExtent}
     */
    public EXExtent createEXExtent() {
        return new EXExtent();
    }

    /**
     * Create an instance of {@link GeometricObjectCount}
     */
    public GeometricObjectCount createGeometricObjectCount() {
        return new GeometricObjectCount();
    }

    /**
     * Create an instance of {@link UnitsOfDistribution}
     */
    public UnitsOfDistribution createUnitsOfDistribution() {
        return new UnitsOfDistribution();
    }

    /**
     * Create an instance of {@link NorthBoundLatitude}
     */
    public NorthBoundLatitude createNorthBoundLatitude() {
        return new NorthBoundLatitude();
    }

    /**
     * Create an instance of {@link Edition}
     */
    public Edition createEdition() {
        return new Edition();
    }

    /**
     * Create an instance of {@link MaintenanceAndUpdateFrequency}
     */
    public MaintenanceAndUpdateFrequency createMaintenanceAndUpdateFrequency() {
        return new MaintenanceAndUpdateFrequency();
    }

    /**
     * Create an instance of {@link EXGeographicBoundingBox}
     */
    public EXGeographicBoundingBox createEXGeographicBoundingBox() {
        return new EXGeographicBoundingBox();
    }

    /**
     * Create an instance of {@link SouthBoundLatitude}
     */
    public SouthBoundLatitude createSouthBoundLatitude() {
        return new SouthBoundLatitude();
    }

    /**
     * Create an instance of {@link CellGeometry}
     */
    public CellGeometry createCellGeometry() {
        return new CellGeometry();
    }

    /**
     * Create an instance of {@link OtherConstraints}
     */
    public OtherConstraints createOtherConstraints() {
        return new OtherConstraints();
    }

    /**
     * Create an instance of {@link TopologyLevel}
     */
    public TopologyLevel createTopologyLevel() {
        return new TopologyLevel();
    }

    /**
     * Create an instance of {@link CIDateTypeCode}
     */
    public CIDateTypeCode createCIDateTypeCode() {
        return new CIDateTypeCode();
    }

    /**
     * Create an instance of {@link Purpose}
     */
    public Purpose createPurpose() {
        return new Purpose();
    }

    /**
     * Create an instance of {@link MDCharacterSetCode}
     */
    public MDCharacterSetCode createMDCharacterSetCode() {
        return new MDCharacterSetCode();
    }

    /**
     * Create an instance of {@link Protocol}
     */
    public Protocol createProtocol() {
        return new Protocol();
    }

    /**
     * Create an instance of {@link Type}
     */
    public Type createType() {
        return new Type();
    }

    /**
     * Create an instance of {@link HierarchyLevel}
     */
    public HierarchyLevel createHierarchyLevel() {
        return new HierarchyLevel();
    }

    /**
     * Create an instance of {@link EastBoundLongitude}
     */
    public EastBoundLongitude createEastBoundLongitude() {
        return new EastBoundLongitude();
    }

    /**
     * Create an instance of {@link ContactInfo}
     */
    public ContactInfo createContactInfo() {
        return new ContactInfo();
    }

    /**
     * Create an instance of {@link MDDimensionNameTypeCode}
     */
    public MDDimensionNameTypeCode createMDDimensionNameTypeCode() {
        return new MDDimensionNameTypeCode();
    }

    /**
     * Create an instance of {@link TopicCategory}
     */
    public TopicCategory createTopicCategory() {
        return new TopicCategory();
    }

    /**
     * Create an instance of {@link Code}
     */
    public Code createCode() {
        return new Code();
    }

    /**
     * Create an instance of {@link WestBoundLongitude}
     */
    public WestBoundLongitude createWestBoundLongitude() {
        return new WestBoundLongitude();
    }

    /**
     * Create an instance of {@link Voice}
     */
    public Voice createVoice() {
        return new Voice();
    }

    /**
     * Create an instance of {@link MDRestrictionCode}
     */
    public MDRestrictionCode createMDRestrictionCode() {
        return new MDRestrictionCode();
    }

    /**
     * Create an instance of {@link MDScopeCode}
     */
    public MDScopeCode createMDScopeCode() {
        return new MDScopeCode();
    }

    /**
     * Create an instance of {@link MDVectorSpatialRepresentation}
     */
    public MDVectorSpatialRepresentation createMDVectorSpatialRepresentation() {
        return new MDVectorSpatialRepresentation();
    }

    /**
     * Create an instance of {@link Contact}
     */
    public Contact createContact() {
        return new Contact();
    }

    /**
     * Create an instance of {@link Country}
     */
    public Country createCountry() {
        return new Country();
    }

    /**
     * Create an instance of {@link SupplementalInformation}
     */
    public SupplementalInformation createSupplementalInformation() {
        return new SupplementalInformation();
    }

    /**
     * Create an instance of {@link DimensionName}
     */
    public DimensionName createDimensionName() {
        return new DimensionName();
    }

    /**
     * Create an instance of {@link DataQualityInfo}
     */
    public DataQualityInfo createDataQualityInfo() {
        return new DataQualityInfo();
    }

    /**
     * Create an instance of {@link MDKeywordTypeCode}
     */
    public MDKeywordTypeCode createMDKeywordTypeCode() {
        return new MDKeywordTypeCode();
    }

    /**
     * Create an instance of {@link FileName}
     */
    public FileName createFileName() {
        return new FileName();
    }

    /**
     * Create an instance of {@link NumberOfDimensions}
     */
    public NumberOfDimensions createNumberOfDimensions() {
        return new NumberOfDimensions();
    }

    /**
     * Create an instance of {@link GraphicOverview}
     */
    public GraphicOverview createGraphicOverview() {
        return new GraphicOverview();
    }

    /**
     * Create an instance of {@link DateType}
     */
    public DateType createDateType() {
        return new DateType();
    }

    /**
     * Create an instance of {@link TransformationParameterAvailability}
     */
    public TransformationParameterAvailability createTransformationParameterAvailability() {
        return new TransformationParameterAvailability();
    }

    /**
     * Create an instance of {@link Description}
     */
    public Description createDescription() {
        return new Description();
    }

    /**
     * Create an instance of {@link GeometricObjectType}
     */
    public GeometricObjectType createGeometricObjectType() {
        return new GeometricObjectType();
    }

    /**
     * Create an instance of {@link AdministrativeArea}
     */
    public AdministrativeArea createAdministrativeArea() {
        return new AdministrativeArea();
    }

    /**
     * Create an instance of {@link DateStamp}
     */
    public DateStamp createDateStamp() {
        return new DateStamp();
    }

    /**
     * Create an instance of {@link Date}
     */
    public Date createDate() {
        // This no-argument method returns the Date wrapper class, while createDate(String) further
        // down builds a gco Date element; the two are told apart only by their parameters.
        return new Date();
    }

    /**
     * Create an instance of {@link IndividualName}
     */
    public IndividualName createIndividualName() {
        return new IndividualName();
    }

    /**
     * Create an instance of {@link MDGridSpatialRepresentation}
     */
    public MDGridSpatialRepresentation createMDGridSpatialRepresentation() {
        return new MDGridSpatialRepresentation();
    }

    /**
     * Create an instance of {@link GeometricObjects}
     */
    public GeometricObjects createGeometricObjects() {
        return new GeometricObjects();
    }

    /**
     * Create an instance of {@link OrganisationName}
     */
    public OrganisationName createOrganisationName() {
        return new OrganisationName();
    }

    /**
     * Create an instance of {@link IdentificationInfo}
     */
    public IdentificationInfo createIdentificationInfo() {
        return new IdentificationInfo();
    }

    /**
     * Create an instance of {@link Role}
     */
    public Role createRole() {
        return new Role();
    }

    /**
     * Create an instance of {@link MDLegalConstraints}
     */
    public MDLegalConstraints createMDLegalConstraints() {
        return new MDLegalConstraints();
    }

    /**
     * Create an instance of {@link MDMetadata}
     */
    public MDMetadata createMDMetadata() {
        return new MDMetadata();
    }

    /**
     * Create an instance of {@link AxisDimensionProperties}
     */
    public AxisDimensionProperties createAxisDimensionProperties() {
        return new AxisDimensionProperties();
    }

    /**
     * Create an instance of {@link Resolution}
     */
    public Resolution createResolution() {
        return new Resolution();
    }

    /**
     * Create an instance of {@link Address}
     */
    public Address createAddress() {
        return new Address();
    }

    /**
     * Create an instance of {@link MetadataStandardVersion}
     */
    public MetadataStandardVersion createMetadataStandardVersion() {
        return new MetadataStandardVersion();
    }

    /**
     * Create an instance of {@link MetadataStandardName}
     */
    public MetadataStandardName createMetadataStandardName() {
        return new MetadataStandardName();
    }

    /**
     * Create an instance of {@link UseConstraints}
     */
    public UseConstraints createUseConstraints() {
        return new UseConstraints();
    }

    /**
     * Create an instance of {@link Language}
     */
    public Language createLanguage() {
        return new Language();
    }

    /**
     * Create an instance of {@link CIResponsibleParty}
     */
    public CIResponsibleParty createCIResponsibleParty() {
        return new CIResponsibleParty();
    }

    /**
     * Create an instance of {@link MDResolution}
     */
    public MDResolution createMDResolution() {
        return new MDResolution();
    }

    /**
     * Create an instance of {@link TransferSize}
     */
    public TransferSize createTransferSize() {
        return new TransferSize();
    }

    /**
     * Create an instance of {@link MDTopologyLevelCode}
     */
    public MDTopologyLevelCode createMDTopologyLevelCode() {
        return new MDTopologyLevelCode();
    }

    /**
     * Create an instance of {@link Lineage}
     */
    public Lineage createLineage() {
        return new Lineage();
    }

    /**
     * Create an instance of {@link ElectronicMailAddress}
     */
    public ElectronicMailAddress createElectronicMailAddress() {
        return new ElectronicMailAddress();
    }

    /**
     * Create an instance of {@link Facsimile}
     */
    public Facsimile createFacsimile() {
        return new Facsimile();
    }

    /**
     * Create an instance of {@link Extent}
     */
    public Extent createExtent() {
        return new Extent();
    }

    /**
     * Create an instance of {@link DimensionSize}
     */
    public DimensionSize createDimensionSize() {
        return new DimensionSize();
    }

    /**
     * Create an instance of {@link MDDataIdentification}
     */
    public MDDataIdentification createMDDataIdentification() {
        return new MDDataIdentification();
    }

    /**
     * Create an instance of {@link GeographicElement}
     */
    public GeographicElement createGeographicElement() {
        return new GeographicElement();
    }

    /**
     * Create an instance of {@link MDCellGeometryCode}
     */
    public MDCellGeometryCode createMDCellGeometryCode() {
        return new MDCellGeometryCode();
    }

    /**
     * Create an instance of {@link ReferenceSystemInfo}
     */
    public ReferenceSystemInfo createReferenceSystemInfo() {
        return new ReferenceSystemInfo();
    }

    /**
     * Create an instance of {@link MDMaintenanceInformation}
     */
    public MDMaintenanceInformation createMDMaintenanceInformation() {
        return new MDMaintenanceInformation();
    }

    /**
     * Create an instance of {@link RSIdentifier}
     */
    public RSIdentifier createRSIdentifier() {
        return new RSIdentifier();
    }

    /**
     * Create an instance of {@link Keyword}
     */
    public Keyword createKeyword() {
        return new Keyword();
    }

    /**
     * Create an instance of {@link MDBrowseGraphic}
     */
    public MDBrowseGraphic createMDBrowseGraphic() {
        return new MDBrowseGraphic();
    }

    /**
     * Create an instance of {@link Scope}
     */
    public Scope createScope() {
        return new Scope();
    }

    /**
     * Create an instance of {@link CIAddress}
     */
    public CIAddress createCIAddress() {
        return new CIAddress();
    }

    /**
     * Create an instance of {@link SpatialRepresentationInfo}
     */
    public SpatialRepresentationInfo createSpatialRepresentationInfo() {
        return new SpatialRepresentationInfo();
    }

    /**
     * Create an instance of {@link MDKeywords}
     */
    public MDKeywords createMDKeywords() {
        return new MDKeywords();
    }

    /**
     * Create an instance of {@link AccessConstraints}
     */
    public AccessConstraints createAccessConstraints() {
        return new AccessConstraints();
    }

    /**
     * Create an instance of {@link FileDescription}
     */
    public FileDescription createFileDescription() {
        return new FileDescription();
    }

    /**
     * Create an instance of {@link CIRoleCode}
     */
    public CIRoleCode createCIRoleCode() {
        return new CIRoleCode();
    }

    /**
     * Create an instance of {@link DescriptiveKeywords}
     */
    public DescriptiveKeywords createDescriptiveKeywords() {
        return new DescriptiveKeywords();
    }

    /**
     * Create an instance of {@link Status}
     */
    public Status createStatus() {
        return new Status();
    }

    /**
     * Create an instance of {@link CIOnlineResource}
     */
    public CIOnlineResource createCIOnlineResource() {
        return new CIOnlineResource();
    }

    /**
     * Create an instance of {@link CIDate}
     */
    public CIDate createCIDate() {
        return new CIDate();
    }

    /**
     * Create an instance of {@link CIPresentationFormCode}
     */
    public CIPresentationFormCode createCIPresentationFormCode() {
        return new CIPresentationFormCode();
    }

    /**
     * Create an instance of {@link MDRepresentativeFraction}
     */
    public MDRepresentativeFraction createMDRepresentativeFraction() {
        return new MDRepresentativeFraction();
    }

    /**
     * Create an instance of {@link PostalCode}
     */
    public PostalCode createPostalCode() {
        return new PostalCode();
    }

    /**
     * Create an instance of {@link MDReferenceSystem}
     */
    public MDReferenceSystem createMDReferenceSystem() {
        return new MDReferenceSystem();
    }

    /**
     * Create an instance of {@link MDProgressCode}
     */
    public MDProgressCode createMDProgressCode() {
        return new MDProgressCode();
    }

    /**
     * Create an instance of {@link Title}
     */
    public Title createTitle() {
        return new Title();
    }

    /**
     * Create an instance of {@link MDGeometricObjects}
     */
    public MDGeometricObjects createMDGeometricObjects() {
        return new MDGeometricObjects();
    }

    /**
     * Create an instance of {@link PositionName}
     */
    public PositionName createPositionName() {
        return new PositionName();
    }

    /**
     * Create an instance of {@link ResourceMaintenance}
     */
    public ResourceMaintenance createResourceMaintenance() {
        return new ResourceMaintenance();
    }

    /**
     * Create an instance of {@link SpatialRepresentationType}
     */
    public SpatialRepresentationType createSpatialRepresentationType() {
        return new SpatialRepresentationType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Real")
    public JAXBElement<BigDecimal> createReal(BigDecimal value) {
        // The scope argument is null, so this element is declared globally rather than scoped to
        // one enclosing class; a null value is passed through unchanged.
        return new JAXBElement<BigDecimal>(realQName, BigDecimal.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gmd", name = "URL")
    public JAXBElement<String> createURL(String value) {
        // The URL is kept as a plain String; no syntax check is done here, so any text is accepted
        // and written as is.
        return new JAXBElement<String>(urlQName, String.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Decimal")
    public JAXBElement<Double> createDecimal(Double value) {
        // The gco Decimal element is bound to Double, unlike Real, which uses BigDecimal; values
        // that Double cannot represent exactly may lose precision when marshalled.
        return new JAXBElement<Double>(decimalQName, Double.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gmd", name = "MD_TopicCategoryCode")
    public JAXBElement<String> createMDTopicCategoryCode(String value) {

        // The topic category code is a plain String, so values outside the schema's code list are
        // not rejected at this point.
        return new JAXBElement<String>(topicCategoryCodeQName,
                String.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Date")
    public JAXBElement<String> createDate(String value) {
        // The date is carried as a String, so its format is whatever the caller supplies; no
        // parsing or checking happens here.
        return new JAXBElement<String>(dateQName,
                String.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "DateTime")
    public JAXBElement<String> createDateTime(String value) {

        // Like Date, the date-time is not parsed or validated; the caller's String is written
        // unchanged.
        return new JAXBElement<String>(dateTimeQName,
                String.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "CharacterString")
    public JAXBElement<String> createCharacterString(String value) {
        return new JAXBElement<String>(characterStringQName,
                String.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Boolean")
    public JAXBElement<Boolean> createBoolean(Boolean value) {
        // A boxed Boolean is used, so null is accepted as well as true and false.
        return new JAXBElement<Boolean>(booleanQName,
                Boolean.class,
                null,
                value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Integer")
    public JAXBElement<String> createInteger(String value) {
        // Integer content is carried as a String, so values beyond the range of int or long are
        // kept as is, and non-numeric text is not rejected here.
        return new JAXBElement<String>(integerQName,
                String.class,
                null,
                value);
    }
}
