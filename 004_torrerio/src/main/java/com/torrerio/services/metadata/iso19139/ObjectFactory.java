package com.torrerio.services.metadata.iso19139;

import java.math.BigDecimal;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the generated package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory  {

    private final static String gcoNamespace = "http://www.isotc211.org/2005/gco";
    private final static String gmdNamespace = "http://www.isotc211.org/2005/gmd";
    /**
     * Each QName pairs a namespace with a local name and is built once here, so every JAXBElement
     * for that element shares the same immutable name instance.
     */
    private final static QName realQName = new QName(gcoNamespace, "Real");
    private final static QName urlQName = new QName(gmdNamespace, "URL");
    private final static QName decimalQName = new QName(gcoNamespace, "Decimal");
    /**
     * MD_TopicCategoryCode sits in the gmd namespace with URL, while the other element names here
     * use gco, so moving one to the wrong constant changes the element name written to XML.
     */
    private final static QName mdTopicCategoryCodeQName = new QName(gmdNamespace, "MD_TopicCategoryCode");
    private final static QName dateQName = new QName(gcoNamespace, "Date");
    private final static QName dateTimeQName = new QName(gcoNamespace, "DateTime");
    private final static QName characterStringQName = new QName(gcoNamespace, "CharacterString");
    private final static QName booleanQName = new QName(gcoNamespace, "Boolean");
    private final static QName integerQName = new QName(gcoNamespace, "Integer");

    /**
     * Create an instance of {@link OnLine }
     *
     * @return The instance
     */
    public OnLine createOnLine() {
        // Each no-argument factory only calls the public constructor, so JAXB and callers get a
        // fresh, unlinked instance on every call.
        return new OnLine();
    }

    /**
     * Create an instance of {@link DQScope }
     *
     * @return The instance
     */
    public DQScope createDQScope() {
        return new DQScope();
    }

    /**
     * Create an instance of {@link Denominator }
     *
     * @return The instance
     */
    public Denominator createDenominator() {
        return new Denominator();
    }

    /**
     * Create an instance of {@link City }
     *
     * @return The instance
     */
    public City createCity() {
        return new City();
    }

    /**
     * Create an instance of {@link CIContact }
     *
     * @return The instance
     */
    public CIContact createCIContact() {
        return new CIContact();
    }

    /**
     * Create an instance of {@link ReferenceSystemIdentifier }
     *
     * @return The instance
     */
    public ReferenceSystemIdentifier createReferenceSystemIdentifier() {
        return new ReferenceSystemIdentifier();
    }

    /**
     * Create an instance of {@link PresentationForm }
     *
     * @return The instance
     */
    public PresentationForm createPresentationForm() {
        return new PresentationForm();
    }

    /**
     * Create an instance of {@link DQDataQuality }
     *
     * @return The instance
     */
    public DQDataQuality createDQDataQuality() {
        return new DQDataQuality();
    }

    /**
     * Create an instance of {@link TransferOptions }
     *
     * @return The instance
     */
    public TransferOptions createTransferOptions() {
        return new TransferOptions();
    }

    /**
     * Create an instance of {@link DateOfNextUpdate }
     *
     * @return The instance
     */
    public DateOfNextUpdate createDateOfNextUpdate() {
        return new DateOfNextUpdate();
    }

    /**
     * Create an instance of {@link CITelephone }
     *
     * @return The instance
     */
    public CITelephone createCITelephone() {
        return new CITelephone();
    }

    /**
     * Create an instance of {@link MDMaintenanceFrequencyCode }
     *
     * @return The instance
     */
    public MDMaintenanceFrequencyCode createMDMaintenanceFrequencyCode() {
        return new MDMaintenanceFrequencyCode();
    }

    /**
     * Create an instance of {@link HoursOfService }
     *
     * @return The instance
     */
    public HoursOfService createHoursOfService() {
        return new HoursOfService();
    }

    /**
     * Create an instance of {@link MDGeometricObjectTypeCode }
     *
     * @return The instance
     */
    public MDGeometricObjectTypeCode createMDGeometricObjectTypeCode() {
        return new MDGeometricObjectTypeCode();
    }

    /**
     * Create an instance of {@link Measure }
     *
     * @return The instance
     */
    public Measure createMeasure() {
        return new Measure();
    }

    /**
     * Create an instance of {@link SpatialResolution }
     *
     * @return The instance
     */
    public SpatialResolution createSpatialResolution() {
        return new SpatialResolution();
    }

    /**
     * Create an instance of {@link Phone }
     *
     * @return The instance
     */
    public Phone createPhone() {
        return new Phone();
    }

    /**
     * Create an instance of {@link MDSpatialRepresentationTypeCode }
     *
     * @return The instance
     */
    public MDSpatialRepresentationTypeCode createMDSpatialRepresentationTypeCode() {
        return new MDSpatialRepresentationTypeCode();
    }

    /**
     * Create an instance of {@link CICitation }
     *
     * @return The instance
     */
    public CICitation createCICitation() {
        return new CICitation();
    }

    /**
     * Create an instance of {@link Linkage }
     *
     * @return The instance
     */
    public Linkage createLinkage() {
        return new Linkage();
    }

    /**
     * Create an instance of {@link MDDistribution }
     *
     * @return The instance
     */
    public MDDistribution createMDDistribution() {
        return new MDDistribution();
    }

    /**
     * Create an instance of {@link LILineage }
     *
     * @return The instance
     */
    public LILineage createLILineage() {
        return new LILineage();
    }

    /**
     * Create an instance of {@link MDDimension }
     *
     * @return The instance
     */
    public MDDimension createMDDimension() {
        return new MDDimension();
    }

    /**
     * Create an instance of {@link Abstract }
     *
     * @return The instance
     */
    public Abstract createAbstract() {
        return new Abstract();
    }

    /**
     * Create an instance of {@link FileIdentifier }
     *
     * @return The instance
     */
    public FileIdentifier createFileIdentifier() {
        return new FileIdentifier();
    }

    /**
     * Create an instance of {@link Level }
     *
     * @return The instance
     */
    public Level createLevel() {
        return new Level();
    }

    /**
     * Create an instance of {@link ResourceConstraints }
     *
     * @return The instance
     */
    public ResourceConstraints createResourceConstraints() {
        return new ResourceConstraints();
    }

    /**
     * Create an instance of {@link CharacterSet }
     *
     * @return The instance
     */
    public CharacterSet createCharacterSet() {
        return new CharacterSet();
    }

    /**
     * Create an instance of {@link Citation }
     *
     * @return The instance
     */
    public Citation createCitation() {
        return new Citation();
    }

    /**
     * Create an instance of {@link Statement }
     *
     * @return The instance
     */
    public Statement createStatement() {
        return new Statement();
    }

    /**
     * Create an instance of {@link Name }
     *
     * @return The instance
     */
    public Name createName() {
        return new Name();
    }

    /**
     * Create an instance of {@link EquivalentScale }
     *
     * @return The instance
     */
    public EquivalentScale createEquivalentScale() {
        return new EquivalentScale();
    }

    /**
     * Create an instance of {@link DeliveryPoint }
     *
     * @return The instance
     */
    public DeliveryPoint createDeliveryPoint() {
        return new DeliveryPoint();
    }

    /**
     * Create an instance of {@link DistributionInfo }
     *
     * @return The instance
     */
    public DistributionInfo createDistributionInfo() {
        return new DistributionInfo();
    }

    /**
     * Create an instance of {@link MDDigitalTransferOptions }
     *
     * @return The instance
     */
    public MDDigitalTransferOptions createMDDigitalTransferOptions() {
        return new MDDigitalTransferOptions();
    }

    /**
     * Create an instance of {@link EXExtent }
     *
     * @return The instance
     */
    public EXExtent createEXExtent() {
        return new EXExtent();
    }

    /**
     * Create an instance of {@link GeometricObjectCount }
     *
     * @return The instance
     */
    public GeometricObjectCount createGeometricObjectCount() {
        return new GeometricObjectCount();
    }

    /**
     * Create an instance of {@link UnitsOfDistribution }
     *
     * @return The instance
     */
    public UnitsOfDistribution createUnitsOfDistribution() {
        return new UnitsOfDistribution();
    }

    /**
     * Create an instance of {@link NorthBoundLatitude }
     *
     * @return The instance
     */
    public NorthBoundLatitude createNorthBoundLatitude() {
        return new NorthBoundLatitude();
    }

    /**
     * Create an instance of {@link Edition }
     *
     * @return The instance
     */
    public Edition createEdition() {
        return new Edition();
    }

    /**
     * Create an instance of {@link MaintenanceAndUpdateFrequency }
     *
     * @return The instance
     */
    public MaintenanceAndUpdateFrequency createMaintenanceAndUpdateFrequency() {
        return new MaintenanceAndUpdateFrequency();
    }

    /**
     * Create an instance of {@link EXGeographicBoundingBox }
     *
     * @return The instance
     */
    public EXGeographicBoundingBox createEXGeographicBoundingBox() {
        return new EXGeographicBoundingBox();
    }

    /**
     * Create an instance of {@link SouthBoundLatitude }
     *
     * @return The instance
     */
    public SouthBoundLatitude createSouthBoundLatitude() {
        return new SouthBoundLatitude();
    }

    /**
     * Create an instance of {@link CellGeometry }
     *
     * @return The instance
     */
    public CellGeometry createCellGeometry() {
        return new CellGeometry();
    }

    /**
     * Create an instance of {@link OtherConstraints }
     *
     * @return The instance
     */
    public OtherConstraints createOtherConstraints() {
        return new OtherConstraints();
    }

    /**
     * Create an instance of {@link TopologyLevel }
     *
     * @return The instance
     */
    public TopologyLevel createTopologyLevel() {
        return new TopologyLevel();
    }

    /**
     * Create an instance of {@link CIDateTypeCode }
     *
     * @return The instance
     */
    public CIDateTypeCode createCIDateTypeCode() {
        return new CIDateTypeCode();
    }

    /**
     * Create an instance of {@link Purpose }
     *
     * @return The instance
     */
    public Purpose createPurpose() {
        return new Purpose();
    }

    /**
     * Create an instance of {@link MDCharacterSetCode }
     *
     * @return The instance
     */
    public MDCharacterSetCode createMDCharacterSetCode() {
        return new MDCharacterSetCode();
    }

    /**
     * Create an instance of {@link Protocol }
     *
     * @return The instance
     */
    public Protocol createProtocol() {
        return new Protocol();
    }

    /**
     * Create an instance of {@link Type }
     *
     * @return The instance
     */
    public Type createType() {
        return new Type();
    }

    /**
     * Create an instance of {@link HierarchyLevel }
     *
     * @return The instance
     */
    public HierarchyLevel createHierarchyLevel() {
        return new HierarchyLevel();
    }

    /**
     * Create an instance of {@link EastBoundLongitude }
     *
     * @return The instance
     */
    public EastBoundLongitude createEastBoundLongitude() {
        return new EastBoundLongitude();
    }

    /**
     * Create an instance of {@link ContactInfo }
     *
     * @return The instance
     */
    public ContactInfo createContactInfo() {
        return new ContactInfo();
    }

    /**
     * Create an instance of {@link MDDimensionNameTypeCode }
     *
     * @return The instance
     */
    public MDDimensionNameTypeCode createMDDimensionNameTypeCode() {
        return new MDDimensionNameTypeCode();
    }

    /**
     * Create an instance of {@link TopicCategory }
     *
     * @return The instance
     */
    public TopicCategory createTopicCategory() {
        return new TopicCategory();
    }

    /**
     * Create an instance of {@link Code }
     *
     * @return The instance
     */
    public Code createCode() {
        return new Code();
    }

    /**
     * Create an instance of {@link WestBoundLongitude }
     *
     * @return The instance
     */
    public WestBoundLongitude createWestBoundLongitude() {
        return new WestBoundLongitude();
    }

    /**
     * Create an instance of {@link Voice }
     *
     * @return The instance
     */
    public Voice createVoice() {
        return new Voice();
    }

    /**
     * Create an instance of {@link MDRestrictionCode }
     *
     * @return The instance
     */
    public MDRestrictionCode createMDRestrictionCode() {
        return new MDRestrictionCode();
    }

    /**
     * Create an instance of {@link MDScopeCode }
     *
     * @return The instance
     */
    public MDScopeCode createMDScopeCode() {
        return new MDScopeCode();
    }

    /**
     * Create an instance of {@link MDVectorSpatialRepresentation }
     *
     * @return The instance
     */
    public MDVectorSpatialRepresentation createMDVectorSpatialRepresentation() {
        return new MDVectorSpatialRepresentation();
    }

    /**
     * Create an instance of {@link Contact }
     *
     * @return The instance
     */
    public Contact createContact() {
        return new Contact();
    }

    /**
     * Create an instance of {@link Country }
     *
     * @return The instance
     */
    public Country createCountry() {
        return new Country();
    }

    /**
     * Create an instance of {@link SupplementalInformation }
     *
     * @return The instance
     */
    public SupplementalInformation createSupplementalInformation() {
        return new SupplementalInformation();
    }

    /**
     * Create an instance of {@link DimensionName }
     *
     * @return The instance
     */
    public DimensionName createDimensionName() {
        return new DimensionName();
    }

    /**
     * Create an instance of {@link DataQualityInfo }
     *
     * @return The instance
     */
    public DataQualityInfo createDataQualityInfo() {
        return new DataQualityInfo();
    }

    /**
     * Create an instance of {@link MDKeywordTypeCode }
     *
     * @return The instance
     */
    public MDKeywordTypeCode createMDKeywordTypeCode() {
        return new MDKeywordTypeCode();
    }

    /**
     * Create an instance of {@link FileName }
     *
     * @return The instance
     */
    public FileName createFileName() {
        return new FileName();
    }

    /**
     * Create an instance of {@link NumberOfDimensions }
     *
     * @return The instance
     */
    public NumberOfDimensions createNumberOfDimensions() {
        return new NumberOfDimensions();
    }

    /**
     * Create an instance of {@link GraphicOverview }
     *
     * @return The instance
     */
    public GraphicOverview createGraphicOverview() {
        return new GraphicOverview();
    }

    /**
     * Create an instance of {@link DateType }
     *
     * @return The instance
     */
    public DateType createDateType() {
        return new DateType();
    }

    /**
     * Create an instance of {@link TransformationParameterAvailability }
     *
     * @return The instance
     */
    public TransformationParameterAvailability createTransformationParameterAvailability() {
        return new TransformationParameterAvailability();
    }

    /**
     * Create an instance of {@link Description }
     *
     * @return The instance
     */
    public Description createDescription() {
        return new Description();
    }

    /**
     * Create an instance of {@link GeometricObjectType }
     *
     * @return The instance
     */
    public GeometricObjectType createGeometricObjectType() {
        return new GeometricObjectType();
    }

    /**
     * Create an instance of {@link AdministrativeArea }
     *
     * @return The instance
     */
    public AdministrativeArea createAdministrativeArea() {
        return new AdministrativeArea();
    }

    /**
     * Create an instance of {@link DateStamp }
     *
     * @return The instance
     */
    public DateStamp createDateStamp() {
        return new DateStamp();
    }

    /**
     * Create an instance of {@link Date }
     *
     * @return The instance
     */
    public Date createDate() {
        // The fully qualified name keeps this bound to the package's own Date class, which is
        // separate from any other Date type a later import could bring in.
        return new com.torrerio.services.metadata.iso19139.Date();
    }

    /**
     * Create an instance of {@link IndividualName }
     *
     * @return The instance
     */
    public IndividualName createIndividualName() {
        return new IndividualName();
    }

    /**
     * Create an instance of {@link MDGridSpatialRepresentation }
     *
     * @return The instance
     */
    public MDGridSpatialRepresentation createMDGridSpatialRepresentation() {
        return new MDGridSpatialRepresentation();
    }

    /**
     * Create an instance of {@link GeometricObjects }
     *
     * @return The instance
     */
    public GeometricObjects createGeometricObjects() {
        return new GeometricObjects();
    }

    /**
     * Create an instance of {@link OrganisationName }
     *
     * @return The instance
     */
    public OrganisationName createOrganisationName() {
        return new OrganisationName();
    }

    /**
     * Create an instance of {@link IdentificationInfo }
     *
     * @return The instance
     */
    public IdentificationInfo createIdentificationInfo() {
        return new IdentificationInfo();
    }

    /**
     * Create an instance of {@link Role }
     *
     * @return The instance
     */
    public Role createRole() {
        return new Role();
    }

    /**
     * Create an instance of {@link MDLegalConstraints }
     *
     * @return The instance
     */
    public MDLegalConstraints createMDLegalConstraints() {
        return new MDLegalConstraints();
    }

    /**
     * Create an instance of {@link MDMetadata }
     *
     * @return The instance
     */
    public MDMetadata createMDMetadata() {
        return new MDMetadata();
    }

    /**
     * Create an instance of {@link AxisDimensionProperties }
     *
     * @return The instance
     */
    public AxisDimensionProperties createAxisDimensionProperties() {
        return new AxisDimensionProperties();
    }

    /**
     * Create an instance of {@link Resolution }
     *
     * @return The instance
     */
    public Resolution createResolution() {
        return new Resolution();
    }

    /**
     * Create an instance of {@link Address }
     *
     * @return The instance
     */
    public Address createAddress() {
        return new Address();
    }

    /**
     * Create an instance of {@link MetadataStandardVersion }
     *
     * @return The instance
     */
    public MetadataStandardVersion createMetadataStandardVersion() {
        return new MetadataStandardVersion();
    }

    /**
     * Create an instance of {@link MetadataStandardName }
     *
     * @return The instance
     */
    public MetadataStandardName createMetadataStandardName() {
        return new MetadataStandardName();
    }

    /**
     * Create an instance of {@link UseConstraints }
     *
     * @return The instance
     */
    public UseConstraints createUseConstraints() {
        return new UseConstraints();
    }

    /**
     * Create an instance of {@link Language }
     *
     * @return The instance
     */
    public Language createLanguage() {
        return new Language();
    }

    /**
     * Create an instance of {@link CIResponsibleParty }
     *
     * @return The instance
     */
    public CIResponsibleParty createCIResponsibleParty() {
        return new CIResponsibleParty();
    }

    /**
     * Create an instance of {@link MDResolution }
     *
     * @return The instance
     */
    public MDResolution createMDResolution() {
        return new MDResolution();
    }

    /**
     * Create an instance of {@link TransferSize }
     *
     * @return The instance
     */
    public TransferSize createTransferSize() {
        return new TransferSize();
    }

    /**
     * Create an instance of {@link MDTopologyLevelCode }
     *
     * @return The instance
     */
    public MDTopologyLevelCode createMDTopologyLevelCode() {
        return new MDTopologyLevelCode();
    }

    /**
     * Create an instance of {@link Lineage }
     *
     * @return The instance
     */
    public Lineage createLineage() {
        return new Lineage();
    }

    /**
     * Create an instance of {@link ElectronicMailAddress }
     *
     * @return The instance
     */
    public ElectronicMailAddress createElectronicMailAddress() {
        return new ElectronicMailAddress();
    }

    /**
     * Create an instance of {@link Facsimile }
     *
     * @return The instance
     */
    public Facsimile createFacsimile() {
        return new Facsimile();
    }

    /**
     * Create an instance of {@link Extent }
     *
     * @return The instance
     */
    public Extent createExtent() {
        return new Extent();
    }

    /**
     * Create an instance of {@link DimensionSize }
     *
     * @return The instance
     */
    public DimensionSize createDimensionSize() {
        return new DimensionSize();
    }

    /**
     * Create an instance of {@link MDDataIdentification }
     *
     * @return The instance
     */
    public MDDataIdentification createMDDataIdentification() {
        return new MDDataIdentification();
    }

    /**
     * Create an instance of {@link GeographicElement }
     *
     * @return The instance
     */
    public GeographicElement createGeographicElement() {
        return new GeographicElement();
    }

    /**
     * Create an instance of {@link MDCellGeometryCode }
     *
     * @return The instance
     */
    public MDCellGeometryCode createMDCellGeometryCode() {
        return new MDCellGeometryCode();
    }

    /**
     * Create an instance of {@link ReferenceSystemInfo }
     *
     * @return The instance
     */
    public ReferenceSystemInfo createReferenceSystemInfo() {
        return new ReferenceSystemInfo();
    }

    /**
     * Create an instance of {@link MDMaintenanceInformation }
     *
     * @return The instance
     */
    public MDMaintenanceInformation createMDMaintenanceInformation() {
        return new MDMaintenanceInformation();
    }

    /**
     * Create an instance of {@link RSIdentifier }
     *
     * @return The instance
     */
    public RSIdentifier createRSIdentifier() {
        return new RSIdentifier();
    }

    /**
     * Create an instance of {@link Keyword }
     *
     * @return The instance
     */
    public Keyword createKeyword() {
        return new Keyword();
    }

    /**
     * Create an instance of {@link MDBrowseGraphic }
     *
     * @return The instance
     */
    public MDBrowseGraphic createMDBrowseGraphic() {
        return new MDBrowseGraphic();
    }

    /**
     * Create an instance of {@link Scope }
     *
     * @return The instance
     */
    public Scope createScope() {
        return new Scope();
    }

    /**
     * Create an instance of {@link CIAddress }
     *
     * @return The instance
     */
    public CIAddress createCIAddress() {
        return new CIAddress();
    }

    /**
     * Create an instance of {@link SpatialRepresentationInfo }
     *
     * @return The instance
     */
    public SpatialRepresentationInfo createSpatialRepresentationInfo() {
        return new SpatialRepresentationInfo();
    }

    /**
     * Create an instance of {@link MDKeywords }
     *
     * @return The instance
     */
    public MDKeywords createMDKeywords() {
        return new MDKeywords();
    }

    /**
     * Create an instance of {@link AccessConstraints }
     *
     * @return The instance
     */
    public AccessConstraints createAccessConstraints() {
        return new AccessConstraints();
    }

    /**
     * Create an instance of {@link FileDescription }
     *
     * @return The instance
     */
    public FileDescription createFileDescription() {
        return new FileDescription();
    }

    /**
     * Create an instance of {@link CIRoleCode }
     *
     * @return The instance
     */
    public CIRoleCode createCIRoleCode() {
        return new CIRoleCode();
    }

    /**
     * Create an instance of {@link DescriptiveKeywords }
     *
     * @return The instance
     */
    public DescriptiveKeywords createDescriptiveKeywords() {
        return new DescriptiveKeywords();
    }

    /**
     * Create an instance of {@link Status }
     *
     * @return The instance
     */
    public Status createStatus() {
        return new Status();
    }

    /**
     * Create an instance of {@link CIOnlineResource }
     *
     * @return The instance
     */
    public CIOnlineResource createCIOnlineResource() {
        return new CIOnlineResource();
    }

    /**
     * Create an instance of {@link CIDate }
     *
     * @return The instance
     */
    public CIDate createCIDate() {
        return new CIDate();
    }

    /**
     * Create an instance of {@link CIPresentationFormCode }
     *
     * @return The instance
     */
    public CIPresentationFormCode createCIPresentationFormCode() {
        return new CIPresentationFormCode();
    }

    /**
     * Create an instance of {@link MDRepresentativeFraction }
     *
     * @return The instance
     */
    public MDRepresentativeFraction createMDRepresentativeFraction() {
        return new MDRepresentativeFraction();
    }

    /**
     * Create an instance of {@link PostalCode }
     *
     * @return The instance
     */
    public PostalCode createPostalCode() {
        return new PostalCode();
    }

    /**
     * Create an instance of {@link MDReferenceSystem }
     *
     * @return The instance
     */
    public MDReferenceSystem createMDReferenceSystem() {
        return new MDReferenceSystem();
    }

    /**
     * Create an instance of {@link MDProgressCode }
     *
     * @return The instance
     */
    public MDProgressCode createMDProgressCode() {
        return new MDProgressCode();
    }

    /**
     * Create an instance of {@link Title }
     *
     * @return The instance
     */
    public Title createTitle() {
        return new Title();
    }

    /**
     * Create an instance of {@link MDGeometricObjects }
     *
     * @return The instance
     */
    public MDGeometricObjects createMDGeometricObjects() {
        return new MDGeometricObjects();
    }

    /**
     * Create an instance of {@link PositionName }
     *
     * @return The instance
     */
    public PositionName createPositionName() {
        return new PositionName();
    }

    /**
     * Create an instance of {@link ResourceMaintenance }
     *
     * @return The instance
     */
    public ResourceMaintenance createResourceMaintenance() {
        return new ResourceMaintenance();
    }

    /**
     * Create an instance of {@link SpatialRepresentationType }
     *
     * @return The instance
     */
    public SpatialRepresentationType createSpatialRepresentationType() {
        // The factories above carry no annotation; JAXB finds them through @XmlRegistry and
        // matches them to the classes by return type.
        return new SpatialRepresentationType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigDecimal }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Real")
    public JAXBElement<BigDecimal> createReal(BigDecimal value) {
        // The null scope declares Real as a global element, so it matches wherever gco:Real
        // appears rather than only inside one enclosing type.
        return new JAXBElement<>(realQName, BigDecimal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gmd", name = "URL")
    public JAXBElement<String> createURL(String value) {
        // The value is not checked, so a null value yields an element with no content, which JAXB
        // may write as nil or leave out, depending on the marshaller.
        return new JAXBElement<>(urlQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Double }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Decimal")
    public JAXBElement<Double> createDecimal(Double value) {
        // Decimal is typed as Double here while Real uses BigDecimal, so Decimal values take on
        // binary floating point rounding, for example 0.1 is stored as the nearest double and not
        // exactly.
        return new JAXBElement<>(decimalQName, Double.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gmd", name = "MD_TopicCategoryCode")
    public JAXBElement<String> createMDTopicCategoryCode(String value) {
        return new JAXBElement<>(mdTopicCategoryCodeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Date")
    public JAXBElement<String> createDate(String value) {
        // The name createDate differs from the no-argument createDate only in its parameter list;
        // this overload returns a gco:Date element that holds the date as raw text, not the Date
        // class.
        return new JAXBElement<>(dateQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "DateTime")
    public JAXBElement<String> createDateTime(String value) {
        // The date-time text is passed through as given, with no parsing or format check, so a
        // malformed value is only caught if schema validation runs.
        return new JAXBElement<>(dateTimeQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "CharacterString")
    public JAXBElement<String> createCharacterString(String value) {
        return new JAXBElement<>(characterStringQName, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Boolean")
    public JAXBElement<Boolean> createBoolean(Boolean value) {
        return new JAXBElement<>(booleanQName, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     * @param value Java instance representing xml element's value.
     * @return The instance
     */
    @XmlElementDecl(namespace = "http://www.isotc211.org/2005/gco", name = "Integer")
    public JAXBElement<String> createInteger(String value) {
        // Integer is carried as a String, so there is no range limit or overflow on the Java side,
        // and digits are not checked before they are written out.
        return new JAXBElement<>(integerQName, String.class, null, value);
    }

}
