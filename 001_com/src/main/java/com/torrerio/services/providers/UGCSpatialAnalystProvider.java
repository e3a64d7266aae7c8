/*
 * Runs 2D and 3D spatial analysis over the datasets of one analyst workspace: buffers, overlays,
 * isolines and isoregions, interpolation, terrain and hydrology, Thiessen polygons, distance and
 * density, linear referencing, and 3D model operations. Each public method turns service parameter
 * and geometry types into engine objects, calls an engine analyst, and converts the engine result
 * back into a service result object, usually through the workspace manager and result builder that
 * setProviderContext creates. Many operations call refreshLock.requestArrive and then take the
 * provider ReentrantLock, releasing both in nested finally blocks, while pauseForRefreshWorkspace
 * and refreshWorkspaceFinished drive the refresh lock around a workspace reload. Scratch datasets
 * go into in-memory datasources opened under an alias and closed by that alias when the call ends,
 * and the scratch names are kept in the shared datasetPrefix and defaultValue fields.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferEndType;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Model;
import com.torrerio.data.Point3D;
import com.torrerio.realspace.threeddesigner.BooleanOperator3D;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.realspace.threeddesigner.SpatialQuery3D;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.Geometry3DInfo;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.ViewShedType;
import org.apache.commons.lang.RandomStringUtils;
import com.torrerio.data.GeoCircle3D;
import com.torrerio.data.GeoSphere;
import com.torrerio.data.Plane;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.threeddesigner.JoinType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoPoint3D;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import java.net.URL;
import java.util.Arrays;
import org.apache.commons.io.FileUtils;
import com.torrerio.realspace.threeddesigner.CacheProcessor3D;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SunlightAnalysisPointResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import java.util.Calendar;
import java.util.TimeZone;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.data.Feature;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.util.XMLTool;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.Point2Ds;
import com.torrerio.services.components.commontypes.AbstractProximityAnalystParameter;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.analyst.spatialanalyst.Interpolator;
import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Geometrist;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.StatisticMode;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.data.DynamicSegmentInfo;
import com.torrerio.data.DynamicSegmentRole;
import com.torrerio.data.Point3Ds;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.analyst.spatialanalyst.CalculationTerrain;
import com.torrerio.data.Colors;
import com.torrerio.data.GeoLine;
import com.torrerio.data.SpatialRelationType;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import java.awt.Color;
import com.torrerio.analyst.spatialanalyst.DistanceAnalyst;
import com.torrerio.analyst.spatialanalyst.DistanceAnalystParameter;
import com.torrerio.analyst.spatialanalyst.PathLineResult;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.realspace.spatialanalyst.ProfileAnalyst;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.analyst.spatialanalyst.DensityAnalyst;
import com.torrerio.analyst.spatialanalyst.DensityAnalystParameter;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.analyst.terrainanalyst.HydrologyAnalyst;
import com.torrerio.analyst.terrainanalyst.StreamOrderType;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoRectangle;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;

/**
 * Holds the workspace, helper objects and name caches that all calls share, so the state built by
 * initialize is read by almost every analysis method. Giving a new provider context, or refreshing
 * the workspace, rebuilds that state by running setProviderContext again with the stored context.
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
		SpatialAnalystProvider, WorkspaceRefreshable {
	/**
	 * Checked error for setup failures raised inside initialize. setProviderContext catches it and
	 * only logs a warning, so callers of the constructors or of setProviderContext never receive
	 * it and must find out about a failed setup through later errors.
	 */
	private static class InitException extends Exception {
		private static final long serialVersionUID = -9006270291474959735L;

		public InitException( String message ) {
			super( message );
		}

		public InitException( String message, Throwable e ) {
			super( message, e );
		}
	}

	/**
	 * Localized message table for the error, warning and debug texts used here; getMessage takes a
	 * message key and, for many keys, extra values such as a dataset sign or a field name that are
	 * passed along with the key.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.SpatialAnalystProvider" );

	/**
	 * Message conveyor for the JVM default locale; the localized logger factory and the class
	 * logger below are both built on it, so log texts follow the same locale.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor( Locale.getDefault() );
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory( messageConveyor );
	/**
	 * Class logger. Setup failures, failed pyramid builds, dynamic segment clean-up results and
	 * the smoothing-method fallback are reported through it instead of being thrown to the caller.
	 */
	private static LocLogger logger = loggerFactory.getLocLogger( UGCSpatialAnalystProvider.class );

	/**
	 * Surface analyst for isoline and isoregion extraction, created by createSurfaceAnalyst at the
	 * start of initialize and read through getSurfaceAnalyst by the point-based extraction
	 * methods.
	 */
	private SurfaceAnalyst surfaceAnalyst;
	private Workspace workspace;
	private Datasource datasource;

	/**
	 * Dataset buffer analyst used by bufferRecordset and bufferDataset; single-geometry buffers do
	 * not use it and go straight to BufferAnalystGeometry instead.
	 */
	private BufferAnalyst bufferAnalyst;
	/**
	 * Linear referencing analyst; generateSpatialData calls it to build the event result dataset
	 * once any existing dynamic segment result has been handled.
	 */
	private LinearReferencing linearReferencing;

	/**
	 * Resolves dataset signs of the form name@datasource, datasources by alias or index, available
	 * dataset names and the temporary dataset sign. Nearly every method reads it, so it must be
	 * set by initialize or setWorkspaceManager before any analysis runs; a failed setup leaves it
	 * null.
	 */
	private SpatialAnalystWorkspaceManager workspaceManager;
	/**
	 * Turns the record IDs found by a spatial relation query into paged GeoRelationResult records;
	 * built last in initialize from the workspace manager.
	 */
	private GeoRelationAnalystTool geoRelationAnalystTool;
	/**
	 * Builds DatasetSpatialAnalystResult objects from result datasets and return options. Its
	 * constructor receives the workspace manager, which is why initialize creates it only after
	 * the manager exists.
	 */
	private DatasetSpatialAnalystResultBuilder resultBuilder;
	/**
	 * Converts extract parameters and clip regions and fits extract ranges for the isoline and
	 * isoregion methods; it can be replaced through setAnalystTool.
	 */
	private SpatialAnalystTool spatialAnalystTool;

	/**
	 * Workspace that analysis reads from: a datasource-only workspace when no workspace path is
	 * configured, otherwise an opened workspace wrapped with this provider. dispose releases it.
	 */
	private IWorkspace analystWorkspace;
	/**
	 * Coordinates analysis calls with workspace refreshes: analysis methods pair requestArrive
	 * with requestFinished in a finally block, and the refresh callbacks call blockRequest and
	 * continueRequest on the same object.
	 */
	private WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();
	/**
	 * Context last given to setProviderContext, kept so that a workspace refresh can run the whole
	 * setup again with the same configuration.
	 */
	private ProviderContext providerContext;
	// 保存数据源名称和数据集名称的列表
	private List<String> datasourceNames;
	/**
	 * Dataset names per datasource alias after included-dataset filtering. loadDatasourceDatasets
	 * builds a new map in a local variable and then assigns it in one step, and getDatasetNames
	 * hands out copies, so callers never hold the provider's own lists.
	 */
	private Map<String, List<String>> datasetNamesByDatasource = new HashMap<String, List<String>>();
	/**
	 * Provider-wide lock that serializes operations which create, delete or fill datasets or
	 * change the shared scratch names. Where a method uses both locks it is taken after
	 * requestArrive and released in a finally nested inside the one that calls requestFinished, so
	 * the unlock still runs if requestFinished throws. Being reentrant, it can be taken again by a
	 * helper such as runGeometryOverlay.
	 */
	private ReentrantLock lock = new ReentrantLock();

	private static final String generateParameterInvalidKey = "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid";
	private static final String checkParameterNullKey = "UGCSpatialAnalystProvider.checkParameter.null";
	private static final int maxLineSegments = 500;
	private static final String tmpDatasetName = "tmp_dataset";
	private static final String tmpDatasetResult = "tmp_dataset_result";
	/**
	 * Name of the last scratch dataset made by createPointDataset or createVectorDataset.
	 * deleteTempDatasets deletes a dataset of this name from the datasource it is given, so the
	 * field is state carried between calls and each writer sets it while holding the provider
	 * lock.
	 */
	private String datasetPrefix = StringUtils.EMPTY;
	/**
	 * Name of the interim interpolation grid used when interpolate is asked to clip;
	 * deleteTempDatasets removes a dataset of this name. It stays empty until the first clipped
	 * interpolation.
	 */
	private String defaultValue = StringUtils.EMPTY;
	private static final String tmpZValueName = "tmp_zValue";
	/**
	 * Configuration read in initialize. Its workspacePath or datasourceInfos decide how the
	 * analyst workspace is opened, and it is handed to the workspace manager as well.
	 */
	private UGCSpatialAnalystProviderSetting providerSetting = null;
	/**
	 * Configured datasource entries, kept only when the workspace is built from datasources.
	 * findDatasourceInfo searches them by alias to apply their included dataset names; for a
	 * workspace path setup it stays null and no filtering happens.
	 */
	private List<FilteredDatasourceInfo> filteredDatasources;

	/**
	 * Creates a provider without context. Only the license is checked, so every
	 * workspace-dependent field stays null until setProviderContext is called.
	 */
	public UGCSpatialAnalystProvider() {
		checkLicense();
	}

	/**
	 * Asks LicenseChecker whether the SPATIAL license is allowed with ENTERPRISE and PROFESSIONAL
	 * as the source types, and throws InvalidLicenseException with a localized message otherwise.
	 * Many public methods call it first, so the license is checked again on each of those requests
	 * rather than only once at construction.
	 */
	private void checkLicense() {
		List<LicenseType> sourceTypes = new ArrayList<LicenseType>();
		sourceTypes.add( LicenseType.ENTERPRISE );
		sourceTypes.add( LicenseType.PROFESSIONAL );
		if( !LicenseChecker.isAllowed( sourceTypes, LicenseType.SPATIAL ) ) {
			throw new InvalidLicenseException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.constructor.license.illegal" ) );
		}
	}

	/**
	 * Builds and sets up the provider in one step. It goes straight to setProviderContext, which
	 * logs setup errors instead of throwing them, so a bad context still yields an object.
	 */
	public UGCSpatialAnalystProvider( ProviderContext providerContext ) {
		this.setProviderContext( providerContext );
	}

	@Override
	public void setProviderContext( ProviderContext providerContext ) {
		// Setup failures end here: an InitException or an unknown configured datasource name is
		// logged as a warning, and the provider keeps whatever fields initialize had already set
		// before the failure.
		try {
			// The context is stored before initialize runs, so a later workspace refresh can retry
			// the setup with it even when this attempt fails.
			this.providerContext = providerContext;
			initialize( providerContext );
		} catch( InitException e ) {
			logger.warn( e.getMessage(), e );
		} catch( InvalidDatasourceNameException e ) {
			// An unknown configured datasource name gets its own warning, with the exception
			// message passed as the message argument.
			logger.warn( resourceManager.getMessage( "UGCSpatialAnalystProvider.setProviderContext.datasource.notExist",
					e.getMessage() ) );
		}
	}

	/**
	 * Sets up shared state in a fixed order: the three analysts, the configuration, the analyst
	 * workspace, the workspace manager, a workspace listener, the result builder, the analyst
	 * tool, the dataset name caches and the relation tool. Each step after the manager reads it,
	 * so that order must be kept.
	 */
	private void initialize( ProviderContext providerContext ) throws InitException, InvalidDatasourceNameException {
		// The three analysts are created before the context is checked, so they exist even when
		// setup stops at a null context or a missing configuration.
		surfaceAnalyst = createSurfaceAnalyst();
		bufferAnalyst = createBufferAnalyst();
		linearReferencing = createLinearReferencing();

		// A null context stops setup with the context-null message.
		if( providerContext == null ) {
			throw new InitException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.setContext.context.null" ) );
		}
		try {
			// Any exception while reading the configuration is wrapped in an InitException that
			// keeps the original exception as its cause.
			providerSetting = providerContext
					.getConfig( UGCSpatialAnalystProviderSetting.class );
		} catch( Exception e ) {
			throw new InitException( e.getMessage(), e );
		}
		// A context that has no configuration of this type also stops setup.
		if( providerSetting == null ) {
			throw new InitException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.setContext.config.null" ) );
		}
		String workspacePath = providerSetting.workspacePath;
		// A null or blank workspace path selects the datasource-list setup; a path of three
		// spaces, for example, trims to an empty string and counts as missing.
		if( workspacePath == null || workspacePath.trim().length() == 0 ) {
			List<FilteredDatasourceInfo> datasourceInfos = providerSetting.datasourceInfos;
			// Without a path the configuration must list at least one datasource; an empty or null
			// list stops setup with the illegal workspace path message.
			if( datasourceInfos == null || datasourceInfos.size() == 0 ) {
				throw new InitException(
						resourceManager.getMessage( "UGCSpatialAnalystProvider.setContext.workspacePath.illegal",
								workspacePath ) );
			}
			// Opens a workspace made only of the configured datasources; if open returns false,
			// setup stops and the message carries that workspace's connection info.
			OnlyContainDatasourceWorkspace tmpWorkspace = new OnlyContainDatasourceWorkspace( datasourceInfos, true );
			if( !tmpWorkspace.open() ) {
				throw new InitException( resourceManager.getMessage(
						"UGCSpatialAnalystProvider.setContext.openWorkspace.failed", tmpWorkspace.getConnectionInfo() ) );
			}
			// The datasource entries are remembered only in this branch, which is why dataset
			// filtering applies only to datasource-list setups.
			filteredDatasources = datasourceInfos;
			analystWorkspace = tmpWorkspace;
		} else {
			// The workspace for a path comes from WorkspaceContainer, keyed by the parsed
			// connection info and with this provider passed in; a null result stops setup with the
			// path in the message.
			Workspace workspace = WorkspaceContainer.get( WorkspaceConnectionInfo.parse( workspacePath ), this );
			if( workspace == null ) {
				throw new InitException( resourceManager.getMessage(
						"UGCSpatialAnalystProvider.setContext.openWorkspace.failed", workspacePath ) );
			}
			logger.debug( resourceManager.getMessage( "OpenWorkspaceSucceed",
					FilenameUtils.normalize( new File( workspacePath ).getAbsolutePath() ) ) );
			// The opened workspace is wrapped together with this provider, so both setups end with
			// an IWorkspace in analystWorkspace.
			analystWorkspace = new UGOWorkspaceWraped( workspace, this );
		}
		// The workspace manager gets the analyst workspace and the provider setting; it must exist
		// before the result builder, analyst tool, name caches and relation tool below, which all
		// read it.
		workspaceManager = createWorkspaceManager( analystWorkspace );

		// 添加工作空间监听
		new SpatialAnalystWorkspaceListener( this, analystWorkspace );

		// Just before this line a SpatialAnalystWorkspaceListener is constructed with this
		// provider and the analyst workspace, and no reference to it is kept here. The result
		// builder is then created from getWorkspaceManager.
		resultBuilder = createResultBuilder();
		spatialAnalystTool = createSpatialAnalystTool();
		// Fills datasourceNames and datasetNamesByDatasource from the new workspace, applying the
		// included-dataset filters of the configured datasources.
		loadDatasourceDatasets();
		// The relation tool is created last and directly, without a factory method.
		geoRelationAnalystTool = new GeoRelationAnalystTool( workspaceManager );
	}

	/**
	 * Package-private factory; initialize obtains each helper through one of these small methods
	 * instead of constructing it inline, and each call returns a new instance.
	 */
	SpatialAnalystTool createSpatialAnalystTool() {
		return new SpatialAnalystTool();
	}

	DatasetSpatialAnalystResultBuilder createResultBuilder() {
		// Reads the workspace manager through its getter, so the manager must already be set when
		// the builder is made.
		return new DatasetSpatialAnalystResultBuilder( getWorkspaceManager() );
	}

	/**
	 * The manager receives both the analyst workspace and providerSetting, so providerSetting must
	 * already be read from the context.
	 */
	SpatialAnalystWorkspaceManager createWorkspaceManager( IWorkspace analystWorkspace ) {
		return new SpatialAnalystWorkspaceManager( analystWorkspace, providerSetting );
	}

	SurfaceAnalyst createSurfaceAnalyst() {
		return new SurfaceAnalyst();
	}

	BufferAnalyst createBufferAnalyst() {
		return new BufferAnalyst();
	}

	LinearReferencing createLinearReferencing() {
		return new LinearReferencing();
	}

	/**
	 * Releases the workspace that createTempDatasource may have created and the analyst workspace
	 * opened by initialize. The fields are not cleared afterwards.
	 */
	@Override
	public void dispose() {
		// This field is set only when createTempDatasource had to create a workspace of its own;
		// otherwise it is null and skipped.
		if( workspace != null ) {
			workspace.dispose();
		}

		if( analystWorkspace != null ) {
			analystWorkspace.dispose();
		}
	}

	/**
	 * Geometry-only overload: wraps the geometry with a null coordinate system, which the main
	 * overload then replaces with a non-earth planar system.
	 */
	public GeometrySpatialAnalystResult buffer( Geometry sourceGeometry,
			BufferAnalystParameter bufferAnalystParameter, GeometrySpatialAnalystResultSetting resultSetting ) {
		GeometryWithPrjCoordSys geoParam = new GeometryWithPrjCoordSys( sourceGeometry, null );
		return this.buffer( geoParam, bufferAnalystParameter, resultSetting );
	}

	/**
	 * Buffers one service geometry: validates it, converts geometry and parameter to engine types,
	 * checks the converted parameter against the geometry, buffers in the request's coordinate
	 * system and converts the region back. It holds only the refresh lock, not the provider lock.
	 */
	public GeometrySpatialAnalystResult buffer( GeometryWithPrjCoordSys sourceGeometry,
			BufferAnalystParameter bufferAnalystParameter, GeometrySpatialAnalystResultSetting resultSetting ) {
		checkLicense();
		this.refreshLock.requestArrive();
		try {
			// For plain geometries checkGeometry returns a copy with parts filled in, so the parts
			// fix never reaches the caller's object; compound and 3D geometries come back
			// unchanged.
			Geometry bufferSourceGeometry = checkBufferGeometry( sourceGeometry );
			com.torrerio.data.Geometry ugoSourceGeometry = CommontypesConversion.getUGOGeometry( bufferSourceGeometry );
			// The conversion rejects a null parameter and more than 200 semicircle segments before
			// any engine work starts.
			com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param = convertBufferParameter( bufferAnalystParameter );
			BufferAnalystParameterChecker.newInstance( ugoSourceGeometry, param ).check();
			// A request without a coordinate system, or one whose conversion returns null, is
			// buffered in a PCS_NON_EARTH system.
			PrjCoordSysType tmpPrjCoordSysType = PrjCoordSysType.PCS_NON_EARTH;
			PrjCoordSys tmPrjCoordSys = CommontypesConversion
					.getUGOPrjCoordSys( sourceGeometry.prjCoordSys );
			if( tmPrjCoordSys == null ) {
				tmPrjCoordSys = new PrjCoordSys( tmpPrjCoordSysType );
			}
			// Geometry is returned unless the caller sent a setting with returnGeometry false: a
			// null setting gives true, returnGeometry true gives true, and returnGeometry false
			// gives a result that carries only the success flag.
			boolean returnGeometry = false;
			if( resultSetting == null ) {
				returnGeometry = true;
			} else {
				if( resultSetting.returnGeometry == true ) {
					returnGeometry = true;
				}
			}
			// 缓冲区分析
			GeoRegion bufferResult = BufferAnalystGeometry.createBuffer( ugoSourceGeometry, param,
					tmPrjCoordSys );
			// toGeometryResult reports failure when the engine returned no region, and disposes
			// the engine region after converting it.
			return toGeometryResult( bufferResult, returnGeometry );
		} finally {
			this.refreshLock.requestFinished();
		}
	}

	/**
	 * Validates a buffer source using the buffer-specific message prefix; compound and 3D
	 * geometries pass through unchanged.
	 */
	Geometry checkBufferGeometry( Geometry geometry ) {
		return checkGeometry( geometry,
				resourceManager.getMessage( "UGCSpatialAnalystProvider.checkBufferGeometry.geometry.illegal" ) );
	}

	/**
	 * Maps the service buffer parameter onto the engine one. endType ROUND gives ROUND, any other
	 * value including null gives FLAT. semicircleLineSegment 2 becomes 4, 120 stays 120, 250
	 * throws. A missing left or right distance stays null; otherwise the distance object's
	 * getDistance value is passed on.
	 */
	private com.torrerio.analyst.spatialanalyst.BufferAnalystParameter convertBufferParameter(
			BufferAnalystParameter bufferAnalystParameter ) {
		if( bufferAnalystParameter == null ) {
			throw new IllegalArgumentException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.convertBufferParameter.param.null" ) );
		}
		com.torrerio.analyst.spatialanalyst.BufferAnalystParameter analystParameter = new com.torrerio.analyst.spatialanalyst.BufferAnalystParameter();

		analystParameter.setEndType( BufferEndType.ROUND.equals( bufferAnalystParameter.endType )
				? com.torrerio.analyst.spatialanalyst.BufferEndType.ROUND
				: com.torrerio.analyst.spatialanalyst.BufferEndType.FLAT );

		// The upper bound is checked before the lower clamp, so 201 and above fail while values
		// below 4 are raised without an error.
		if( bufferAnalystParameter.semicircleLineSegment > 200 ) {
			throw new IllegalArgumentException( resourceManager.getMessage(
					"UGCSpatialAnalystProvider.convertBufferParameter.param.semicircleLineSegment.greaterThan200" ) );
		}
		analystParameter.setSemicircleLineSegment(
				bufferAnalystParameter.semicircleLineSegment < 4 ? 4 : bufferAnalystParameter.semicircleLineSegment );
		// The distance is passed as an Object, so it may be a number or a field name;
		// queryRecordset later looks at String values.
		Object bufferLeftDistance = bufferAnalystParameter.leftDistance == null ? null
				: bufferAnalystParameter.leftDistance.getDistance();
		analystParameter.setLeftDistance( bufferLeftDistance );

		Object bufferRightDistance = bufferAnalystParameter.rightDistance == null ? null
				: bufferAnalystParameter.rightDistance.getDistance();
		analystParameter.setRightDistance( bufferRightDistance );

		// The radius unit goes through the shared conversion helper.
		analystParameter.setRadiusUnit( CommontypesConversion.getUGOBufferRadiusUnit( bufferAnalystParameter.radiusUnit ) );
		return analystParameter;
	}

	/**
	 * Buffers only the records of an already filtered recordset, passing the setting's union and
	 * attribute-retention flags; returns the engine's success flag.
	 */
	private boolean bufferRecordset( Recordset recordset, DatasetVector resultDataset,
			com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param, BufferResultSetting bufferResultSetting ) {
		return bufferAnalyst.createBufferFromRecordset( recordset, resultDataset, param, bufferResultSetting.isUnion,
				bufferResultSetting.isAttributeRetained );
	}

	/**
	 * Buffers every record of the source dataset with the same two flags as bufferRecordset.
	 */
	private boolean bufferDataset( DatasetVector sourceDatasetVector, DatasetVector resultDataset,
			com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param, BufferResultSetting bufferResultSetting ) {
		return bufferAnalyst.createBuffer( sourceDatasetVector, resultDataset, param, bufferResultSetting.isUnion,
				bufferResultSetting.isAttributeRetained );
	}

	/**
	 * Buffers the records of a dataset named name@datasource into a region dataset and builds the
	 * result from it. Order: resolve the source, copy the filter, normalize the result setting
	 * (which may register the result sign), resolve a return option, convert and check the
	 * parameter, create the result dataset, buffer, and build. The inner finally removes the
	 * result sign from the manager's exist list whatever happens.
	 */
	public DatasetSpatialAnalystResult buffer( String sourceDataset, QueryParameter sourceDatasetFilter,
			BufferAnalystParameter bufferAnalystParameter, BufferResultSetting resultSetting ) {
		checkLicense();
		this.refreshLock.requestArrive();
		// Where both locks are used, the refresh lock is announced first and the provider lock
		// taken second; the finally at the end calls requestFinished first and unlocks in an inner
		// finally, so the unlock runs even if requestFinished throws.
		this.lock.lock();
		try {

			// For roads@World the sign splits into [roads, World]; index 1 is the datasource and
			// index 0 the dataset, which is why they are passed in that order.
			String[] datasetInfo = splitDatasetSign( sourceDataset );
			DatasetVector sourceDatasetVector = getBufferSourceDataset( datasetInfo[1], datasetInfo[0] );

			// A new QueryParameter is built from the caller's filter, so later steps work on a
			// separate object; null stays null and means no filter.
			QueryParameter copySourceDatasetFilter = sourceDatasetFilter == null ? null
					: new QueryParameter( sourceDatasetFilter );

			// The parameter variable is replaced by a normalized setting whose mode and result
			// sign are filled in; later steps, and the finally clean-up, read that normalized
			// setting.
			resultSetting = prepareBufferSetting( resultSetting, sourceDatasetVector );

			// Collects what the result builder needs: the target dataset, any existing dataset
			// being replaced, the success flag and the return option.
			DatasetSpatialAnalystResultBuildContext context = new DatasetSpatialAnalystResultBuildContext();
			try {
				// prepareReturnOption always assigns a newly generated available sign in the
				// source datasource. This option decides where the target dataset is created,
				// while context.option below is set from the normalized setting's own option.
				DataReturnOption resultDatasetInfo = prepareReturnOption( sourceDatasetVector,
						resultSetting.dataReturnOption );
				com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param = convertBufferParameter( bufferAnalystParameter );
				BufferAnalystParameterChecker.newInstance( sourceDatasetVector, param ).check();
				// Creates the target region dataset from that option and records an existing
				// dataset in the context when it is being replaced.
				DatasetVector tmpResultDataset = getResultDataset( resultDatasetInfo, context );

				boolean success = false;
				// A filter that needs a query buffers only the matching records; otherwise the
				// whole dataset is buffered without building a recordset.
				if( UGCProviderTool.needToQuery( copySourceDatasetFilter ) ) {
					com.torrerio.data.QueryParameter queryParam = QueryHelper
							.getQueryParameter( copySourceDatasetFilter, sourceDatasetVector );
					Recordset sourceRecordset = null;
					try {
						sourceRecordset = queryRecordset( sourceDatasetVector, queryParam, param );
						// The recordset is closed and disposed in the inner finally even if
						// buffering throws.
						success = bufferRecordset( sourceRecordset, tmpResultDataset, param, resultSetting );
					} finally {
						closeRecordset( sourceRecordset );
					}
				} else {
					success = bufferDataset( sourceDatasetVector, tmpResultDataset, param, resultSetting );
				}
				// The builder receives the engine's success flag and the normalized option, which
				// tells it whether to hand back the dataset, its records or both.
				context.succeed = success;
				context.option = resultSetting.dataReturnOption;
				return getResultBuilder().build( context );
			} finally {
				// Runs on success and failure alike, undoing the addDatasetToExistList call that
				// prepareBufferSetting made for a caller-named result.
				getWorkspaceManager().removeDatasetFromExistList( resultSetting.dataReturnOption.dataset );
			}

		} finally {
			try {
				this.refreshLock.requestFinished();
			} finally {
				this.lock.unlock();
			}
		}
	}

	/**
	 * A dataset or datasource of the analyst workspace was created, deleted, renamed, opened or
	 * closed: the dataset lists are read again.
	 */
	void onWorkspaceChanged() {
		loadDatasourceDatasets();
	}

	/**
	 * Rebuilds the datasource and dataset name caches from the workspace manager. For each
	 * datasource, names missing from its configured included list are skipped: with included names
	 * [roads], a datasource holding roads and rivers lists only roads, while an empty or missing
	 * list keeps every name.
	 */
	void loadDatasourceDatasets() {
		SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
		List<String> tmpDatasourceNames = workspaceManager.getDatasourceNames();
		// The new map is filled in a local variable and assigned only at the end, so the two
		// fields switch from the old contents to the new ones in two plain assignments.
		Map<String, List<String>> tmpDatasetNamesByDatasource = new HashMap<String, List<String>>();
		for( String datasourceName : tmpDatasourceNames ) {
			Datasource datasource = workspaceManager.getDatasource( datasourceName );
			// Filtering applies only to datasources found in the configured list by alias; for any
			// other datasource the lookup gives null and every dataset is kept.
			FilteredDatasourceInfo datasourceInfo = findDatasourceInfo( datasourceName );
			Datasets datasets = datasource.getDatasets();
			List<String> tmpList = new ArrayList<String>();
			for( int i = 0; i < datasets.getCount(); i++ ) {
				String datasetName = datasets.get( i ).getName();
				if( isDatasetExcluded( datasourceInfo, datasetName ) ) {
					continue;
				}
				tmpList.add( datasets.get( i ).getName() );
			}
			tmpDatasetNamesByDatasource.put( datasourceName, tmpList );
		}
		// Both fields are replaced, never edited in place, so lists already handed out stay as
		// they were.
		datasourceNames = tmpDatasourceNames;
		datasetNamesByDatasource = tmpDatasetNamesByDatasource;
	}

	/**
	 * Decides whether a return option asks for a dataset. A null option or null mode counts as
	 * yes; otherwise the mode's name must contain DATASET, so DATASET_ONLY gives true and
	 * RECORDSET_ONLY gives false.
	 */
	private boolean isDatasetReturned( DataReturnOption resultDatasetInfo ) {
		if( resultDatasetInfo == null || resultDatasetInfo.dataReturnMode == null ) {
			return true;
		}
		String mode = resultDatasetInfo.dataReturnMode.toString();
		return mode.indexOf( "DATASET" ) != -1;
	}

	// 获得结果数据集
	private DatasetVector getResultDataset( DataReturnOption dataReturnOption,
			DatasetSpatialAnalystResultBuildContext context ) {
		DatasetVector targetDataset = null;
		// Dataset-returning modes write into the sign named by the option; other modes write into
		// the manager's temporary sign.
		if( isDatasetReturned( dataReturnOption ) ) {
			String[] nameSeq = splitDatasetSign( dataReturnOption.dataset );
			Dataset existResultDataset = null;
			try {
				// An InvalidDatasetNameException means no dataset of that name exists yet, so a
				// new one is created at once and existResultDataset stays null.
				existResultDataset = workspaceManager.getDataset( nameSeq[1], nameSeq[0] );
			} catch( InvalidDatasetNameException e ) {
				// 数据集不存在
				targetDataset = createResultDataset( nameSeq[1], nameSeq[0] );
			}
			if( existResultDataset != null ) {
				// An existing dataset is an error unless deleteExistResultDataset is set; with it
				// set, the old dataset is handed to the context and a new region dataset is
				// requested under the same name.
				if( dataReturnOption.deleteExistResultDataset == false ) {
					throw new IllegalArgumentException(
							resourceManager.getMessage( "UGCSpatialAnalystProvider.getBufferResultDataset.resultDataset.exist", dataReturnOption.dataset ) );
				} else {
					context.existResultDataset = existResultDataset;
					targetDataset = createResultDataset( nameSeq[1], nameSeq[0] );
				}
			}
		} else {
			// The temporary sign has the form name@datasource and is split here: part 1 is the
			// datasource and part 0 the dataset name.
			String tmpSign = workspaceManager.getTmpDatasetSign();
			targetDataset = createResultDataset( tmpSign.split( "@" )[1], tmpSign.split( "@" )[0] );
		}
		// Every path that does not throw stores the target in the context, including the
		// temporary-sign path, so the builder can find it.
		context.resultDataset = targetDataset;
		return targetDataset;
	}

	/**
	 * Finds the configured entry whose connection alias equals the datasource name exactly, with
	 * case counting. Returns null for an empty name, an empty or missing list, or no match.
	 */
	private FilteredDatasourceInfo findDatasourceInfo( String datasourceName ) {
		if( StringUtils.isEmpty( datasourceName ) ) {
			return null;
		}
		if( filteredDatasources == null || filteredDatasources.size() == 0 ) {
			return null;
		}
		// Entries without connection info or with an empty alias are skipped instead of being
		// compared.
		for( FilteredDatasourceInfo datasourceInfo : filteredDatasources ) {
			if( datasourceInfo == null || datasourceInfo.connInfo == null
					|| StringUtils.isEmpty( datasourceInfo.connInfo.alias ) ) {
				continue;
			}
			if( datasourceName.equals( datasourceInfo.connInfo.alias ) ) {
				return datasourceInfo;
			}
		}
		return null;
	}

	/**
	 * A dataset is excluded only when its datasource has a configured entry with an alias and a
	 * non-empty included list that lacks the name; every other case keeps the dataset.
	 */
	private boolean isDatasetExcluded( FilteredDatasourceInfo datasourceInfo, String datasetName ) {
		if( datasourceInfo == null ) {
			return false;
		}
		if( datasourceInfo.connInfo == null || StringUtils.isEmpty( datasourceInfo.connInfo.alias ) ) {
			return false;
		}
		if( datasourceInfo.includedDatasetNames == null || datasourceInfo.includedDatasetNames.isEmpty() ) {
			return false;
		}
		if( datasourceInfo.includedDatasetNames.contains( datasetName ) ) {
			return false;
		} else {
			return true;
		}
	}

	// 设置返回结果数据集
	BufferResultSetting prepareBufferSetting( BufferResultSetting resultSetting, DatasetVector sourceDatasetVector ) {
		// Works on a copy of the setting, or on a fresh default one when null, so the caller's
		// object is left as passed.
		resultSetting = resultSetting == null ? new BufferResultSetting() : new BufferResultSetting( resultSetting );
		DataReturnOption dataReturnOption = resultSetting.dataReturnOption;
		// An unset return mode is treated as DATASET_ONLY.
		if( isDataReturnModeUnset( dataReturnOption ) ) {
			dataReturnOption.dataReturnMode = DataReturnMode.DATASET_ONLY;
		}
		if( isDatasetReturned( dataReturnOption ) ) {
			String dataReturnRerion = resultSetting.dataReturnOption.dataset;
			// With no name given, the manager supplies an available sign in the source dataset's
			// datasource.
			if( UGCProviderTool.isEmptyString( dataReturnRerion ) ) {
				dataReturnRerion = workspaceManager.getAvailableDatasetSign( sourceDatasetVector );
			} else {
				dataReturnRerion = dataReturnRerion.trim();
				// A bare name gets the source datasource alias appended and is registered in the
				// exist list; for example result with a source in datasource World becomes
				// result@World.
				if( dataReturnRerion.indexOf( '@' ) == -1 || dataReturnRerion.endsWith( "@" ) ) {
					dataReturnRerion += ( '@' + sourceDatasetVector.getDatasource().getAlias() );
					workspaceManager.addDatasetToExistList( dataReturnRerion );
				} else if( dataReturnRerion.startsWith( "@" ) ) {
					Datasource datasource = workspaceManager.getDatasource( dataReturnRerion.substring( 1 ) );
					dataReturnRerion = workspaceManager.getAvailableDatasetSign( datasource );
				} else {
					// A full name@datasource sign is kept as written and registered.
					workspaceManager.addDatasetToExistList( dataReturnRerion );
				}
			}
			dataReturnOption.dataset = dataReturnRerion;
		} else {
			// Modes that return no dataset clear the sign, so getResultDataset later falls back to
			// the temporary sign.
			dataReturnOption.dataset = null;
		}
		return resultSetting;
	}

	/**
	 * True when the caller left the return mode unset.
	 */
	private boolean isDataReturnModeUnset( DataReturnOption dataReturnOption ) {
		return dataReturnOption.dataReturnMode == null;
	}

	/**
	 * Splits name@datasource into [name, datasource], each trimmed. Examples: ' roads @ World '
	 * gives [roads, World]; roads, a@b@c, and roads@ (split drops the trailing empty part) all
	 * throw, as does an empty sign.
	 */
	private String[] splitDatasetSign( String datasetSign ) {
		if( UGCProviderTool.isEmptyString( datasetSign ) ) {
			throw new IllegalArgumentException( resourceManager.getMessage(
					"UGCSpatialAnalystProvider.splitDatasetIntoDatasourceAndDatasetName.datasetSign.illegal",
					datasetSign ) );
		}
		String[] nameSeq = datasetSign.split( "@" );
		if( nameSeq.length != 2 ) {
			throw new IllegalArgumentException( resourceManager.getMessage(
					"UGCSpatialAnalystProvider.splitDatasetIntoDatasourceAndDatasetName.datasetSign.illegal",
					datasetSign ) );
		}
		nameSeq[0] = nameSeq[0].trim();
		nameSeq[1] = nameSeq[1].trim();
		return nameSeq;
	}

	/**
	 * Runs the filtered query on the source dataset for buffering; the caller owns the returned
	 * recordset and must close it.
	 */
	private Recordset queryRecordset( DatasetVector sourceDatasetVector,
			com.torrerio.data.QueryParameter queryParam, com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param ) {
		Object leftValue = param.getLeftDistance();
		if( leftValue instanceof String ) {
			String leftDistanceField = (String) leftValue;
			if( !hasField( leftDistanceField, sourceDatasetVector ) ) {
				param.setLeftDistance( (String) leftValue );
			}
		}
		Object rightValue = param.getRightDistance();
		if( rightValue instanceof String ) {
			String rightDistanceField = (String) rightValue;
			if( !hasField( rightDistanceField, sourceDatasetVector ) ) {
				param.setRightDistance( (String) rightValue );
			}
		}
		return sourceDatasetVector.query( queryParam );
	}

	/**
	 * Closes, then disposes; dispose sits in a finally so it runs even if close throws, and a null
	 * recordset is ignored.
	 */
	private void closeRecordset( Recordset recordset ) {
		try {
			if( recordset != null ) {
				recordset.close();
			}
		} finally {
			if( recordset != null ) {
				recordset.dispose();
			}
		}

	}

	/**
	 * Case-insensitive search of the dataset's field names; the loop stops at the first match, so
	 * NAME matches a field called Name.
	 */
	private boolean hasField( String fieldName, DatasetVector sourceDatasetVector ) {
		boolean result = false;
		FieldInfos fieldInfos = sourceDatasetVector.getFieldInfos();
		for( int i = 0; i < fieldInfos.getCount() && !result; i++ ) {
			result = fieldInfos.get( i ).getName().equalsIgnoreCase( fieldName );
		}
		return result;
	}

	/**
	 * Looks the dataset up by datasource and name and rejects anything that is not a vector
	 * dataset, such as a grid, with both names in the message.
	 */
	DatasetVector getBufferSourceDataset( String datasourceName, String datasetName ) {
		Dataset sourceDataset = this.workspaceManager.getDataset( datasourceName, datasetName );
		if( !( sourceDataset instanceof DatasetVector ) ) {
			throw new IllegalArgumentException( resourceManager
					.getMessage( "UGCSpatialAnalystProvider.getBufferSourceDataset.datasetType.notVector",
							datasourceName, datasetName ) );
		}
		return (DatasetVector) sourceDataset;
	}

	/**
	 * Returns the named datasource; when the manager rejects the name as invalid it falls back to
	 * the manager's temporary datasource, or, if there is none, to the source dataset's own
	 * datasource.
	 */
	private Datasource getDatasourceOrDefault( String datasourceName, Dataset sourceDataset ) {
		Datasource resultDatasource = null;
		try {
			resultDatasource = getWorkspaceManager().getDatasource( datasourceName );
		} catch( InvalidDatasourceNameException e ) {
			// Only InvalidDatasourceNameException triggers the fallback; other errors from the
			// lookup propagate.
			if( getWorkspaceManager().getTmpDatasource() != null ) {
				resultDatasource = getWorkspaceManager().getTmpDatasource();
			} else {
				resultDatasource = sourceDataset.getDatasource();
			}
		}
		return resultDatasource;
	}

	/**
	 * Buffer result datasets are always created with the REGION type.
	 */
	private DatasetVector createResultDataset( String datasourceName, String datasetName ) {
		return createDatasetVector( datasourceName, datasetName, DatasetType.REGION );
	}

	// 擦除分析
	@Override
	public DatasetSpatialAnalystResult erase( String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting ) {
		// Erase overlay of two datasets, delegated to overlayDatasets while both locks are held.
		this.refreshLock.requestArrive();
		lock.lock();
		try {
			// 进行数据集的擦除分析
			return this.overlayDatasets( sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting, OverlayAnalystType.ERASE );
		} finally {
			try {
				this.refreshLock.requestFinished();
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public DatasetSpatialAnalystResult erase( String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting ) {
		// Erase of a dataset by an array of service geometries; the geometries are validated,
		// converted and type-checked in createGeometryOverlayRunner.
		this.refreshLock.requestArrive();
		lock.lock();
		try {
			// 进行数据集与几何对象数组的擦除分析
			return this.overlayDatasetWithGeometries( sourceDataset, sourceDatasetFilter, operateGeometries,
					resultSetting, OverlayAnalystType.ERASE );
		} finally {
			try {
				this.refreshLock.requestFinished();
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public GeometrySpatialAnalystResult erase( Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting ) {
		// The single-geometry erase takes only the refresh lock here; runGeometryOverlay takes the
		// provider lock itself.
		this.refreshLock.requestArrive();
		try {
			// 进行几何体之间的擦除分析
			return this.overlayGeometries( sourceGeometry, operateGeometry, OverlayAnalystType.ERASE );
		} finally {
			this.refreshLock.requestFinished();
		}
	}

	// 同一分析
	@Override
	public DatasetSpatialAnalystResult identity( String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting ) {
		// Identity overlay of two datasets, with the same lock pairing as the other dataset
		// overlays.
		this.refreshLock.requestArrive();
		lock.lock();
		try {
			return this.overlayDatasets( sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting, OverlayAnalystType.IDENTITY );
		} finally {
			try {
				this.refreshLock.requestFinished();
			} finally {
				lock.unlock();
			}
		}
	}

    public DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                Geometry[] operateGeometries,
                                                DatasetOverlayResultSetting resultSetting) {
        // Identity of dataset records with service geometries; same lock pairing as the other
        // dataset-and-geometry overlays.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.IDENTITY);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        // Identity of two single geometries; the provider lock is taken inside runGeometryOverlay.
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.IDENTITY);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                 String operateDataset, QueryParameter operateDatasetFilter,
                                                 DatasetOverlayResultSetting resultSetting) {
        // Intersect overlay of two datasets into a new result dataset chosen by the resolved
        // return option.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.INTERSECT);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }


        }
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        // Intersect of dataset records with geometries; only the first geometry's type is checked
        // against the source dataset type.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.INTERSECT);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }


        }
    }

    @Override
    public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        // The single-geometry intersect checks the license before taking the refresh lock.
        checkLicense();
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.INTERSECT);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult union(String sourceDataset,
                                             QueryParameter sourceDatasetFilter, String operateDataset,
                                             QueryParameter operateDatasetFilter,
                                             DatasetOverlayResultSetting resultSetting) {
        // Union overlay of two datasets.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.UNION);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        // Union of dataset records with the given geometries.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.UNION);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        // Union of two geometries; a GeometryCompound source is run through scratch datasets
        // inside runGeometryOverlay.
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.UNION);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter,
                                              String operateDataset, QueryParameter operateDatasetFilter,
                                              DatasetOverlayResultSetting resultSetting) {
        // Update overlay of two datasets.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.UPDATE);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        // Update of dataset records by the given geometries.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.UPDATE);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        // Update of one geometry by another; an empty engine result comes back as an empty
        // geometry of the source's type.
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.UPDATE);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter,
                                           String operateDataset, QueryParameter operateDatasetFilter,
                                           DatasetOverlayResultSetting resultSetting) {
        // XOR overlay of two datasets.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.XOR);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        // XOR of dataset records with the given geometries.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.XOR);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        // XOR of two single geometries.
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.XOR);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult clip(String sourceDataset,
                                            QueryParameter sourceDatasetFilter, String operateDataset,
                                            QueryParameter operateDatasetFilter,
                                            DatasetOverlayResultSetting resultSetting) {
        // The dataset clip checks the license first, then uses the same lock pairing as the other
        // dataset overlays.
        checkLicense();
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.CLIP);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }
    /**
     * 查询三维模型的记录子集
     *
     * @param datasetName 数据集名称
     * @param parameter 查询参数
     * @return 查询到的记录子集，数据集不是模型数据集时返回 null
     */
    private Recordset queryModelRecordset(String datasetName, QueryParameter parameter) {
        // Resolves the dataset sign to a vector dataset; only MODEL datasets are queried further.
        DatasetVector dataset = getWorkspaceManager().getDatasetVector(datasetName);
        if (dataset.getType() != DatasetType.MODEL) {
            return null;
        }
        // Builds the engine query parameter from the service filter for this dataset; the caller
        // owns the returned recordset.
        return dataset.query(QueryHelper.getQueryParameter(parameter, dataset));
    }
    /**
     * 获取两个三维数据集对象间的位置关系
     *
     * @param sourceDataset        数据集 1 名称
     * @param sourceDatasetFilter  数据集 1 过滤条件
     * @param operateDataset       数据集 2 名称
     * @param operateDatasetFilter 数据集 2 过滤条件
     * @param resultSetting 查询结果的设置
     * @return 两个三维数据集对象间的位置关系
     */
    @Override
    public SpatialQuery3DResult getRelativePosition3D(String sourceDataset,
                                                      QueryParameter sourceDatasetFilter,
                                                      String operateDataset,
                                                      QueryParameter operateDatasetFilter,
                                                      DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        // The result starts as failed, so the early return below reports succeed false.
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        result.succeed = false;
        // From each side only the geometry at the recordset's current position is used.
        Recordset sourceRecordset = queryModelRecordset(sourceDataset, sourceDatasetFilter);
        Geometry3D sourceModel = (Geometry3D) sourceRecordset.getGeometry();
        Recordset operateRecordset = queryModelRecordset(operateDataset, operateDatasetFilter);
        Geometry3D operateModel = (Geometry3D) operateRecordset.getGeometry();
        // Either side yielding no geometry ends with the failed result.
        if (sourceModel == null || operateModel == null) {
            return result;
        }

        // The engine position mode is mapped onto the service enum by name with valueOf, so both
        // enums must share constant names; an engine name without a service counterpart throws
        // IllegalArgumentException.
        result.posMode = PositionMode.valueOf(SpatialQuery3D.getRelativePosition(sourceModel, operateModel).toString());

        // The message is just the mode name, for example WITHIN.
        result.message = result.posMode.toString();
        result.succeed = true;
        return result;
    }

    /**
     * 获取三维数据集对象与拉伸后的几何对象间的位置关系
     *
     * @param sourceDataset        三维数据集名称
     * @param sourceDatasetFilter  三维数据集过滤条件
     * @param operateGeometry      操作几何对象
     * @param bottomAltitude       底部高程
     * @param extendedHeight       拉伸高度
     * @param resultSetting 查询结果的设置
     * @return 两个三维对象间的位置关系
     */
    public SpatialQuery3DResult getRelativePosition3D(String sourceDataset,
                                                      QueryParameter sourceDatasetFilter,
                                                      Geometry operateGeometry,
                                                      double bottomAltitude,
                                                      double extendedHeight,
                                                      DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        //处理目标为数据集的三维模型
        Recordset sourceRecordset = queryModelRecordset(sourceDataset, sourceDatasetFilter);
        // The source model is the current record's geometry of the model dataset.
        Geometry3D sourceModel = (Geometry3D) sourceRecordset.getGeometry();
        //转换操作几何对象
        com.torrerio.data.Geometry[] operateGeometries = disposeGeometries(new Geometry[]{operateGeometry});
        //拉伸构建三维模型
        boolean isRegionGeometry = isRegionGeometry(operateGeometry);
        // The operate geometry is extruded upward by extendedHeight into a model; the region flag
        // tells the builder whether the input is a region.
        GeoModel3D operateModel3D = (GeoModel3D) ModelBuilder3D.linearExtrude(operateGeometries[0], isRegionGeometry, extendedHeight, 0, 0, 0);
        //设置底部高程
        Point3D position = operateModel3D.getPosition();
        // The model is moved so its base sits at bottomAltitude by overwriting the z of its
        // position; x and y stay as built.
        position.z = bottomAltitude;
        operateModel3D.setPosition(position);
        //结果初始化
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        //获取位置关系
        result.posMode = PositionMode.valueOf(SpatialQuery3D.getRelativePosition(sourceModel, operateModel3D).toString());
        // The result fields mirror the dataset overload, but this overload has no failed path.
        result.message = result.posMode.toString();
        result.succeed = true;
        return result;
    }

    /**
     * 将两个几何对象拉伸成三维模型并设置底部高程后，获取两者间的相对位置
     *
     * @param sourceGeometry      源几何对象
     * @param bottomAltitude         源模型底部高程
     * @param extendedHeightSource         源模型拉伸高度
     * @param operateGeometrySource        操作几何对象
     * @param bottomAltitudeOperate 操作模型底部高程
     * @param extendedHeightOperate 操作模型拉伸高度
     * @param resultSetting 查询结果的设置
     * @return 两个三维对象间的位置关系
     */

    public SpatialQuery3DResult getRelativePosition3D(Geometry sourceGeometry,
                                                      double bottomAltitude,
                                                      double extendedHeightSource, Geometry operateGeometrySource,
                                                      double bottomAltitudeOperate,
                                                      double extendedHeightOperate,
                                                      GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();

        // Both geometries are converted in one call, so op[0] is the source and op[1] the operate
        // geometry.
        com.torrerio.data.Geometry[] op = disposeGeometries(new Geometry[]{sourceGeometry, operateGeometrySource});

        // Each geometry is extruded by its own height and then rebased at its own bottom altitude
        // by replacing the z of its position.
        GeoModel3D sourceGeoModel3D = (GeoModel3D) ModelBuilder3D.linearExtrude(op[0], isRegionGeometry(sourceGeometry), extendedHeightSource, 0, 0, 0);
        Point3D position = sourceGeoModel3D.getPosition();
        position.z = bottomAltitude;
        sourceGeoModel3D.setPosition(position);
        sourceGeoModel3D.getPosition();
        Geometry3D operateGeoModel = ModelBuilder3D.linearExtrude(op[1], isRegionGeometry(operateGeometrySource), extendedHeightOperate, 0, 0, 0);
        GeoModel3D operateGeoModel3D = (GeoModel3D) operateGeoModel;
        Point3D position2 = operateGeoModel.getPosition();
        position2.z = bottomAltitudeOperate;
        operateGeoModel3D.setPosition(position2);
        operateGeoModel.getPosition();

        Geometry3D geoModel3D = sourceGeoModel3D;
        //结果初始化
        SpatialQuery3DResult result = new SpatialQuery3DResult();

        // Relation from the source model to the operate model, mapped by name onto the service
        // enum.
        result.posMode = PositionMode.valueOf(SpatialQuery3D.getRelativePosition(geoModel3D, operateGeoModel3D).toString());
        result.message = result.posMode.toString();
        result.succeed = true;
        return result;
    }

    /**
     * 三维布尔运算
     *
     * @param sourceGeometry 运算的源几何对象
     * @param operateGeometry 运算的操作几何对象
     * @param mode 三维布尔运算的操作方式
     * @param resultSetting 查询结果的设置
     * @return 三维运算之后的模型对象
     */
    @Override
    public GeometrySpatialAnalyst3DResult booleanOperator3D(com.torrerio.services.components.commontypes.Geometry3D sourceGeometry,
                                                            com.torrerio.services.components.commontypes.Geometry3D operateGeometry,
                                                            BooleanOperator3DMode mode,
                                                            GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // A null mode is rejected before any lock is taken, so this early throw needs no clean-up.
        if (mode == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.booleanOperator3D.mode.null"));
        }
        refreshLock.requestArrive();
        lock.lock();

        // Engine geometries for the source, operate side and result; the inputs may later be
        // replaced by models loaded from files or by extruded models.
        Geometry3D sourceGeometryRef = null;
        Geometry3D operateGeometryRef = null;
        Geometry3D resultGeometryRef = null;

        // 初始化结果
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        // Each model file gets a random 10-character alphanumeric name with the .s3m suffix under
        // ./output/booleanOperator3D/, so the two models of one call use distinct files.
        String sourceFileName = RandomStringUtils.randomAlphanumeric(10) + ".s3m";
        String operateFileName = RandomStringUtils.randomAlphanumeric(10) + ".s3m";
        // Everything after the locks sits in this try, so both locks are released on every return
        // and every throw.
        try {
            // 三维几何对象转换
            com.torrerio.data.Geometry[] op = disposeGeometries(new Geometry[]{sourceGeometry, operateGeometry});
            // 将返回类型转化为布尔运算要求的类型
            sourceGeometryRef = (Geometry3D) op[0];
            // Both casts assume the converted geometries are 3D geometries.
            operateGeometryRef = (Geometry3D) op[1];
            // 如果源数据是geomodel3d类型的则需要获得其模型文件
            if (sourceGeometry.type.equals(GeometryType.GEOMODEL3D) && (Object) sourceGeometry instanceof com.torrerio.services.components.commontypes.GeoModel3D) {
                // A model given by URL is downloaded and loaded into the converted model's Model
                // object; the loaded mesh replaces the converted one only if fromFile succeeds.
                com.torrerio.services.components.commontypes.GeoModel3D sourcemodel = (com.torrerio.services.components.commontypes.GeoModel3D) (Object) sourceGeometry;
                // 模型地址不为空时，保存模型文件并从文件加载模型
                if ((sourcemodel.modelUrl != null) && (!sourcemodel.modelUrl.isEmpty())) {
                    downloadFile(sourcemodel.modelUrl, "./output/booleanOperator3D/", sourceFileName);
                    GeoModel3D sourceGeoModel3D = (GeoModel3D) sourceGeometryRef;
                    Model model = sourceGeoModel3D.getModel();
                    // fromFile returning false leaves the converted model as it was.
                    if (model.fromFile("./output/booleanOperator3D/" + sourceFileName) == true) {
                        sourceGeoModel3D.setModel(model);
                        sourceGeometryRef = sourceGeoModel3D;
                    }
                }
            }
            // 如果源数据是GeoRegion3D类型的，还需要拉伸
            if (sourceGeometry.type.equals(GeometryType.REGION3D) && (Object) sourceGeometry instanceof GeoRegion3D) {
                // 只在高度大于0时拉伸
                GeoRegion3D sourceRegion3D1 = (GeoRegion3D) (Object) sourceGeometry;
                // A 3D region is extruded into a body only when its position z is above 0, using z
                // as the height; z of 0, a negative z or no position at all leaves it flat.
                if (sourceRegion3D1.position != null && sourceRegion3D1.position.z > 0) {
                    sourceGeometryRef = ModelBuilder3D.linearExtrude(sourceGeometryRef, true, sourceRegion3D1.position.z, 0, 1, 1);
                }

            }

            //如果操作数据是geomodel3d类型的则需要获得其模型文件
            if (operateGeometry.type.equals(GeometryType.GEOMODEL3D) && (Object) operateGeometry instanceof com.torrerio.services.components.commontypes.GeoModel3D) {
                com.torrerio.services.components.commontypes.GeoModel3D operateModel = (com.torrerio.services.components.commontypes.GeoModel3D) (Object) operateGeometry;
                // 模型地址不为空时，保存模型文件并从文件加载模型
                if ((operateModel.modelUrl != null) && (!operateModel.modelUrl.isEmpty())) {
                    // The operate model follows the same download-and-load steps as the source.
                    downloadFile(operateModel.modelUrl, "./output/booleanOperator3D/", operateFileName);
                    GeoModel3D operateGeoModel3D = (GeoModel3D) operateGeometryRef;
                    Model model = operateGeoModel3D.getModel();
                    if (model.fromFile("./output/booleanOperator3D/" + operateFileName) == true) {
                        // 将文件中的模型赋给操作模型
                        operateGeoModel3D.setModel(model);
                        operateGeometryRef = operateGeoModel3D;
                    }
                }
            }
            // 如果操作数据是GeoRegion3D类型的，还需要拉伸
            if (operateGeometry.type.equals(GeometryType.REGION3D) && (Object) operateGeometry instanceof GeoRegion3D) {
                // 只在高度大于0时拉伸
                GeoRegion3D operateRegion3D = (GeoRegion3D) (Object) operateGeometry;
                // Same extrusion rule as for the source region.
                if (operateRegion3D.position != null && operateRegion3D.position.z > 0) {
                    operateGeometryRef = ModelBuilder3D.linearExtrude(operateGeometryRef, true, operateRegion3D.position.z, 0, 1, 1);
                }
            }

            // 根据布尔运算操作类型进行相关运算
            switch (mode) {
                // Only INTERSECT, ERASE and UNION compute anything; UNKNOWN returns the result
                // object untouched, and any other mode leaves the result null, which is then
                // reported as failure.
                case INTERSECT:
                    resultGeometryRef = BooleanOperator3D.intersect(sourceGeometryRef, operateGeometryRef);
                    break;
                case ERASE:
                    resultGeometryRef = BooleanOperator3D.erase(sourceGeometryRef, operateGeometryRef);
                    break;
                case UNION:
                    resultGeometryRef = BooleanOperator3D.union(sourceGeometryRef, operateGeometryRef);
                    break;
                case UNKNOWN:
                    return result;
                default:
                    break;
            }

            // The two inputs are disposed before the result is checked.
            sourceGeometryRef.dispose();
            operateGeometryRef.dispose();
            // A null engine result is reported as succeed false with no geometry.
            if (resultGeometryRef == null) {
                result.succeed = false;
                return result;
            }
            // The result is cast to a model; its volume and surface area are read before it is
            // disposed.
            GeoModel3D resultGeomodel = (GeoModel3D) resultGeometryRef;
            result.geometry = CommontypesConversion.getGeometry(resultGeomodel);
            result.infos = new Geometry3DInfo[1];
            result.infos[0] = new Geometry3DInfo();

            result.infos[0].volume = ((GeoModel3D) resultGeometryRef).getVolume();
            result.infos[0].surfaceArea = resultGeomodel.getArea();
            resultGeomodel.dispose();
            result.succeed = true;
            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }


        }
    }

    /**
     * 构建三维放样体
     *
     * @param loftRegion 三维放样基面几何对象
     * @param loftLine   三维放样路径几何对象
     * @param lonlat     是否为经纬度坐标
     * @param chamfer    倒角参数
     * @param resultSetting 结果设置
     * @return 放样结果对象
     */
    @Override
    public GeometrySpatialAnalyst3DResult loft(Geometry loftRegion, GeoLine3D loftLine, Boolean lonlat, int chamfer, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // Lofts a region along a 3D line with circular-arc chamfers and default texture mapping; a
        // null model means failure.
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        //进行构建
        GeoModel3D geoModel3D = com.torrerio.services.providers.util.ModelBuilder3D.loft(loftRegion, loftLine, lonlat, chamfer, ChamferStyle.SOBC_CIRCLE_ARC, new TextureMapParameter());
        //结果集异常判断
        if (geoModel3D == null) {
            result.succeed = false;
            return result;
        }
        //结果处理
        //处理Geometry
        result.geometry = CommontypesConversion.getGeometry(geoModel3D);
        //处理属性信息
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        // Volume and surface area are read from the built model.
        result.infos[0].volume = geoModel3D.getVolume();
        result.infos[0].surfaceArea = geoModel3D.getArea();
        //标识成功
        result.succeed = true;
        return result;
    }
    /**
     * 获取天际线扇体模型
     *
     * @param line3d        天际线
     * @param viewerPoint   观察点
     * @param height        高度
     * @param lonlat        是否为经纬度坐标
     * @param resultSetting       结果设置
     * @return 天际线扇体模型
     */
    @Override
    public GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D line3d, com.torrerio.services.components.commontypes.Point3D viewerPoint, double height, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // Builds the skyline sector body from the line, viewer point, height and lonlat flag; a
        // null model means failure.
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        //进行构建
        GeoModel3D geoModel3D = com.torrerio.services.providers.util.ModelBuilder3D.skylineSectorBody(line3d, viewerPoint, height, lonlat);
        //结果集异常判断
        if (geoModel3D == null) {
            result.succeed = false;
            return result;
        }
        //结果处理
        //处理Geometry
        result.geometry = CommontypesConversion.getGeometry(geoModel3D);
        //处理属性信息
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = geoModel3D.getVolume();
        result.infos[0].surfaceArea = geoModel3D.getArea();
        //标识成功
        result.succeed = true;
        return result;
    }

    /**
     * 构建三维视域体
     *
     * @param point3DsList    点串列表
     * @param viewerPoint     观察者点
     * @param radius          视域的半径
     * @param type            可视域分析类型
     * @param lonlat          是否为经纬度坐标
     * @param resultSetting 查询结果的设置
     * @return 三维视域体对象
     */
    @Override
    public GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<com.torrerio.services.components.commontypes.Point3Ds> point3DsList, com.torrerio.services.components.commontypes.Point3D viewerPoint, double radius, ViewShedType type, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // Builds the viewshed body from the point strings, viewer point, radius, type and lonlat
        // flag; a null model means failure.
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        //进行构建
        GeoModel3D geoModel3D = com.torrerio.services.providers.util.ModelBuilder3D.viewShedBody(point3DsList, viewerPoint, radius, type, lonlat);
        //结果集异常判断
        if (geoModel3D == null) {
            result.succeed = false;
            return result;
        }
        //结果处理
        //处理Geometry
        result.geometry = CommontypesConversion.getGeometry(geoModel3D);
        //处理属性信息
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = geoModel3D.getVolume();
        result.infos[0].surfaceArea = geoModel3D.getArea();
        //标识成功
        result.succeed = true;
        return result;
    }

    @Override
    public GeometrySpatialAnalyst3DResult buffer3D(com.torrerio.services.components.commontypes.Geometry3D geometry,
            BufferAnalyst3DParameter param, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // A null geometry or parameter is rejected before any conversion.
        if (geometry == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.geometry.null"));
        }
        if (param == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.null"));
        }
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        Geometry3D bufferGeometry = null;
        // Models are offset as a whole by the distance; points, lines and regions go through
        // bufferGeometry, which chooses by type, resultType and joinType.
        if (geometry.type.equals(GeometryType.GEOMODEL3D)) {
            GeoModel3D modelGeometry = (GeoModel3D) disposeGeometries(new Geometry[] { geometry })[0];
            bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.modelOffsetting(modelGeometry,
                    param.lonlat, param.distance);
        } else {
            bufferGeometry = bufferGeometry(geometry, param);
        }

        // A null buffer result gives succeed false; no volume or area is computed by this method.
        if (bufferGeometry == null) {
            result.succeed = false;
            return result;
        }
        result.geometry = CommontypesConversion.getGeometry(bufferGeometry);
        result.succeed = true;
        return result;
    }

    @Override
    public GeometrySpatialAnalyst3DResult getGeometry3DInfo(
            com.torrerio.services.components.commontypes.Geometry3D[] geometries, boolean lonlat,
            GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // Produces one info per input, in input order; entries that cannot be measured keep -1 for
        // both volume and area.
        if (geometries == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.getGeometry3DInfo.geometries.null"));
        }
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        // Every geometry is validated and converted first, so one bad element stops the whole
        // call.
        com.torrerio.data.Geometry[] geos = disposeGeometries(geometries);
        result.infos = new Geometry3DInfo[geos.length];
        for (int i = 0; i < geos.length; i++) {
            Geometry3DInfo info = new Geometry3DInfo();
            info.surfaceArea = -1;
            info.volume = -1;
            // Points, lines and 3D regions are skipped; for example [GeoPoint3D, GeoModel3D]
            // yields -1/-1 for the first and real volume and area for the second.
            if (isVolumeMeasurable(geos[i])) {
                Geometry3D geo = (Geometry3D) geos[i];
                info.volume = geo.getVolume();
                if (geo.getType().equals(com.torrerio.data.GeometryType.GEOMODEL3D)) {
                    GeoModel3D geoModel3d = (GeoModel3D) geo;
                    info.surfaceArea = geoModel3d.getArea();
                } else {
                    // Other solids are converted to a model, using lonlat, only to read their
                    // surface area.
                    GeoModel3D geoModel3d = geo.convertToGeoModel3D(lonlat);
                    info.surfaceArea = geoModel3d.getArea();
                }

            }
            result.infos[i] = info;
        }
        result.succeed = true;
        return result;
    }

    // Only 3D geometries other than points, lines and regions have a volume and surface area.
    private boolean isVolumeMeasurable(com.torrerio.data.Geometry geometry) {
        if (!(geometry instanceof Geometry3D)) {
            return false;
        }
        if (geometry.getType().equals(com.torrerio.data.GeometryType.GEOPOINT3D)
                || geometry.getType().equals(com.torrerio.data.GeometryType.GEOLINE3D)
                || geometry.getType().equals(com.torrerio.data.GeometryType.GEOREGION3D)) {
            return false;
        }
        return true;
    }

    private Geometry3D bufferGeometry(com.torrerio.services.components.commontypes.Geometry3D geometry,
            BufferAnalyst3DParameter parameter) {
        // Supported combinations: POINT3D with BODY or REGION and a ROUND join; LINE3D with REGION
        // (join ignored) or with BODY and a ROUND join; REGION3D with REGION and a SQUARE, ROUND
        // or MITER join. Every other combination or geometry type throws IllegalArgumentException.
        Geometry3D bufferGeometry = null;
        if (geometry.type.equals(GeometryType.POINT3D)) {
            GeoPoint3D point3d = (GeoPoint3D) (Object) geometry;
            if (parameter.resultType.equals("BODY")) {
                if (parameter.joinType.equals("ROUND")) {
                    GeoSphere geoSphere3D = new GeoSphere();
                    // The sphere is placed at the point's x and y with z lowered by the distance,
                    // and its radius is the distance; for a point at z 10 and distance 5 the
                    // sphere's position has z 5.
                    geoSphere3D.setPosition(new com.torrerio.data.Point3D(point3d.x, point3d.y,
                            point3d.z - parameter.distance));
                    geoSphere3D.setRadius(parameter.distance);
                    bufferGeometry = geoSphere3D;
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.unsupport"));
                }
            } else if (parameter.resultType.equals("REGION")) {
                if (parameter.joinType.equals("ROUND")) {
                    // A region buffer of a point is a circle at the point's own height with the
                    // distance as radius.
                    GeoCircle3D geoCircle3D = new GeoCircle3D();
                    geoCircle3D.setPosition(new com.torrerio.data.Point3D(point3d.x, point3d.y, point3d.z));
                    geoCircle3D.setRadius(parameter.distance);
                    bufferGeometry = geoCircle3D;
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.unsupport"));
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.resultType.unsupport"));
            }

        } else if (geometry.type.equals(GeometryType.LINE3D)) {
            GeoLine3D line3d = (GeoLine3D) (Object) geometry;
            // A line buffered to a region is produced by offsetting the line by the distance.
            if (parameter.resultType.equals("REGION")) {
                bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.lineOffsetting(line3d,
                        parameter.lonlat, parameter.distance);
            } else if (parameter.resultType.equals("BODY")) {
                ChamferStyle chamferStyle = ChamferStyle.SOBC_CIRCLE_ARC;
                TextureMapParameter textureMapParameter = new TextureMapParameter();
                if (parameter.joinType.equals("ROUND")) {
                    // A line buffered to a body lofts a circle of radius distance, centred at the
                    // origin, along the line with a chamfer of 0.
                    GeoCircle geoCircle = new GeoCircle();
                    geoCircle.center = new Point2D(0, 0);
                    geoCircle.radius = parameter.distance;
                    bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.loft(geoCircle, line3d,
                            parameter.lonlat, 0, chamferStyle, textureMapParameter);
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.unsupport"));
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.resultType.unsupport"));
            }
        } else if (geometry.type.equals(GeometryType.REGION3D)) {
            GeoRegion3D region3d = (GeoRegion3D) (Object) geometry;
            if (parameter.resultType.equals("REGION")) {
                JoinType joinType = null;
                // Join names map one to one onto the engine JoinType; any other name throws the
                // illegal-join message.
                if (parameter.joinType.equals("SQUARE")) {
                    joinType = JoinType.SQUARE;
                } else if (parameter.joinType.equals("ROUND")) {
                    joinType = JoinType.ROUND;
                } else if (parameter.joinType.equals("MITER")) {
                    joinType = JoinType.MITER;
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.illegal"));
                }
                bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.regionOffsetting(region3d,
                        parameter.lonlat, parameter.distance, joinType);
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.resultType.unsupport"));
            }
        } else {
            // Geometry types other than POINT3D, LINE3D and REGION3D are rejected.
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.geometry.type.unsupport"));
        }
        return bufferGeometry;
    }

    @Override
    public GeometrySpatialAnalyst3DResult convexHull(com.torrerio.services.components.commontypes.GeoModel3D geometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        // Computes the convex hull of a model's mesh and builds a new model with the input's
        // position, rotations and positive scales.
        checkLicense();
        Geometry[] geometries = null;
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        // Files are written under output/convexHull/ in the current directory, with a random
        // 10-character .s3m name.
        String localPath = "output/convexHull/";
        String tmpFileName = RandomStringUtils.randomAlphanumeric(10) + ".s3m";
        // The converted model is the base; with a URL its mesh is replaced by the downloaded file
        // when loading succeeds.
        GeoModel3D originModel3d = ((GeoModel3D) disposeGeometries(new Geometry[] { geometry })[0]);
        if (geometry.modelUrl != null && !geometry.modelUrl.isEmpty()) {
            downloadFile(geometry.modelUrl, "./" + localPath, tmpFileName);
            Model model = originModel3d.getModel();
            if (model.fromFile("./" + localPath + tmpFileName)) {
                originModel3d.setModel(model);
            }
        }
        // A null hull mesh means failure and no geometry is returned.
        Model convexModel = com.torrerio.services.providers.util.ModelBuilder3D.convexHull(originModel3d.getModel());
        if (convexModel == null) {
            result.succeed = false;
            return result;
        }
        GeoModel3D g = new GeoModel3D();
        g.setModel(convexModel);
        g.setPosition(new com.torrerio.data.Point3D(geometry.position.x, geometry.position.y, geometry.position.z));
        g.setRotationX(geometry.rotationX);
        g.setRotationY(geometry.rotationY);
        g.setRotationZ(geometry.rotationZ);
        // Scales are copied only when above 0, so a scale of 0 or below leaves the new model's own
        // default.
        if (geometry.scaleX > 0) {
            g.setScaleX(geometry.scaleX);
        }
        if (geometry.scaleY > 0) {
            g.setScaleY(geometry.scaleY);
        }
        if (geometry.scaleZ > 0) {
            g.setScaleZ(geometry.scaleZ);
        }
        result.geometry = CommontypesConversion.getGeometry(g);
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = g.getVolume();
        result.infos[0].surfaceArea = g.getArea();
        result.succeed = true;
        return result;
    }

    private void downloadFile(String modelUrlString, String localPath, String tmpFileName) {
        // Downloads a URL to localPath + tmpFileName, creating the directory when missing;
        // localPath must end with a separator because the two parts are concatenated.
        try {
            URL modelUrl = new URL(modelUrlString);
            File pathFile = new File(localPath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            FileUtils.copyURLToFile(modelUrl, new File(localPath + tmpFileName));
        } catch (Exception e) {
            // Any failure, including a malformed URL, is replaced by an IllegalArgumentException
            // with a fixed message.
            throw new IllegalArgumentException("can not download file.");
        }
    }

    @Override
    public SpatialQuery3DResult spatialQuery3D(String operateDataset, QueryParameter operateDatasetFilter,
            Geometry sourceGeometry, double rectangleBottom, double rectangleHeight,
            com.torrerio.services.components.commontypes.PositionMode posMode,
            DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        // Queries the operate dataset with its filter, then finds which of its records stand in
        // relation posMode to the source geometry.
        DatasetVector dataset = getWorkspaceManager().getDatasetVector(operateDataset);
        Recordset recordset = dataset.query(QueryHelper.getQueryParameter(operateDatasetFilter, dataset));
        Geometry[] sources = new Geometry[] { sourceGeometry };
        com.torrerio.data.Geometry[] sourceRegions = disposeGeometries(sources);
        Geometry3D source = null;
        // The coordinate-range test decides the flag passed to extrusion.
        boolean lonlat = isWithinLonLatBounds(sourceGeometry);
        // A height of exactly 0 uses the converted geometry as is; any other height extrudes it by
        // that height into a model.
        if (rectangleHeight == 0) {
            source = (Geometry3D) sourceRegions[0];
        } else {
            source = (GeoModel3D) ModelBuilder3D.linearExtrude(sourceRegions[0], lonlat, rectangleHeight, 0, 1, 1);
        }

        // The source's base is then set to rectangleBottom by replacing its position z.
        com.torrerio.data.Point3D p = source.getPosition();
        p.z = rectangleBottom;
        source.setPosition(p);
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        // A null or unmatched mode leaves UNKNOWN.
        com.torrerio.realspace.threeddesigner.PositionMode posModeEnum =
                com.torrerio.realspace.threeddesigner.PositionMode.UNKNOWN;
        if (posMode == com.torrerio.services.components.commontypes.PositionMode.IDENTICAL) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.IDENTICAL;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.DISJOINT) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.DISJOINT;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.WITHIN) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.WITHIN;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.CONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.CONTAINS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTSORCONTAINS) {
            // The service constant INTERSECTSORCONTAINS maps to the engine constant spelled
            // INTERSECTSORCANTAINS.
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTSORCANTAINS;
        }

        // IDs of the matching records; the message lists them, for example [3, 7, 12].
        int[] ids = SpatialQuery3D.spatialQuery(source, recordset, posModeEnum);
        result.ids = ids;
        result.succeed = true;
        result.message = Arrays.toString(ids);
        result.posMode = posMode;
        return result;

    }

    // True when the position and all points lie within longitude/latitude ranges.
    private boolean isWithinLonLatBounds(Geometry sourceGeometry) {
        if (sourceGeometry instanceof com.torrerio.services.components.commontypes.Geometry3D) {
            com.torrerio.services.components.commontypes.Geometry3D g3d =
                    (com.torrerio.services.components.commontypes.Geometry3D) sourceGeometry;
            if (g3d.position != null
                    && (g3d.position.x > 180 || g3d.position.x < -180 || g3d.position.y > 90 || g3d.position.y < -90)) {
                return false;
            }

        }
        if (sourceGeometry.points != null && sourceGeometry.points.length > 0) {
            for (int i = 0; i < sourceGeometry.points.length; i++) {
                if (sourceGeometry.points[i].x > 180 || sourceGeometry.points[i].x < -180
                        || sourceGeometry.points[i].y > 90 || sourceGeometry.points[i].y < -90) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter,
            String operateDataset, QueryParameter operateDatasetFilter,
            com.torrerio.services.components.commontypes.PositionMode posMode,
            DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        // The source is the current geometry of the source query, cast to a 3D geometry.
        Geometry3D source = (Geometry3D) queryRecordset(sourceDataset, sourceDatasetFilter).getGeometry();
        // The operate records come through the sign-based query helper, which uses a plain static
        // recordset when no query is needed.
        Recordset recordset = queryRecordset(operateDataset, operateDatasetFilter);
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        com.torrerio.realspace.threeddesigner.PositionMode posModeEnum =
                com.torrerio.realspace.threeddesigner.PositionMode.UNKNOWN;
        if (posMode == com.torrerio.services.components.commontypes.PositionMode.IDENTICAL) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.IDENTICAL;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.DISJOINT) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.DISJOINT;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.WITHIN) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.WITHIN;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.CONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.CONTAINS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTSORCONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTSORCANTAINS;
        }

        int[] ids = SpatialQuery3D.spatialQuery(source, recordset, posModeEnum);
        result.ids = ids;
        result.message = Arrays.toString(ids);
        result.succeed = true;
        result.posMode = posMode;
        return result;
    }

    @Override
    public SpatialAnalyst3DResult getSection(String sourceDataset, QueryParameter sourceDatasetFilter,
            com.torrerio.services.components.commontypes.Geometry3D[] geometries,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        // A null array, or a first element that is not a 3D region, is rejected before locking;
        // later elements are cast without that check.
        if (geometries == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.getSection.plane.null"));
        }
        if (!((Object) geometries[0] instanceof GeoRegion3D)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.getSection.plane.illegal"));
        }
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
            DatasetVector dataset = getWorkspaceManager().getDatasetVector(sourceDataset);
            Recordset recordset = dataset.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dataset));
            // Records are read from the start of the filtered recordset.
            recordset.moveFirst();

            // With one plane, every model is collected and sectioned in one call; with several
            // planes, each model is sectioned by the whole plane list and the pieces are joined in
            // record order.
            if (geometries.length == 1) {
                ArrayList<GeoModel3D> sources = new ArrayList<GeoModel3D>();
                List sectionGeometries = new ArrayList();
                GeoRegion3D plane3D = (GeoRegion3D) (Object) geometries[0];
                // A plane is defined by the first three points of its region, each converted by
                // Scene.sphericalToPseudoCartesian before the plane is built.
                com.torrerio.data.Point3D[] tempPoint3D = new com.torrerio.data.Point3D[3];
                for (int i = 0; i < 3; i++) {
                    com.torrerio.services.components.commontypes.Point3D point3D =
                            (com.torrerio.services.components.commontypes.Point3D) (Object) plane3D.points[i];
                    tempPoint3D[i] = com.torrerio.realspace.Scene
                            .sphericalToPseudoCartesian(new com.torrerio.data.Point3D(point3D.x, point3D.y, point3D.z));
                }
                Plane plane = new Plane(tempPoint3D[0], tempPoint3D[1], tempPoint3D[2]);
                while (!recordset.isEOF()) {
                    GeoModel3D source = (GeoModel3D) recordset.getGeometry();
                    sources.add(source);
                    recordset.moveNext();
                }
                sectionGeometries.addAll(com.torrerio.services.providers.util.ModelBuilder3D.getSection(sources, plane));
                // Sections are returned as service geometries in the order the builder gave them.
                result.geometries = (Geometry[]) sectionGeometries.toArray(new Geometry[sectionGeometries.size()]);
                result.succeed = true;
            } else {
                ArrayList<Plane> planes = new ArrayList<Plane>();
                for (int j = 0; j < geometries.length; j++) {
                    GeoRegion3D plane3D = (GeoRegion3D) (Object) geometries[j];
                    com.torrerio.data.Point3D[] tempPoint3D = new com.torrerio.data.Point3D[3];
                    for (int i = 0; i < 3; i++) {
                        com.torrerio.services.components.commontypes.Point3D point3D =
                                (com.torrerio.services.components.commontypes.Point3D) (Object) plane3D.points[i];
                        tempPoint3D[i] = com.torrerio.realspace.Scene.sphericalToPseudoCartesian(
                                new com.torrerio.data.Point3D(point3D.x, point3D.y, point3D.z));
                    }
                    Plane plane = new Plane(tempPoint3D[0], tempPoint3D[1], tempPoint3D[2]);
                    planes.add(plane);
                }
                GeoModel3D source = null;
                List sectionGeometries = new ArrayList();
                while (!recordset.isEOF()) {
                    source = (GeoModel3D) recordset.getGeometry();
                    // A model with no section, a null list, adds nothing.
                    ArrayList temGeos = com.torrerio.services.providers.util.ModelBuilder3D.getSection(source, planes);
                    if (temGeos != null) {
                        sectionGeometries.addAll(temGeos);
                    }
                    recordset.moveNext();
                }
                result.geometries = (Geometry[]) sectionGeometries.toArray(new Geometry[sectionGeometries.size()]);

            }
            // Success is set in both branches even when no section was found.
            result.succeed = true;
            return result;

        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public SpatialAnalyst3DResult planeProjection(String sourceDataset, QueryParameter sourceDatasetFilter,
            com.torrerio.services.components.commontypes.Geometry3D geometry,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        // Projects each model of the filtered dataset onto a plane region; null projections are
        // skipped and the rest are returned in record order.
        DatasetVector dataset = getWorkspaceManager().getDatasetVector(sourceDataset);
        Recordset recordset = dataset.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dataset));
        recordset.moveFirst();
        GeoModel3D modelGeometry = null;
        List<Geometry> modelGeometries = new ArrayList<Geometry>();
        while (!recordset.isEOF()) {
            modelGeometry = (GeoModel3D) recordset.getGeometry();
            GeoRegion3D temGeo = com.torrerio.services.providers.util.ModelBuilder3D.planeProjection(modelGeometry);
            if (temGeo != null) {
                modelGeometries.add(temGeo);
            }
            recordset.moveNext();
        }
        result.geometries = modelGeometries.toArray(new Geometry[modelGeometries.size()]);
        result.succeed = true;
        return result;
    }
    /**
     * Second localized logger factory built on the same message conveyor as the class logger.
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(UGCSpatialAnalystProvider.messageConveyor);

    public SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter,
                                               ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult shadowVolume3DResult = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        // Every record of the filtered model dataset gets a shadow volume for the given light
        // type, time and viewer position.
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        rs.moveFirst();
        List<Geometry> geometries = new ArrayList<Geometry>();

        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so param.month 6 (June) is set as 5.
        cal.set(param.year, param.month - 1, param.day, param.hour, param.minute, param.second);

        String sTime;
        // The zone offset is padded to two digits, so 8 gives 08 and 12 stays 12, and the text
        // becomes GMT+:08:00 for an offset of 8.
        if (param.timeZone < 10) {
            sTime = "0" + param.timeZone;
        } else {
            sTime = String.valueOf(param.timeZone);
        }
        String strWKT = "GMT+:" + sTime + ":00";
        // getDefault hands back a copy of the default zone, so setting its ID changes only this
        // object.
        TimeZone tz = TimeZone.getDefault();
        tz.setID(strWKT);
        while (!rs.isEOF()) {

            GeoModel3D shadowVolume = com.torrerio.services.providers.util.ModelBuilder3D.shadowVolume(
                    (GeoModel3D) rs.getGeometry(), param.shadowLightType, cal, tz, param.viewerPosition);
            if (shadowVolume != null) {
                com.torrerio.services.components.commontypes.GeoModel3D geoModel = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(shadowVolume);
                // The bounding box is dropped from each returned model.
                geoModel.boundingBox = null;
                geometries.add(geoModel);
            }

            rs.moveNext();
        }
        shadowVolume3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        shadowVolume3DResult.succeed = true;
        return shadowVolume3DResult;
    }

    public SpatialAnalyst3DResult sunlightAnalysis(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                   SunlightParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult sunlightAnalysis3DResult = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        ArrayList<DatasetVector> obstacleDatasets = new ArrayList<DatasetVector>();
        // Obstacle datasets are resolved before the records are read, in the order given.
        for (int i = 0; i < param.queryDatasets.length; i++) {
            DatasetVector obstacleDataset = workspaceManager.getDatasetVector(param.queryDatasets[i]);
            obstacleDatasets.add(obstacleDataset);
        }
        rs.moveFirst();
        List<Geometry> geometries = new ArrayList<Geometry>();
        List<SunlightAnalysisPointResult[]> sunlightAnalysisPointResults = new ArrayList<SunlightAnalysisPointResult[]>();

        // Start and end times use the current year with the requested month, day and time; months
        // are 0-based in Calendar, so startMonth 3 is stored as 2.
        Calendar startTime = Calendar.getInstance();
        startTime.set(startTime.get(Calendar.YEAR), param.startMonth - 1, param.startDay, param.startHour,
                param.startMinute, param.startSecond);

        Calendar endTime = Calendar.getInstance();
        endTime.set(endTime.get(Calendar.YEAR), param.endMonth - 1, param.endDay, param.endHour, param.endMinute,
                param.endSecond);

        String sTime;
        if (param.timeZone < 10) {
            sTime = "0" + param.timeZone;
        } else {
            sTime = String.valueOf(param.timeZone);
        }
        String strWKT = "GMT+:" + sTime + ":00";
        TimeZone tz = TimeZone.getDefault();
        tz.setID(strWKT);

        // A 3D point dataset is analysed as one point set in a single call; any other dataset is
        // analysed geometry by geometry, keeping only geometries that yield results.
        if (dsv.getType().equals(DatasetType.POINT3D)) {
            com.torrerio.data.Point3Ds point3Ds = new com.torrerio.data.Point3Ds();
            while (!rs.isEOF()) {
                com.torrerio.data.GeoPoint3D geometry = (com.torrerio.data.GeoPoint3D) rs.getGeometry();
                com.torrerio.data.Point3D point3D = new com.torrerio.data.Point3D(geometry.getX(), geometry.getY(), geometry.getZ());
                point3Ds.add(point3D);
                rs.moveNext();
            }
            ArrayList<SunlightAnalysisPointResult> sunlightAnalysisPointResults1
                    = com.torrerio.services.providers.util.ModelBuilder3D.sunlightAnalysis(point3Ds, startTime, endTime, param.keys,
                    param.colors, param.timeInterval, param.segemetThreshold, obstacleDatasets, tz, param.isLonlat, param.distanceThreshold);
            sunlightAnalysisPointResults.add(sunlightAnalysisPointResults1.toArray(new SunlightAnalysisPointResult[sunlightAnalysisPointResults1.size()]));

        } else {
            while (!rs.isEOF()) {
                Geometry3D geometry = (com.torrerio.data.Geometry3D) rs.getGeometry();
                // A new empty model is passed to the builder for each geometry and converted
                // afterwards as that geometry's result model.
                GeoModel3D resultGeom = new GeoModel3D();
                ArrayList<SunlightAnalysisPointResult> sunlightAnalysisPointResults1
                        = com.torrerio.services.providers.util.ModelBuilder3D.sunlightAnalysis(
                        geometry, resultGeom, startTime, endTime, param.keys, param.colors, param.timeInterval, param.segemetThreshold, obstacleDatasets, tz, param.isLonlat, param.distanceThreshold);

                // Geometries with no point results add neither a model nor a result row.
                if (sunlightAnalysisPointResults1.size() != 0) {
                    com.torrerio.services.components.commontypes.GeoModel3D geoModel = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(resultGeom);
                    geoModel.boundingBox = null;
                    geometries.add(geoModel);
                    sunlightAnalysisPointResults.add(sunlightAnalysisPointResults1.toArray(new SunlightAnalysisPointResult[sunlightAnalysisPointResults1.size()]));
                }

                rs.moveNext();

            }
            sunlightAnalysis3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        }

        // One row per kept geometry, or a single row for a point dataset.
        sunlightAnalysis3DResult.sunlightpointresults = sunlightAnalysisPointResults.toArray(new SunlightAnalysisPointResult[sunlightAnalysisPointResults.size()][]);
        sunlightAnalysis3DResult.succeed = true;
        return sunlightAnalysis3DResult;
    }


    public SpatialAnalyst3DResult buildGeoBody(String sourceDataset, QueryParameter sourceDatasetFilter,
                                               Geometry clipRegion, String[] queryDatasets, boolean isLonlat,
                                               DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult buildGeoBody3DResult = new SpatialAnalyst3DResult();

        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        // Every record of the filtered source is read as a 3D point into the first point set.
        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        rs.moveFirst();
        ArrayList<com.torrerio.data.Point3Ds> point3dsList = new ArrayList<com.torrerio.data.Point3Ds>();
        com.torrerio.data.Point3Ds pt3dsFirst = new com.torrerio.data.Point3Ds();
        while (!rs.isEOF()) {
            com.torrerio.data.GeoPoint3D point3D = (com.torrerio.data.GeoPoint3D) rs.getGeometry();
            Point3D centerPoint = new Point3D(point3D.getX(), point3D.getY(), point3D.getZ());
            pt3dsFirst.add(centerPoint);
            rs.moveNext();
        }

        point3dsList.add(pt3dsFirst);
        // Extra datasets add one point set each, but only when they resolve and are 3D point
        // datasets; each is read in full with an empty query.
        if (queryDatasets != null) {
            for (int i = 0; i < queryDatasets.length; i++) {
                DatasetVector pointDataset = workspaceManager.getDatasetVector(queryDatasets[i]);
                if (pointDataset != null && pointDataset.getType().equals(DatasetType.POINT3D)) {
                    Recordset recordset = pointDataset.query(new com.torrerio.data.QueryParameter());
                    recordset.moveFirst();
                    com.torrerio.data.Point3Ds pt3ds = new com.torrerio.data.Point3Ds();
                    while (!recordset.isEOF()) {
                        com.torrerio.data.GeoPoint3D point3D = (com.torrerio.data.GeoPoint3D) recordset.getGeometry();
                        Point3D centerPoint = new Point3D(point3D.getX(), point3D.getY(), point3D.getZ());
                        pt3ds.add(centerPoint);
                        recordset.moveNext();
                    }
                    point3dsList.add(pt3ds);
                }
            }
        }

        ArrayList<com.torrerio.data.Geometry> geometryArrayList = new ArrayList<com.torrerio.data.Geometry>();
        // The builder fills geometryArrayList and reports success; on failure no geometries are
        // returned.
        boolean success = com.torrerio.services.providers.util.ModelBuilder3D.buildGeoBody(geometryArrayList, point3dsList, isLonlat, clipRegion);
        if (success) {
            List<Geometry> geometries = new ArrayList<Geometry>();
            for (int j = 0; j < geometryArrayList.size(); j++) {
                Geometry geometry = CommontypesConversion.getGeometry(geometryArrayList.get(j));
                geometries.add(geometry);
            }
            buildGeoBody3DResult.succeed = true;
            buildGeoBody3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        } else {
            // A failed build returns no geometries.
            buildGeoBody3DResult.succeed = false;
        }
        return buildGeoBody3DResult;
    }

    public SpatialAnalyst3DResult buffer3D(String sourceDataset, QueryParameter sourceDatasetFilter,
                                           BufferAnalyst3DParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult buffer3DResult = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        rs.moveFirst();

        List<Geometry> geometries = new ArrayList<Geometry>();
        // The lonlat flag is taken from the dataset's coordinate system and written into the
        // caller's parameter object, overriding what was sent.
        param.lonlat = dsv.getPrjCoordSys().getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;

        // Model datasets are offset model by model; other 3D datasets are converted to service
        // geometries and buffered by bufferGeometry.
        boolean isModel = rs.getDataset().getType().equals(DatasetType.MODEL);
        while (!rs.isEOF()) {
            Geometry3D region = (com.torrerio.data.Geometry3D) rs.getGeometry();
            Geometry3D buff = null;
            if (isModel) {
                buff = com.torrerio.services.providers.util.ModelBuilder3D.modelOffsetting((GeoModel3D) region, param.lonlat, param.distance);
            } else {
                com.torrerio.services.components.commontypes.Geometry3D region1 = (com.torrerio.services.components.commontypes.Geometry3D) CommontypesConversion.getGeometry(region);
                buff = bufferGeometry(region1, param);
            }
            // Records whose buffer is null are skipped.
            if (buff != null) {

                Geometry geometry = CommontypesConversion.getGeometry(buff);
                geometries.add(geometry);
            }
            rs.moveNext();
        }
        buffer3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        buffer3DResult.succeed = true;
        return buffer3DResult;
    }

    public SpatialAnalyst3DResult extractBorder(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);
        // A null filter becomes an empty one so QueryHelper always receives a parameter.
        if (sourceDatasetFilter == null) {
            sourceDatasetFilter = new QueryParameter();
        }
        Recordset recordset = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        recordset.moveFirst();

        List<Geometry> geometryList = new ArrayList<Geometry>();
        while (!recordset.isEOF()) {
            // Each model's borders of the requested type are collected; empty lists add nothing.
            ArrayList geoList = com.torrerio.services.providers.util.ModelBuilder3D.extractBorder((GeoModel3D) recordset.getGeometry(), borderType);
            if (geoList.size() != 0) {
                geometryList.addAll(geoList);
            }
            recordset.moveNext();
        }
        result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
        result.succeed = true;
        return result;
    }

    public SpatialAnalyst3DResult modelClip(String sourceDataset, QueryParameter sourceDatasetFilter,
                                            Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType,
                                            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);
        // A null filter becomes an empty one, as in extractBorder.
        if (sourceDatasetFilter == null) {
            sourceDatasetFilter = new QueryParameter();
        }
        Recordset recordset = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        recordset.moveFirst();

        List<Geometry> geometryList = new ArrayList<Geometry>();
        while (!recordset.isEOF()) {
            GeoModel3D geoModel3D = (com.torrerio.data.GeoModel3D) recordset.getGeometry();
            // Only models for which modelClip returns true are kept; the same model object is
            // converted after the call.
            if (com.torrerio.services.providers.util.ModelBuilder3D.modelClip(geoModel3D, clipRegions, clipType, constraintType)) {
                geometryList.add(CommontypesConversion.getGeometry(geoModel3D));
            }
            recordset.moveNext();
        }
        result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
        result.succeed = true;
        return result;
    }

    public SpatialAnalyst3DResult extractVector3D(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                  String sceneName, String layerName, double interpolationDistance,
                                                  DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        // Both locks are held for the whole extraction, including reading the scene description.
        refreshLock.requestArrive();
        lock.lock();
        try {
            SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
            SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
            DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);
            Recordset recordset = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));

            // Resolves the data file of the scene layer; an empty string means no layer was found.
            String extractSctFileName = extractVector3DFile(sceneName, layerName);
            if (extractSctFileName.isEmpty()) {
                result.succeed = false;
                result.message = "can not find layer";
                return result;
            }
            // All filtered source geometries are collected into one list before matching.
            recordset.moveFirst();
            List<Geometry> geometryList = new ArrayList<Geometry>();
            ArrayList<com.torrerio.data.Geometry> geometrySourceList = new ArrayList<com.torrerio.data.Geometry>();
            while (!recordset.isEOF()) {
                geometrySourceList.add(recordset.getGeometry());
                recordset.moveNext();
            }

            List<com.torrerio.data.Geometry> geometryList1 = null;
            // The file suffix picks the matcher: scp files use geometryMatch, sct files use
            // geometryMatchTIN, and any other suffix is rejected.
            if (extractSctFileName.endsWith("scp")) {
                geometryList1 = CacheProcessor3D.geometryMatch(extractSctFileName, geometrySourceList, interpolationDistance);
            } else if (extractSctFileName.endsWith("sct")) {
                geometryList1 = CacheProcessor3D.geometryMatchTIN(extractSctFileName, geometrySourceList, interpolationDistance);
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.layerType.unsupport"));
            }
            // A null or empty match list leaves an empty geometry array with success.
            if (geometryList1 != null && geometryList1.size() > 0) {
                for (int i = 0; i < geometryList1.size(); i++) {
                    geometryList.add(CommontypesConversion.getGeometry(geometryList1.get(i)));
                }
            }
            result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
            result.succeed = true;
            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    public GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceGeometries, String sceneName, String layerName,
                                                          double interpolationDistance, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        refreshLock.requestArrive();
        lock.lock();
        try {
            GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
            // Same layer lookup as the dataset overload.
            String extractSctFileName = extractVector3DFile(sceneName, layerName);
            if (extractSctFileName.isEmpty()) {
                result.succeed = false;
                result.message = "can not find layer";
                return result;
            }

            // Source geometries are validated and converted before grouping.
            com.torrerio.data.Geometry[] geometries = disposeGeometries(sourceGeometries);
            ArrayList<com.torrerio.data.Geometry> sourceGeometryList = new ArrayList<com.torrerio.data.Geometry>(Arrays
                    .asList(geometries));
            // 按每组约2000个对象分组匹配
            List<List<com.torrerio.data.Geometry>> geometries1 = partition(sourceGeometryList, (sourceGeometryList.size() / 2000) + 1);
            // The groups come from partition with size / 2000 + 1 parts: 4500 geometries give 3
            // parts of 1500, 1999 give 1 part, and 2000 give 2 parts of 1000.
            ArrayList<com.torrerio.data.Geometry> geometryList = new ArrayList<com.torrerio.data.Geometry>();
            if (extractSctFileName.endsWith("scp")) {
                for (int i = 0; i < geometries1.size(); i++) {
                    // Each group is copied into an ArrayList because the matcher takes an
                    // ArrayList, while partition returns sublist views.
                    ArrayList<com.torrerio.data.Geometry> geometrySourceList = new ArrayList<com.torrerio.data.Geometry>(geometries1.get(i));
                    ArrayList<com.torrerio.data.Geometry> geometryList1 = null;
                    geometryList1 = CacheProcessor3D.geometryMatch(extractSctFileName, geometrySourceList, interpolationDistance);
                    if (geometryList1 != null && geometryList1.size() > 0) {
                        geometryList.addAll(geometryList1);
                    }
                }
            } else if (extractSctFileName.endsWith("sct")) {
                for (int i = 0; i < geometries1.size(); i++) {
                    ArrayList<com.torrerio.data.Geometry> geometrySourceList = new ArrayList<com.torrerio.data.Geometry>(geometries1.get(i));
                    ArrayList<com.torrerio.data.Geometry> geometryList1 = null;
                    geometryList1 = CacheProcessor3D.geometryMatchTIN(extractSctFileName, geometrySourceList, interpolationDistance);
                    if (geometryList1 != null && geometryList1.size() > 0) {
                        geometryList.addAll(geometryList1);
                    }
                }
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.layerType.unsupport"));
            }
            // Matched engine geometries are converted to service geometries in order.
            List<Geometry> geometryCTList = new ArrayList<Geometry>();
            if (geometryList.size() > 0) {
                for (int i = 0; i < geometryList.size(); i++) {
                    geometryCTList.add(CommontypesConversion.getGeometry(geometryList.get(i)));
                }
            }
            result.geometries = geometryCTList.toArray(new Geometry[geometryCTList.size()]);
            result.succeed = true;
            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Splits a list into parNum consecutive sublist views whose sizes differ by at most one,
     * larger ones first. With 7 items and parNum 3: remainder 1, number 2, giving [0,3), [3,5),
     * [5,7). parNum must be at least 1, and the views share the backing list.
     */
    private <T> List<List<T>> partition(List<T> dataSet, int parNum) {
        List<List<T>> partitionRes = new ArrayList<List<T>>();
        int remainder = dataSet.size() % parNum;
        int number = dataSet.size() / parNum;
        int offset = 0;
        for (int i = 0; i < parNum; i++) {
            List<T> value = null;
            if (remainder > 0) {
                // While remainder lasts, a part takes one extra item and offset shifts every later
                // start by one.
                value = dataSet.subList(i * number + offset, (i + 1) * number + offset + 1);
                remainder--;
                offset++;
            } else {
                value = dataSet.subList(i * number + offset, (i + 1) * number + offset);
            }
            partitionRes.add(value);
        }
        return partitionRes;
    }

    public GeometrySpatialAnalyst3DResult envelop(com.torrerio.services.components.commontypes.Geometry3D[] geo3D, double height, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // A null array is rejected; each element must be a 3D region or a model.
        if (geo3D == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.envelop.geometries.null"));
        }

        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        List<com.torrerio.services.components.commontypes.GeoModel3D> geometryList = new ArrayList<com.torrerio.services.components.commontypes.GeoModel3D>();

        // All inputs are converted up front, index-aligned with geo3D.
        com.torrerio.data.Geometry[] geoModels = disposeGeometries(geo3D);
        for (int i = 0; i < geo3D.length; i++) {

            if (geo3D[i].type.equals(GeometryType.REGION3D)) {
                // 处理区域面
                ArrayList<com.torrerio.data.Geometry> envelopeGeometries = ModelBuilder3D.envelop((com.torrerio.data.GeoRegion3D) geoModels[i], height);

                // Each envelope piece is converted and cast to a service model.
                for (int j = 0; j < envelopeGeometries.size(); j++) {
                    com.torrerio.services.components.commontypes.GeoModel3D geoModel3D
                            = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(envelopeGeometries.get(j));
                    geometryList.add(geoModel3D);
                }
            } else if (geo3D[i].type.equals(GeometryType.GEOMODEL3D)) {
                // Models are enveloped the same way as regions.
                ArrayList<com.torrerio.data.Geometry> envelopeGeometries = ModelBuilder3D.envelop((GeoModel3D) geoModels[i], height);

                for (int j = 0; j < envelopeGeometries.size(); j++) {
                    com.torrerio.services.components.commontypes.GeoModel3D geoModel3D
                            = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(envelopeGeometries.get(j));
                    geometryList.add(geoModel3D);
                }
            } else {
                // Any other 3D type stops the whole call.
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.envelop.geometry3DType.unsupport"));
            }
        }
        result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
        result.succeed = true;
        return result;
    }


	/**
	 * Finds the data file behind a scene layer. The scene XML from the workspace manager is
	 * parsed; the first sml:Layer, or failing that sml:Terrain, whose sml:LayerName equals
	 * layerName supplies its sml:DataSourceAlias text as the path. Paths starting with ./ or ../
	 * are resolved against the workspace file location, and the file must exist. Every failure is
	 * an IllegalArgumentException.
	 */
	private String extractVector3DFile(String SceneName,String layerName) {
			String fileName ="";
			try {

				// A missing workspace manager, scene, layer or file each gets its own message.
				if (null == getWorkspaceManager()) {
					throw new IllegalArgumentException(
							resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.workspace.notExist")
					);
				}
				String xmlStr=getWorkspaceManager().getSceneXml(SceneName);
				if(null==xmlStr||xmlStr.isEmpty()){
					throw new IllegalArgumentException(
							resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.scene.notExist")
					);
				}
				// Document builder from the shared XML helper; configuration, encoding and parse
				// errors are each turned into an IllegalArgumentException.
				DocumentBuilderFactory dbFactory = XMLTool.newDocumentBuilderFactory(false);
				DocumentBuilder dBuilder = null;
				Document doc;
				try {
					dBuilder = dbFactory.newDocumentBuilder();
				} catch (ParserConfigurationException e1) {
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.operation.fail"));
				}
				ByteArrayInputStream inputStream=null;
				try {
					inputStream=new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.createinput.fail"));
				}
				try {
					doc = dBuilder.parse(inputStream);
				} catch (SAXException e) {
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.parsexml.fail"));
				} catch (IOException e) {
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.parsexml.fail"));
				}
				// Normalizing merges adjacent text nodes, so getTextContent returns whole values.
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("sml:Layer");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) node;
						// Each layer element is expected to have LayerName and DataSourceAlias
						// children; the first match wins.
						if (eElement.getElementsByTagName("sml:LayerName").item(0).getTextContent().equals(layerName)) {
							fileName = eElement.getElementsByTagName("sml:DataSourceAlias").item(0).getTextContent();
							break;
						}
					}
				}

				// Terrain layers are searched only when no ordinary layer matched.
				if (fileName.isEmpty()) {
					nodeList = doc.getElementsByTagName("sml:Terrain");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) node;
							if (eElement.getElementsByTagName("sml:LayerName").item(0).getTextContent().equals(layerName)) {
								fileName = eElement.getElementsByTagName("sml:DataSourceAlias").item(0).getTextContent();
								break;
							}
						}
					}
				}
				if(fileName.isEmpty()){
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.layer.notExist"));
				}

				//以./或../开头的路径相对于工作空间所在目录解析
				{
					// A ./ path is resolved in the folder holding the workspace file, giving an
					// absolute path.
					if (fileName.startsWith("./")) {
						String workSpacePath=getWorkspaceManager().getWorkSpacePath();
						File file=new File(workSpacePath);
						String parent = file.getParent();
						File file2=new File(parent, fileName.substring(2, fileName.length()));
						fileName=file2.getAbsolutePath();
					}
					// For ../ paths, the occurrences of .. are counted, and that many folders plus
					// the workspace file name are dropped from the workspace path, which is split
					// on backslashes. For C:\ws\proj\scene\w.smwu and ../../data/a.sct the count
					// is 2, the kept parts are C: and ws, and the result is C:/ws/data/a.sct.
					if (fileName.startsWith("../")) {
						String str = "..";
						int index = 0, count = 0;
						while (index != -1) {
							index = fileName.indexOf(str, index);
							if (index != -1) {
								count++;
								index += str.length();
							}
						}
						String[] workspacePath = getWorkspaceManager().getWorkSpacePath().split("\\\\");
						String path = "";
						for(int j=0;j<workspacePath.length-(count+1);j++){
							path += workspacePath[j]+"/";
						}
						// count * 3 skips one ../ per counted level; the kept pieces are joined
						// with forward slashes.
						fileName = path+fileName.substring(count * 3, fileName.length());
					}
				}
				//检查文件是否存在
				File file=new File(fileName);
				// The resolved path must exist on disk.
				if(!file.exists())
				{
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.configFile.notExist"));
				}

			}catch(IllegalArgumentException e){
				// Only IllegalArgumentException is caught, and it is rethrown unchanged.
				throw e;
			}

			return fileName;
	}

	DatasetSpatialAnalystResult overlayDatasets(String sourceDatasetName, QueryParameter sourceDatasetFilter,
	                                            String operateDatasetName, QueryParameter operateDatasetFilter,
	                                            DatasetOverlayResultSetting resultSetting, OverlayAnalystType overlayType) {

		// Dataset-to-dataset overlay: resolve both datasets, copy the setting or start from a
		// default, resolve the return option against the source, run the overlay runner, and build
		// the result from the returned dataset and option.
		SpatialAnalystWorkspaceManager _workspaceManager = getWorkspaceManager();
		DatasetVector sourceDataset = _workspaceManager.getDatasetVector(sourceDatasetName);
		DatasetVector operateDataset = _workspaceManager.getDatasetVector(operateDatasetName);
		DatasetOverlayResultSetting _resultSetting = new DatasetOverlayResultSetting();

		if (resultSetting != null) {
			_resultSetting = new DatasetOverlayResultSetting(resultSetting);
		}
		// The resolved option carries the final result sign and mode; the same object goes onto
		// the copied setting and to the builder.
		DataReturnOption dataReturnOption = resolveReturnOption(sourceDataset, _resultSetting.dataReturnOption);
		_resultSetting.dataReturnOption = dataReturnOption;
		// The type compatibility check runs while the runner is created, before run starts.
		DatasetVector resultDataset = createDatasetOverlayRunner(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				_resultSetting, overlayType).run();

		DatasetSpatialAnalystResultBuilder builder = getResultBuilder();
		return builder.build(resultDataset, dataReturnOption);
	}

	DatasetOverlayRunner createDatasetOverlayRunner(DatasetVector sourceDataset,
	                                                QueryParameter sourceDatasetFilter,
	                                                DatasetVector operateDataset,
	                                                QueryParameter operateDatasetFilter,
	                                                DatasetOverlayResultSetting resultSetting,
	                                                OverlayAnalystType overlayType) {
		// 检查待分析的对象是否符合要求
		new OverlayParameterTypeChecker().check(sourceDataset.getType(), operateDataset.getType(),
				overlayType);
		// After the type check, the runner gets the workspace manager, both datasets with their
		// filters, the setting and the overlay type.
		return DatasetOverlayRunner.newInstance(getWorkspaceManager(),
				sourceDataset, sourceDatasetFilter,
				operateDataset, operateDatasetFilter,
				resultSetting,
				overlayType
		);
	}

	DatasetOverlayRunner createGeometryOverlayRunner(DatasetVector sourceDataset, QueryParameter queryParameter,
	                                                 Geometry[] operateGeometries,
	                                                 DatasetOverlayResultSetting resultSetting,
	                                                 OverlayAnalystType overlayType) {

		// Geometries are validated and converted first; only the first converted geometry's type
		// is compared with the source dataset type.
		com.torrerio.data.Geometry[] ugcGeometries = disposeGeometries(operateGeometries);
		// 检查待分析的对象是否符合要求
		new OverlayParameterTypeChecker().check(sourceDataset.getType(), ugcGeometries[0].getType(),
				overlayType);

		return DatasetOverlayRunner.newInstance(getWorkspaceManager(),
				sourceDataset, queryParameter,
				ugcGeometries, resultSetting, overlayType);
	}

	public DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter,
	                                        Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
		// This geometry clip takes only the refresh lock.
		refreshLock.requestArrive();
		try {
			return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting,
					OverlayAnalystType.CLIP);
		} finally {
			refreshLock.requestFinished();
		}
	}

	DatasetSpatialAnalystResult overlayDatasetWithGeometries(String datasetName,
	                                                         QueryParameter queryParameter,
	                                                         Geometry[] geometries,
	                                                         DatasetOverlayResultSetting resultSetting,
	                                                         OverlayAnalystType overlayType) {
		// Like overlayDatasets, but the operate side is an array of service geometries.
		DatasetVector sourceDataset = getWorkspaceManager().getDatasetVector(datasetName);
		DatasetOverlayResultSetting _resultSetting = (resultSetting == null)
				? new DatasetOverlayResultSetting() : new DatasetOverlayResultSetting(resultSetting);

		_resultSetting.dataReturnOption = resolveReturnOption(sourceDataset,
				_resultSetting.dataReturnOption);
		DatasetVector resultDataset = createGeometryOverlayRunner(sourceDataset, queryParameter, geometries,
				_resultSetting, overlayType).run();

		return getResultBuilder().build(resultDataset, _resultSetting.dataReturnOption);
	}

	public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry,
	                                         GeometrySpatialAnalystResultSetting resultSetting) {
		// Single-geometry clip; the provider lock is taken inside runGeometryOverlay.
		refreshLock.requestArrive();
		try {
			return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.CLIP);
		} finally {
			refreshLock.requestFinished();
		}
	}

	GeometrySpatialAnalystResult overlayGeometries(Geometry sourceGeometry,
	                                               Geometry operateGeometry,
	                                               OverlayAnalystType overlayType) {
		// Thin delegate to runGeometryOverlay.
		return runGeometryOverlay(sourceGeometry, operateGeometry, overlayType);
	}

	GeometrySpatialAnalystResult runGeometryOverlay(Geometry sourceGeometry,
	                                                Geometry operateGeometry,
	                                                OverlayAnalystType overlayType) {
		// A GeometryCompound source is overlaid through datasets in an in-memory datasource with
		// this alias; the finally closes that datasource by the same alias. Plain geometries are
		// overlaid directly as engine geometries.
		String datasetName = "overlayGeometryWithGeometry";
		Datasource datasource = null;

		// The lock also covers validation, and the compound branch creates datasets and sets
		// datasetPrefix while holding it.
		lock.lock();
		try {
			// Both inputs are validated with their own message prefixes; plain geometries come
			// back as copies with parts filled in.
			sourceGeometry = checkGeometry(sourceGeometry,
					resourceManager.getMessage("UGCSpatialAnalystProvider.overlayGeometryWithGeometryThrowException.sourceGeometry.illegal")
			);
			operateGeometry = checkGeometry(operateGeometry,
					resourceManager.getMessage("UGCSpatialAnalystProvider.overlayGeometryWithGeometryThrowException.operateGeometry.illegal")
			);

			if (sourceGeometry instanceof GeometryCompound) {
				datasource = createTempDatasource(datasetName);
				// Source and result datasets take the type of the first source part; a compound of
				// REGION parts gives REGION datasets.
				DatasetType sourceDatasetType = toDatasetType(sourceGeometry);
				DatasetVector sourceDataset = createDatasetFromGeometry(datasource, sourceGeometry, sourceDatasetType, "sourceGeometry");
				// createDatasetFromGeometry casts its input to GeometryCompound, so on this path
				// the operate geometry is written as a compound too.
				DatasetVector operateDataset = createDatasetFromGeometry(datasource, operateGeometry, toDatasetType(operateGeometry), "operateGeometry");
				DatasetVector resultDataset = createVectorDataset(datasource, sourceDatasetType, "resultset");
				// 进行叠加分析
				try {
					// Any overlay failure, including a false return from the analyst, surfaces as
					// an IllegalArgumentException with the same message.
					runOverlayAnalyst(overlayType, sourceDataset, operateDataset, resultDataset);
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage());
				}
				GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
				// The result dataset's records are read back into a compound of service
				// geometries.
				GeometryCompound compound = toGeometryCompound(resultDataset);
				result.succeed = true;
				result.resultGeometry = result.succeed ? compound : null;
				result.message = result.succeed ? null : resourceManager.getMessage(
						"UGCSpatialAnalystProvider.buildGeometryAnalystResult.invokeUGO.returnNull");
				if(result.resultGeometry == null) {
					Geometry rg = new Geometry();
					rg.points = new Point2D[0];
					rg.parts = new int[0];
					rg.type = GeometryType.LINE;
					result.resultGeometry = rg;
				}
				return result;
			}

			// Non-compound path: both service geometries are converted and type-checked before the
			// overlay.
			com.torrerio.data.Geometry sourceUgoGeometry = CommontypesConversion.getUGOGeometry(sourceGeometry);
			com.torrerio.data.Geometry operateUgoGeometry = CommontypesConversion.getUGOGeometry(operateGeometry);

			// 检查待分析的对象是否符合要求
			new OverlayParameterTypeChecker().check(sourceUgoGeometry.getType(), operateUgoGeometry.getType(),
					overlayType);

			// A null engine result, or one without points, is returned as an empty geometry of the
			// source's type.
			return buildGeometryAnalystResult(overlayUgoGeometries(sourceUgoGeometry, operateUgoGeometry, overlayType), sourceGeometry.type);
		} finally {
			try {
				// The scratch datasource is closed by alias through its workspace's datasource
				// collection.
				if (datasource != null) {
					datasource.getWorkspace().getDatasources().get(datasetName).close();
				}
			} finally {
				lock.unlock();
			}
		}

	}

	private DatasetType toDatasetType(Geometry geometryCompound) {
		// Derives the dataset type from the first part's geometry type name, parsed as a
		// DatasetType name; no parts, or a name with no DatasetType counterpart, throws.
		Geometry[] childGeometry = ((GeometryCompound) geometryCompound).geoParts;
		if (childGeometry == null || childGeometry.length < 1) {
			throw new IllegalArgumentException("Geometry is null");
		}
		Geometry geometry = childGeometry[0];
		DatasetType type = null;
		try {
			type = (DatasetType) DatasetType.parse(DatasetType.class, geometry.type.name());
		} catch (Exception e) {
			throw new IllegalArgumentException("Geometry type is null");
		}
		if (type.equals(null)) {
			throw new IllegalArgumentException("Geometry type is null");
		}
		return type;
	}

	private GeometryCompound toGeometryCompound(DatasetVector dataset) {
		GeometryCompound geometryCompound = new GeometryCompound();

		// Reads every feature through a static recordset; each non-null geometry is converted,
		// appended in map iteration order and disposed.
		Recordset recordset = dataset.getRecordset(false, CursorType.STATIC);
		try {
			Map<Integer, Feature> featureMap = recordset.getAllFeatures();
			Geometry[] geometries = new Geometry[0];
			for (Map.Entry<Integer, Feature> entry : featureMap.entrySet()) {
				com.torrerio.data.Geometry geometry = entry.getValue().getGeometry();
				if (geometry != null) {
					Geometry result = null;
					try {
						result = CommontypesConversion.getGeometry(geometry);
					} finally {
						// Appending and disposing sit in a finally, so the engine geometry is
						// freed even when conversion throws.
						geometries = ArrayUtils.add(geometries, result);
						geometry.dispose();
					}
				}
			}
			geometryCompound.geoParts = geometries;
		} finally {
			// The recordset is closed even if reading fails.
			if (recordset != null) {
				recordset.close();
			}
		}
		return geometryCompound;
	}

	private void runOverlayAnalyst(OverlayAnalystType overlayType, DatasetVector sourceDataset, DatasetVector operateDataset, DatasetVector resultDataset) {
		// Runs the dataset overlay for the type with default parameters; a false result throws.
		OverlayAnalystParameter param = new OverlayAnalystParameter();
		boolean result = false;
		switch (overlayType) {
			case CLIP:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.clip(sourceDataset, operateDataset, resultDataset, param);
				break;
			case ERASE:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.erase(sourceDataset, operateDataset, resultDataset, param);
				break;
			case IDENTITY:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.identity(sourceDataset, operateDataset, resultDataset, param);
				break;
			case INTERSECT:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.intersect(sourceDataset, operateDataset, resultDataset, param);
				break;
			case UNION:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.union(sourceDataset, operateDataset, resultDataset, param);
				break;
			case UPDATE:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.update(sourceDataset, operateDataset, resultDataset, param);
				break;
			case XOR:
				result = com.torrerio.analyst.spatialanalyst.OverlayAnalyst.xOR(sourceDataset, operateDataset, resultDataset, param);
				break;
			default:
				break;
		}
		// The default branch leaves result false, so an unhandled type throws as well.
		if (!result) {
			throw  new IllegalArgumentException("failed overlay geometry ");
		}
	}

	com.torrerio.data.Geometry overlayUgoGeometries(com.torrerio.data.Geometry sourceGeometry,
	                                                com.torrerio.data.Geometry operateGeometry,
	                                                OverlayAnalystType analystType) {
		com.torrerio.data.Geometry resultGeometry = null;
		// A new overlay analyst is made for each call.
		OverlayAnalyst ugOverlayAnalyst = createOverlayAnalyst();

		switch (analystType) {
			case CLIP:
				resultGeometry = ugOverlayAnalyst.clipGeometry(sourceGeometry, operateGeometry);
				break;
			case ERASE:
				resultGeometry = ugOverlayAnalyst.eraseGeometry(sourceGeometry, operateGeometry);
				break;
			case IDENTITY:
				resultGeometry = ugOverlayAnalyst.identityGeometry(sourceGeometry, operateGeometry);
				break;
			case INTERSECT:
				resultGeometry = ugOverlayAnalyst.intersectGeometry(sourceGeometry, operateGeometry);
				break;
			case UNION:
				resultGeometry = ugOverlayAnalyst.unionGeometry(sourceGeometry, operateGeometry);
				break;
			case UPDATE:
				resultGeometry = ugOverlayAnalyst.updateGeometry(sourceGeometry, operateGeometry);
				break;
			case XOR:
				resultGeometry = ugOverlayAnalyst.xorGeometry(sourceGeometry, operateGeometry);
				break;
			// An unhandled type leaves the result null, which buildGeometryAnalystResult turns
			// into an empty geometry.
			default:
				break;
		}

		return resultGeometry;
	}

	/**
	 * Validates a service geometry and returns the one to use. Compound and 3D geometries come
	 * back as given. Others need a type, a non-empty points array, positive parts summing to the
	 * point count and no null points, and come back as a copy. Example: 5 points with parts [2, 3]
	 * pass; [2, 2] fail the sum check; [0, 5] fail at part 0.
	 */
	Geometry checkGeometry(Geometry geometry, String messagePrefix) {
		if (geometry == null) {
			throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
					"UGCSpatialAnalystProvider.checkGeometry.geometry.null"));
		}
		if (geometry instanceof GeometryCompound
				|| geometry instanceof com.torrerio.services.components.commontypes.Geometry3D) {
			return geometry;
		}
		if (geometry.type == null) {
			throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
					"UGCSpatialAnalystProvider.checkGeometry.geometryType.null"));
		}

		if (geometry.points == null) {
			throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
					"UGCSpatialAnalystProvider.checkGeometry.geometryPoints.null"));
		}

		if (geometry.points.length == 0) {
			throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
					"UGCSpatialAnalystProvider.checkGeometry.points.empty"));
		}

		Geometry copyGeo = null;
		// Work happens on a copy, so filling in parts does not touch the caller's geometry.
		copyGeo = new Geometry(geometry);
		// Missing parts mean a single part holding every point; 4 points give parts [4].
		if (copyGeo.parts == null) {
			// 未给出parts时将所有点视为一个部分
			copyGeo.parts = new int[]{copyGeo.points.length};
		}

		int sum = 0;
		for (int i = 0; i < copyGeo.parts.length; i++) {
			if (copyGeo.parts[i] <= 0) {
				throw new IllegalArgumentException(messagePrefix
						+ resourceManager.getMessage("UGCSpatialAnalystProvider.checkGeometry.parts.lessThanOrEqualToZero",
						String.valueOf(i)));
			}
			sum += copyGeo.parts[i];
		}
		// Parts must account for every point exactly.
		if (sum != copyGeo.points.length) {
			throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
					"UGCSpatialAnalystProvider.checkGeometry.lengthOfPoints.notEqualToSumOfParts"));
		}

		// A null point is reported with its index.
		for (int i = 0; i < copyGeo.points.length; i++) {
			if (copyGeo.points[i] == null) {
				throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
						"UGCSpatialAnalystProvider.checkGeometry.points.nullElement", String.valueOf(i)));
			}
		}
		return copyGeo;
	}

	/**
	 * Creates an empty vector dataset of the given type in the named datasource; a null from
	 * create becomes an IllegalStateException naming both the datasource and the dataset.
	 */
	private DatasetVector createDatasetVector(String datasourceName, String datasetName, DatasetType datasetType) {
		Datasets datasets = workspaceManager.getDatasource(datasourceName).getDatasets();
		DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
		datasetVectorInfo.setName(datasetName);
		datasetVectorInfo.setType(datasetType);
		DatasetVector datasetVector = datasets.create(datasetVectorInfo);
		if (datasetVector == null) {
			throw new IllegalStateException(resourceManager.getMessage(
					"UGCSpatialAnalystProvider.createDatasetVecotor.createDataset.failed", new Object[]{datasourceName, datasetName}));
		}
		return datasetVector;
	}

	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
		// Describes a dataset through QueryHelper; the manager resolves the datasource and name.
		Dataset dataset = workspaceManager.getDataset(datasourceName, datasetName);
		return QueryHelper.getDatasetInfo(dataset);
	}

	/**
	 * 删除数据集
	 */
	public boolean deleteDataset(String datasourceName, String datasetName) {
		// Deletes a dataset after removing any dynamic segment information attached to a vector
		// dataset. Any IllegalArgumentException thrown inside the try makes the method return
		// true.
		refreshLock.requestArrive();
		lock.lock();
		try {
			Datasource datasource = workspaceManager.getDatasource(datasourceName);
			//判断数据集是否存在
			Dataset dataset = getDatasetByName(datasource, datasetName);
			Datasets datasets = datasource.getDatasets();
			//清除动态分段信息
			if (dataset instanceof DatasetVector) {
				// Dynamic segment information of a vector dataset is removed before the delete.
				DynamicSegmentManager.removeDynamicSegmentInfos((DatasetVector)dataset);
			}
			return datasets.delete(dataset.getName());
		} catch (IllegalArgumentException e) {
			return true;
		}  finally {
			try {
				refreshLock.requestFinished();
			} finally {
				lock.unlock();
			}
		}
	}

	private Dataset getDatasetByName(Datasource datasource, String datasetName) {
		// Empty names and missing datasets both raise InvalidDatasetNameException, each with its
		// own message.
		if (UGCProviderTool.isEmptyString(datasetName)) {
			throw new InvalidDatasetNameException(resourceManager.getMessage(
					"UGCSpatialAnalystProvider.getDatasetByDatasourceAndDatasetName.datasetName.illegal", datasetName));
		}
		Dataset dataset = datasource.getDatasets().get(datasetName);
		if (dataset == null) {
			throw new InvalidDatasetNameException(resourceManager.getMessage(
					"UGCSpatialAnalystProvider.getDatasetByDatasourceAndDatasetName.datasetName.notExist", datasetName));
		}
		return dataset;
	}

	public List<String> getDatasourceNames() {
		// Returns a copy of the cached datasource names.
		return new ArrayList<String>(datasourceNames);
	}

	public List<String> getDatasetNames(String datasourceName) {
		// An unknown datasource name gives an empty list; a known one gives a copy.
		List<String> list = datasetNamesByDatasource.get(datasourceName);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

    /**
     * Nine combinations of input kind (points, dataset, filtered dataset) and output (regions,
     * dataset, both) for Thiessen polygons; the judge methods pick one from the parameter's flags.
     */
    private static enum ProximityAnalystMode {
        INPUT_POINT_OUTPUT_REGION_ONLY,                             // 输入点，只输出面
        INPUT_POINT_OUTPUT_DATASET_ONLY,                            // 输入点，只输出数据集
        INPUT_POINT_OUTPUT_DATASET_AND_REGION,                      // 输入点，既输出数据集也输出面

        INPUT_DATASET_OUTPUT_REGION_ONLY,                          // 输入数据集，只输出面
        INPUT_DATASET_OUTPUT_DATASET_ONLY,                        // 输入数据集，只输出数据集
        INPUT_DATASET_OUTPUT_DATASET_AND_REGION,                  // 输入数据集，既输出数据集也输出面

        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY,   //输入数据集和查询参数（过滤）,，只输出面
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY,  //输入数据集和查询参数（过滤）,，只输出数据集
        INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION  //输入数据集和查询参数（过滤）,，既输出数据集也输出面
    }

    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proximityAnalystParameter) {
        ProximityAnalystResult result = null;
        refreshLock.requestArrive();
        lock.lock();
        try {
            // The parameter is validated and copied, with result datasource and dataset names
            // filled in when a dataset is to be created.
            ProximityAnalystParameterForDatasetInput parameter =
                    (ProximityAnalystParameterForDatasetInput) normalizeParameter(proximityAnalystParameter);
            DatasetVector datasetVector = findDatasetVector(parameter.inputDatasourceName, parameter.inputDatasetName);
            DatasetType datasetType = datasetVector.getType();
            // Only point datasets are accepted.
            if (!DatasetType.POINT.equals(datasetType)) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.createThiessenPolygon.datasetType.notPoint",
                        parameter.inputDatasourceName, parameter.inputDatasetName));
            }

            // The mode comes from whether the filter needs a query and from createResultDataset
            // and returnResultRegion.
            ProximityAnalystMode pr = judgeMode(parameter);
            // A null clip region stays null; otherwise it has already been checked as a region.
            GeoRegion geoClipRegion = toUgoRegion(parameter.clipRegion);

            switch (pr) {
                case INPUT_DATASET_OUTPUT_REGION_ONLY:
                    result = thiessenToRegions(datasetVector, geoClipRegion);
                    break;
                case INPUT_DATASET_OUTPUT_DATASET_ONLY:
                    result = thiessenToDatasetOnly(datasetVector, workspaceManager.getDatasource(parameter.resultDatasourceName),
                            parameter.resultDatasetName, geoClipRegion);
                    break;
                case INPUT_DATASET_OUTPUT_DATASET_AND_REGION:
                    result = outputThiessenDatasetAndRegions(datasetVector,
                            workspaceManager.getDatasource(parameter.resultDatasourceName)
                            , parameter.resultDatasetName, geoClipRegion);
                    break;
                case INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY:
                    result = thiessenFromQueryToRegions(datasetVector, parameter.filterQueryParameter, geoClipRegion);
                    break;
                case INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY:
                // Both filtered modes that create a dataset share this call; the mode tells it
                // whether to read the regions back as well.
                case INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION:
                    Datasource outDataSource = workspaceManager.getDatasource(parameter.resultDatasourceName);
                    result = thiessenFromQueryToDataset(datasetVector, parameter.filterQueryParameter, outDataSource,
                            parameter.resultDatasetName, geoClipRegion, pr);
                    break;
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
        return result;
    }

    //获取面数据集，既有数据集也有返回的面
    private ProximityAnalystResult outputThiessenDatasetAndRegions(DatasetVector datasetVector, Datasource outDatasource,
                                                                     String outDatasetName, GeoRegion clipRegion) {
        // Builds the polygon dataset and reads every region back from it.
        ProximityAnalystResult result = new ProximityAnalystResult();
        DatasetVector resultDatasetVector = ProximityAnalyst.createThiessenPolygon(datasetVector, outDatasource,
                outDatasetName, clipRegion);
        result.datasourceName = outDatasource.getAlias();
        result.datasetName = resultDatasetVector.getName();

        Geometry[] regions = getRegionGeometries(resultDatasetVector);
        result.regions = regions;
        return result;
    }

    private ProximityAnalystResult thiessenFromQueryToDataset(DatasetVector datasetVector, QueryParameter queryParameter,
                                                              Datasource datasource, String outDatasetName, GeoRegion clipRegion,
                                                              ProximityAnalystMode mode) {
        // Only records matching the filter are used; the recordset is closed in the finally.
        com.torrerio.data.QueryParameter queryParam = QueryHelper.getQueryParameter(queryParameter, datasetVector);
        Recordset qResultRecordset = null;

        try {
            qResultRecordset = datasetVector.query(queryParam);

            //Recordset中的点个数最少为3
            if (qResultRecordset != null && qResultRecordset.getRecordCount() < 3) {
                // Fewer than three matching points is rejected.
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.createThiessenPolygon.sourceObject.length.error"));
            }

            ProximityAnalystResult result = new ProximityAnalystResult();
            DatasetVector resultDatasetVector = ProximityAnalyst.createThiessenPolygon(qResultRecordset, datasource, outDatasetName, clipRegion);
            result.datasourceName = datasource.getAlias();
            result.datasetName = resultDatasetVector.getName();
            // DATASET_ONLY returns an empty region array; DATASET_AND_REGION reads the regions
            // back from the new dataset.
            if (ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY.equals(mode)) {
                result.regions = new Geometry[0];
            }
            if (ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION.equals(mode)) {
                //同时输出面要素
                Geometry[] regions = getRegionGeometries(resultDatasetVector);
                result.regions = regions;
            }
            return result;
        } finally {
            closeRecordset(qResultRecordset);
        }
    }

    private ProximityAnalystResult thiessenFromQueryToRegions(DatasetVector datasetVector, QueryParameter queryParameter, GeoRegion clipRegion) {
        // Only records matching the filter feed the polygons.
        com.torrerio.data.QueryParameter queryParam = QueryHelper.getQueryParameter(queryParameter, datasetVector);
        Recordset qResultRecordset = null;
        try {
            qResultRecordset = datasetVector.query(queryParam);

            //Recordset中的点个数最少为3
            if (qResultRecordset != null && qResultRecordset.getRecordCount() < 3) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.createThiessenPolygon.sourceObject.length.error"));
            }

            // The engine returns regions directly without writing a dataset.
            GeoRegion[] geoRegions = ProximityAnalyst.createThiessenPolygon(qResultRecordset, clipRegion);
            ProximityAnalystResult result = new ProximityAnalystResult();
            setResultRegions(result, geoRegions);

            return result;
        } finally {
            closeRecordset(qResultRecordset);
        }
    }

    //获取只有数据集的结果对象
    private ProximityAnalystResult thiessenToDatasetOnly(DatasetVector datasetVector, Datasource datasource, String outDatasetName, GeoRegion clipRegion) {
        // Dataset output with an empty region array.
        ProximityAnalystResult result = new ProximityAnalystResult();
        DatasetVector resultDatasetVector = ProximityAnalyst.createThiessenPolygon(datasetVector, datasource, outDatasetName, clipRegion);
        result.datasourceName = datasource.getAlias();
        result.datasetName = resultDatasetVector.getName();
        result.regions = new Geometry[0];
        return result;
    }

    //获取只有面的结果对象
    private ProximityAnalystResult thiessenToRegions(DatasetVector datasetVector, GeoRegion clipRegion) {
        // Regions only; setResultRegions rejects a null array.
        GeoRegion[] geoRegions = ProximityAnalyst.createThiessenPolygon(datasetVector, clipRegion);

        ProximityAnalystResult result = new ProximityAnalystResult();
        setResultRegions(result, geoRegions);

        return result;
    }


    private DatasetVector findDatasetVector(String datasourceName, String datasetName) {
        // Builds the sign dataset@datasource, so roads and World give roads@World.
        return getWorkspaceManager().getDatasetVector(datasetName + "@" + datasourceName);
    }


    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proximityAnalystParameter) {
        // Point-input variant with the same lock pairing; the points are checked in each branch
        // after the mode is chosen.
        refreshLock.requestArrive();
        ProximityAnalystResult result = null;
        lock.lock();
        try {
            ProximityAnalystParameterForPointsInput parameter =
                    (ProximityAnalystParameterForPointsInput) normalizeParameter(proximityAnalystParameter);
            // judgePointsMode sets one of the three point modes in every case.
            ProximityAnalystMode inputType = judgePointsMode(parameter);
            switch (inputType) {
                case INPUT_POINT_OUTPUT_REGION_ONLY:
                    checkPointsInput(parameter);
                    result = thiessenPointsToRegions(parameter);
                    break;
                case INPUT_POINT_OUTPUT_DATASET_ONLY:
                    checkPointsInput(parameter);
                    result = thiessenPointsToDatasetOnly(parameter, workspaceManager.getDatasource(parameter.resultDatasourceName));
                    break;
                case INPUT_POINT_OUTPUT_DATASET_AND_REGION:
                    checkPointsInput(parameter);
                    result = thiessenPointsToDatasetAndRegions(parameter, workspaceManager.getDatasource(parameter.resultDatasourceName));
                    break;
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
        return result;
    }

    private void checkPointsInput(ProximityAnalystParameterForPointsInput parameterForPointsInput) {
        // Points must be present, at least three in number, and at least one must differ from the
        // first by equals. [(1,1),(1,1),(1,1)] fails; [(1,1),(1,1),(2,1)] passes.
        if (parameterForPointsInput.points == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null", "points"));
        }

        if (parameterForPointsInput.points.length < 3) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkProximityAnalystPointsArgument.points.length.error"));
        }

        boolean differentPoints = false;
        for (int i = 1; i < parameterForPointsInput.points.length; i++) {
            if (!parameterForPointsInput.points[i].equals(parameterForPointsInput.points[0])) {
                differentPoints = true;
                break;
            }
        }
        if (!differentPoints) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkProximityAnalystPointsArgument.points.same"));
        }
    }

    private ProximityAnalystResult thiessenPointsToDatasetAndRegions(ProximityAnalystParameterForPointsInput parameterForPointsInput, Datasource datasource) {
        // Creates the polygons from the points into the named dataset, then reads every region
        // back.
        GeoRegion geoClipRegion = toUgoRegion(parameterForPointsInput.clipRegion);
        DatasetVector datasetVector = ProximityAnalyst.createThiessenPolygon(toPoint2Ds(parameterForPointsInput.points), datasource, parameterForPointsInput.resultDatasetName, geoClipRegion);

        ProximityAnalystResult proximityAnalystResult = new ProximityAnalystResult();
        proximityAnalystResult.datasourceName = datasource.getAlias();
        proximityAnalystResult.datasetName = datasetVector.getName();
        proximityAnalystResult.regions = getRegionGeometries(datasetVector);
        return proximityAnalystResult;
    }

    /**
     * 获取面数据集的所有要素
     *
     * @param datasetVector 面数据集
     * @return 面要素组
     */
    private Geometry[] getRegionGeometries(DatasetVector datasetVector) {
        // Regions are collected in record order.
        List<Geometry> geometries = new ArrayList<Geometry>();
        com.torrerio.data.Geometry geometry;
        Recordset recordset = null;
        try {
            recordset = datasetVector.getRecordset(false, CursorType.STATIC);
            // moveNext comes before the null check, so a record without geometry is skipped
            // without stalling the loop.
            while (!recordset.isBOF() && !recordset.isEOF()) {
                geometry = recordset.getGeometry();
                recordset.moveNext();
                if (geometry == null) {
                    continue;
                }
                geometries.add(CommontypesConversion.getGeometry(geometry));
            }
        } finally {
            closeRecordset(recordset);
        }

        Geometry[] geos = new Geometry[geometries.size()];
        geometries.toArray(geos);
        return geos;
    }

    /**
     * Lists the names of non-system fields and disposes the recordset it was given; a null
     * recordset gives an empty array.
     */
    private static String[] getNonSystemFieldNames(Recordset recordset) {
        if (recordset == null) {
            return new String[0];
        }

        FieldInfos fieldInfos = recordset.getFieldInfos();
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < fieldInfos.getCount(); ++i) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (!fieldInfo.isSystemField()) {
                fields.add(fieldInfo.getName());
            }
        }
        recordset.dispose();
        return fields.toArray(new String[fields.size()]);
    }


    /**
     * Points to dataset only, with an empty region array.
     */
    private ProximityAnalystResult thiessenPointsToDatasetOnly(ProximityAnalystParameterForPointsInput parameterForPointsInput, Datasource datasource) {
        GeoRegion geoClipRegion = toUgoRegion(parameterForPointsInput.clipRegion);
        DatasetVector datasetVector = ProximityAnalyst.createThiessenPolygon(toPoint2Ds(parameterForPointsInput.points), datasource, parameterForPointsInput.resultDatasetName, geoClipRegion);

        ProximityAnalystResult proximityAnalystResult = new ProximityAnalystResult();
        proximityAnalystResult.datasourceName = datasource.getAlias();
        proximityAnalystResult.datasetName = datasetVector.getName();
        proximityAnalystResult.regions = new Geometry[0];
        return proximityAnalystResult;
    }

    /**
     * Points to regions only, without a dataset.
     */
    private ProximityAnalystResult thiessenPointsToRegions(ProximityAnalystParameterForPointsInput parameterForPointsInput) {
        GeoRegion geoClipRegion = toUgoRegion(parameterForPointsInput.clipRegion);
        GeoRegion[] geoRegions = ProximityAnalyst.createThiessenPolygon(toPoint2Ds(parameterForPointsInput.points), geoClipRegion);

        ProximityAnalystResult proximityAnalystResult = new ProximityAnalystResult();
        setResultRegions(proximityAnalystResult, geoRegions);

        return proximityAnalystResult;
    }

    /**
     * Copies engine regions into the result as service geometries, skipping null entries: 5
     * regions with one null give 4. A null array means the analysis failed and throws.
     */
    private void setResultRegions(ProximityAnalystResult proximityAnalystResult, GeoRegion[] geoRegions) {
        List<Geometry> geometries = new ArrayList<Geometry>();
        if (geoRegions == null) {
            throw new IllegalStateException(resourceManager.getMessage("UGCSpatialAnalystProvider.setProximityAnalystResultRegion.analyst.failed"));
        }

        for (int iRegion = 0; iRegion < geoRegions.length; iRegion++) {
            if (geoRegions[iRegion] == null) {
                continue;
            }
            geometries.add(CommontypesConversion.getGeometry(geoRegions[iRegion]));
        }
        proximityAnalystResult.regions = new Geometry[geometries.size()];
        geometries.toArray(proximityAnalystResult.regions);
    }

    /**
     * Copies x and y of each service point into an engine point collection, in order.
     */
    private Point2Ds toPoint2Ds(Point2D[] points) {
        Point2Ds points2Ds = new Point2Ds();
        for (int k = 0; k < points.length; k++) {
            points2Ds.add(new com.torrerio.data.Point2D(points[k].x, points[k].y));
        }
        return points2Ds;
    }

    /**
     * Converts a clip region, leaving null as null; the cast expects the conversion to give a
     * region.
     */
    private com.torrerio.data.GeoRegion toUgoRegion(Geometry geometry) {
        return (GeoRegion) (geometry == null ? null : CommontypesConversion.getUGOGeometry(geometry));
    }

    /**
     * Picks the dataset or filtered-dataset family by whether the filter needs a query, then the
     * output by the flags.
     */
    private ProximityAnalystMode judgeMode(ProximityAnalystParameterForDatasetInput parameter) {
        ProximityAnalystMode mode = null;

        //根据查询条件判断
        if (UGCProviderTool.needToQuery(parameter.filterQueryParameter)) {
            mode = judgeQueryDatasetMode(parameter);
        } else {
            mode = judgeDatasetMode(parameter);
        }

        if (mode == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.judgeProximityAnalystMode.analystInputTypeAndOutputType.unknown"));
        }
        return mode;
    }

    private ProximityAnalystMode judgeDatasetMode(ProximityAnalystParameterForDatasetInput parameter) {
        ProximityAnalystMode mode = null;

        // createResultDataset with returnResultRegion gives dataset and regions,
        // createResultDataset alone gives dataset only, and anything else gives regions only.
        if (parameter.createResultDataset && parameter.returnResultRegion) {
            mode = ProximityAnalystMode.INPUT_DATASET_OUTPUT_DATASET_AND_REGION;
        } else if (parameter.createResultDataset) {
            mode = ProximityAnalystMode.INPUT_DATASET_OUTPUT_DATASET_ONLY;
        } else {
            mode = ProximityAnalystMode.INPUT_DATASET_OUTPUT_REGION_ONLY;
        }

        return mode;
    }

    /**
     * Same flag table as judgeDatasetMode, for filtered input.
     */
    private ProximityAnalystMode judgeQueryDatasetMode(ProximityAnalystParameterForDatasetInput parameter) {
        ProximityAnalystMode mode = null;

        if (parameter.createResultDataset && parameter.returnResultRegion) {
            mode = ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_AND_REGION;
        } else if (parameter.createResultDataset) {
            mode = ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_DATASET_ONLY;
        } else {
            mode = ProximityAnalystMode.INPUT_DATASET_AND_QUERY_PARAMETER_OUTPUT_REGION_ONLY;
        }

        return mode;
    }

    /**
     * Same flag table for point input.
     */
    private ProximityAnalystMode judgePointsMode(ProximityAnalystParameterForPointsInput contentType) {
        ProximityAnalystMode mode = null;

        if (contentType.createResultDataset && contentType.returnResultRegion) {
            mode = ProximityAnalystMode.INPUT_POINT_OUTPUT_DATASET_AND_REGION;
        } else if (contentType.createResultDataset) {
            mode = ProximityAnalystMode.INPUT_POINT_OUTPUT_DATASET_ONLY;
        } else {
            mode = ProximityAnalystMode.INPUT_POINT_OUTPUT_REGION_ONLY;
        }

        if (mode == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.judgeProximityAnalystMode.analystInputTypeAndOutputType.unknown"));
        }
        return mode;
    }

    /**
     * Validates and copies a Thiessen parameter. When a dataset is to be created, the result
     * datasource defaults to the provider's datasource field if set, else to the input datasource
     * for dataset input; an empty result name becomes an available RS_ name with 8 random letters
     * or digits, such as RS_a8Fk2LmQ; a result name that already exists throws.
     */
    private AbstractProximityAnalystParameter normalizeParameter(AbstractProximityAnalystParameter parameter) {

        if (parameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.parameter.null"));
        }

        // The validated clip region replaces the one on the caller's parameter before the copy is
        // made.
        if (parameter.clipRegion != null) {
            // 裁剪面，只需要验证一下面有效性即可，如果不是合法的面，将抛出错误
            parameter.clipRegion = checkRegionGeometry(parameter.clipRegion);
        }

        AbstractProximityAnalystParameter result = null;
        if (parameter instanceof ProximityAnalystParameterForDatasetInput) {
            result = new ProximityAnalystParameterForDatasetInput((ProximityAnalystParameterForDatasetInput) parameter);
        } else if (parameter instanceof ProximityAnalystParameterForPointsInput) {
            result = new ProximityAnalystParameterForPointsInput((ProximityAnalystParameterForPointsInput) parameter);
        } else {
            // Parameters of any other class return null.
            return null;
        }

        if (parameter.createResultDataset) {
            // 结果数据源
            String resultDatasourceName = parameter.resultDatasourceName;
            // A null or blank result datasource name triggers the defaults.
            if (resultDatasourceName == null || resultDatasourceName.trim().length() == 0) {
                if (datasource != null) {
                    resultDatasourceName = datasource.getAlias();
                } else if (result instanceof ProximityAnalystParameterForDatasetInput) {
                    resultDatasourceName = ((ProximityAnalystParameterForDatasetInput) result).inputDatasourceName;
                }
            }
            // The result datasource must resolve; its alias, not the requested name, is stored on
            // the copy.
            Datasource inputDatasource = workspaceManager.getDatasource(resultDatasourceName);
            result.resultDatasourceName = inputDatasource.getAlias();

            // 结果数据集
            if (UGCProviderTool.isEmptyString(parameter.resultDatasetName)) {
                // Letters and digits used for the random part of an automatic result name.
                String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                String randomString = RandomStringUtils.random(8, alphabet);
                result.resultDatasetName = inputDatasource.getDatasets().getAvailableDatasetName("RS_" + randomString);
            }
            // An existing dataset with the result name is refused rather than overwritten.
            if (inputDatasource.getDatasets().contains(result.resultDatasetName)) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.dataset.alreadyExist",
                        parameter.resultDatasetName + "@" + parameter.resultDatasourceName));
            }
        }
        return result;
    }

    /**
     * Runs the general geometry checks, then requires the REGION type.
     */
    private Geometry checkRegionGeometry(Geometry geometry) {
        geometry = checkGeometry(geometry,
                resourceManager.getMessage("UGCSpatialAnalystProvider.checkGeometryRegion.region.illegal"));
        if (!GeometryType.REGION.equals(geometry.type)) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkGeometryRegion.regionType.notRegion"));
        }
        return geometry;
    }

    /**
     * Validates and converts every service geometry to an engine geometry, in order. A null or
     * empty array throws, and an element i that fails validation or converts to null throws with i
     * in the message.
     */
    private com.torrerio.data.Geometry[] disposeGeometries(Geometry[] arrayGeometry) {
        if (arrayGeometry == null) {
            // 需要的参数是数组
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.null"));
        } else if (arrayGeometry.length == 0) {
            // 数组的长度不能为 0
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.empty"));
        }
        List<com.torrerio.data.Geometry> geometries = new ArrayList<com.torrerio.data.Geometry>();
        for (int i = 0; i < arrayGeometry.length; i++) {
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(checkGeometry(arrayGeometry[i],
                    resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.illegalElement", String.valueOf(i))));
            if (ugoGeometry == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.convert.geometries.illegalElement", String.valueOf(i)));
            }
            geometries.add(ugoGeometry);
        }
        com.torrerio.data.Geometry[] ugoGeometries = new com.torrerio.data.Geometry[geometries.size()];
        geometries.toArray(ugoGeometries);
        return ugoGeometries;
    }

    /**
     * Writes input 3D points as 2D point records with z in a DOUBLE field tmp_zValue, inside a new
     * dataset named from tmp_dataset by getAvailableDatasetName; the name is kept in datasetPrefix
     * for deleteTempDatasets.
     */
    DatasetVector createPointDataset(Datasource datasource,
            com.torrerio.services.components.commontypes.Point3D[] inputPoints) {
        Datasets dsets = datasource.getDatasets();
        datasetPrefix = dsets.getAvailableDatasetName("tmp_dataset");
        DatasetVectorInfo dtInfo = new DatasetVectorInfo();
        dtInfo.setName(datasetPrefix);
        dtInfo.setType(DatasetType.POINT);
        DatasetVector temp = dsets.create(dtInfo);
        FieldInfos fieldInfos = temp.getFieldInfos();
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setCaption("tmp_zValue");
        fieldInfo.setName("tmp_zValue");
        fieldInfo.setType(FieldType.DOUBLE);
        fieldInfos.add(fieldInfo);
        if (!temp.isOpen()) {
            temp.open();
        }
        Recordset recordset = temp.getRecordset(true, CursorType.DYNAMIC);
        Recordset.BatchEditor editor = recordset.getBatch();
        if (null != editor) {
            // Batch edit with a 50-record limit; update commits the records, then the recordset is
            // disposed. Without a batch editor no records are written.
            editor.setMaxRecordCount(50);
            editor.begin();
            for (int i = 0; i < inputPoints.length; ++i) {
                GeoPoint point = new GeoPoint(inputPoints[i].x, inputPoints[i].y);
                Map<String, Object> fieldValueMap = new HashMap<String, Object>();
                fieldValueMap.put("tmp_zValue", inputPoints[i].z);
                recordset.addNew(point, fieldValueMap);
                point.dispose();
            }
            editor.update();
            recordset.dispose();
        }
        return temp;
    }

    /**
     * Writes the parts of a GeometryCompound into a new vector dataset of the given type through a
     * batch with a 50-record limit and returns the dataset; the converted engine geometries are
     * disposed afterwards.
     */
    DatasetVector createDatasetFromGeometry(Datasource datasource, Geometry bounds, DatasetType type,
            String datasetName) {
        GeometryCompound geoCompound = (GeometryCompound) bounds;
        Geometry[] geoParts = geoCompound.geoParts;
        com.torrerio.data.Geometry[] geos = new com.torrerio.data.Geometry[geoParts.length];
        for (int i = 0; i < geoParts.length; ++i) {
            Geometry geo = geoParts[i];
            geos[i] = CommontypesConversion.getUGOGeometry(geo);
        }
        DatasetVector datasetVector = createVectorDataset(datasource, type, datasetName);
        if (!datasetVector.isOpen()) {
            datasetVector.open();
        }
        Recordset recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
        try {
            Recordset.BatchEditor it = recordset.getBatch();
            if (it != null) {
                it.setMaxRecordCount(50);
                it.begin();
                for (int i = 0; i < geos.length; i++) {
                    recordset.addNew(geos[i]);
                }
                it.update();
            }
        } finally {
            if (recordset != null) {
                recordset.dispose();
            }
            // This overload takes engine geometries and disposes each non-null one.
            disposeGeometries(geos);
        }
        return datasetVector;
    }

    /**
     * Null entries are skipped.
     */
    private void disposeGeometries(com.torrerio.data.Geometry[] geos) {
        for (com.torrerio.data.Geometry geo : geos) {
            if (geo != null) {
                geo.dispose();
            }
        }
    }

    /**
     * Creates a dataset under the first available name based on datasetId and records that name in
     * datasetPrefix, replacing any earlier name.
     */
    DatasetVector createVectorDataset(Datasource datasource, DatasetType type, String datasetId) {
        Datasets dsets = datasource.getDatasets();
        datasetPrefix = dsets.getAvailableDatasetName(datasetId);
        DatasetVectorInfo dtInfo = new DatasetVectorInfo();
        dtInfo.setName(datasetPrefix);
        dtInfo.setType(type);
        return dsets.create(dtInfo);
    }

    /**
     * Deletes the datasets named by datasetPrefix and defaultValue from the given datasource when
     * present; nothing happens when both are empty.
     */
    private void deleteTempDatasets(Datasource datasource) {
        if (datasetPrefix.equals("") && defaultValue.equals("")) {
            return;
        }
        Datasets dsets = datasource.getDatasets();
        if (dsets.contains(datasetPrefix)) {
            dsets.delete(datasetPrefix);
        }
        if (dsets.contains(defaultValue)) {
            dsets.delete(defaultValue);
        }
    }

    /**
     * Clips a grid by the given region, or by the union of all geometries in the clip dataset,
     * writing the result under an available name in the named datasource; the in-region and
     * exact-clip flags come from the clip parameter.
     */
    DatasetGrid clipGrid(Dataset gridDatset, ClipParameter clipParam, String datasourceName, String datasetName) {
        GeoRegion clipRegion = null;
        DatasetVector clipDataset = null;
        Datasource ds = workspaceManager.getDatasource(datasourceName);
        String resultDatasetName = ds.getDatasets().getAvailableDatasetName(datasetName);
        if (clipParam.clipRegion != null) {
            clipRegion = (GeoRegion) CommontypesConversion.getUGOGeometry(clipParam.clipRegion);
        } else {
            clipDataset = workspaceManager.getDatasetVector(clipParam.clipDatasetName + "@"
                    + clipParam.clipDatasourceName);
            if (!clipDataset.isOpen()) {
                clipDataset.open();
            }
            Recordset recordset = clipDataset.getRecordset(false, CursorType.STATIC);
            com.torrerio.data.Geometry mergeGeometry = null;
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                com.torrerio.data.Geometry newGeometry = recordset.getGeometry();
                // Geometries are merged one by one with Geometrist.union, so three records give
                // union(union(a, b), c).
                if (mergeGeometry != null) {
                    mergeGeometry = Geometrist.union(mergeGeometry, newGeometry);
                } else {
                    mergeGeometry = newGeometry;
                }
                recordset.moveNext();
            }
            clipRegion = (GeoRegion) mergeGeometry;
        }
        // The merged geometry is cast to a region for clipping.
        return (DatasetGrid) RasterClip.clip(gridDatset, clipRegion, clipParam.isClipInRegion, clipParam.isExactClip, ds,
                resultDatasetName);
    }

    /**
     * Rejects RGB, RGBA and BIT64 pixel formats.
     */
    private void checkPixelFormat(PixelFormat pixelFormat) {
        if (PixelFormat.RGB.equals(pixelFormat) || PixelFormat.RGBA.equals(pixelFormat)
            || PixelFormat.BIT64.equals(pixelFormat)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.pixelFormat.invalid", pixelFormat.name()));
        }
    }

    // 内插
    public InterpolationResult interpolate(InterpolationParameter intParam) {
        // Alias of the in-memory scratch datasource, closed in the finally.
        String tempDatasoureName = "interpolate";
        refreshLock.requestArrive();
        lock.lock();
        Datasource ds = null;
        try {
            if (intParam == null) {
                throw new IllegalArgumentException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.interpolate.interpolationParameter.null"));
            }
            DatasetVector datasetVector = null;
            // The scratch datasource is created before the input is chosen, so it exists on both
            // branches.
            ds = createTempDatasource(tempDatasoureName);
            // Inline points are written to a scratch point dataset and the z field is set to
            // tmp_zValue on the caller's parameter object.
            if (intParam.inputPoints != null && intParam.inputPoints.length > 0) {
                datasetVector = createPointDataset(ds, intParam.inputPoints);
                intParam.zValueFieldName = "tmp_zValue";
            } else {
                datasetVector = findDatasetVector(intParam.inputDatasourceName, intParam.inputDatasetName);
            }
            // A non-point input raises IllegalAccessError, an Error rather than an exception,
            // naming the dataset.
            if (!DatasetType.POINT.equals(datasetVector.getType())) {
                throw new IllegalAccessError(resourceManager.getMessage(
                        "UGCSpatialAnalystProvider.interpolate.datasetType.notPoint", intParam.inputDatasetName + "@"
                                + intParam.inputDatasourceName));
            }
            checkNotNull(intParam.zValueFieldName, "zValueFieldName");
            intParam.zValueFieldName = intParam.zValueFieldName.trim();
            PixelFormat pixelFormat = UGCProviderTool.convertToUGOPixelFormat(intParam.pixelFormat);
            checkPixelFormat(pixelFormat);

            Datasource resultDatasource = null;
            String resultDatasetName = "";
            // Without clipping the result goes straight to the output datasource, or its fallback,
            // under an available name; with clipping an interim grid goes to the scratch
            // datasource and its name is kept in defaultValue for deleteTempDatasets.
            if (intParam.clipParam == null) {
                resultDatasource = getDatasourceOrDefault(intParam.outputDatasourceName, (Dataset) datasetVector);
                resultDatasetName = resolveResultDatasetName(resultDatasource, intParam.outputDatasetName);
            } else {
                resultDatasource = ds;
                resultDatasetName = resolveResultDatasetName(resultDatasource, "tmp_dataset_result");
                defaultValue = resultDatasetName;
            }

            // The input dataset takes the result datasource's coordinate system before
            // interpolating.
            datasetVector.setPrjCoordSys(resultDatasource.getPrjCoordSys());

            DatasetGrid resultDataset = null;
            // Filtered input: the z field must be among the returned fields, then the records are
            // queried, interpolated and closed.
            if (requiresQuery(intParam.filterQueryParameter)) {
                ensureZValueReturned(intParam.filterQueryParameter, intParam.zValueFieldName);
                com.torrerio.data.QueryParameter srcQueryParameter = QueryHelper.getQueryParameter(
                        intParam.filterQueryParameter, datasetVector);

                Recordset recordset = null;
                try {
                    recordset = datasetVector.query(srcQueryParameter);
                    resultDataset = interpolateRecordset(intParam, recordset, intParam.zValueFieldName,
                            intParam.zValueScale, resultDatasource, resultDatasetName, pixelFormat);
                } finally {
                    closeRecordset(recordset);
                }
            } else {
                // Unfiltered input: the z field must exist and must not be text.
                checkZValueField(datasetVector, intParam.zValueFieldName);
                resultDataset = interpolateVector(intParam, datasetVector, intParam.zValueFieldName,
                        intParam.zValueScale, resultDatasource, resultDatasetName, pixelFormat);
            }
            // clipGrid writes the final grid into the requested output datasource and name.
            if (intParam.clipParam != null) {
                // 是否裁剪
                resultDataset = clipGrid(resultDataset, intParam.clipParam, intParam.outputDatasourceName,
                        intParam.outputDatasetName);
            }
            InterpolationResult interpolationResult = new InterpolationResult();
            // Success means a grid came back, and its dataset info is attached.
            interpolationResult.succeed = (resultDataset != null);
            if (interpolationResult.succeed) {
                interpolationResult.resultDatasetInfo = QueryHelper.getDatasetInfo(resultDataset);
            }
            // Scratch datasets are removed only on the success path; the datasource itself is
            // closed in the finally either way.
            deleteTempDatasets(ds);
            return interpolationResult;
        } finally {
            try {
                if (ds != null) {
                    ds.getWorkspace().getDatasources().get(tempDatasoureName).close();
                }
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Interpolates a whole dataset with the converted parameter.
     */
    DatasetGrid interpolateVector(InterpolationParameter intParam, DatasetVector datasetVector,
            String mappingFieldName, double zValueScale, Datasource ds, String outDataset, PixelFormat pixelFormat) {
        return Interpolator.interpolate(UGCProviderTool.convertInterpolationParameter(intParam), datasetVector,
                mappingFieldName, zValueScale, ds, outDataset, pixelFormat);
    }

    /**
     * Interpolates the records of a recordset with the converted parameter.
     */
    DatasetGrid interpolateRecordset(InterpolationParameter intParam, Recordset recordset, String mappingFieldName,
            double zValueScale, Datasource ds, String outDatasetName, PixelFormat pixelFormat) {
        return Interpolator.interpolate(UGCProviderTool.convertInterpolationParameter(intParam), recordset,
                mappingFieldName, zValueScale, ds, outDatasetName, pixelFormat);
    }

    /**
     * The sign of the result dataset named by sign ("name" in the source dataset's datasource, or
     * "name@datasource"); an existing dataset of that name is deleted when overwrite is set, and
     * refused otherwise.
     */
    private String resolveResultDatasetName(Dataset dataset, String sign, boolean overwrite) {
        String name = sign.trim();
        Datasource datasource = dataset.getDatasource();
        // A sign containing @ moves the result into the named datasource, or into a fallback one
        // when that name is invalid.
        if (name.contains("@")) {
            String[] names = splitDatasetSign(name);
            name = names[0];
            datasource = getDatasourceOrDefault(names[1], dataset);
        }
        checkResultDataset(name, datasource, overwrite);
        return toDatasetSign(name, datasource);
    }

    /**
     * An empty name gives an available RS_ name with 8 random letters or digits; otherwise the
     * trimmed name is passed through getAvailableDatasetName.
     */
    private String resolveResultDatasetName(Datasource resultDatasource, String resultDatasetName) {
        Datasets resultDatasets = resultDatasource.getDatasets();
        if (UGCProviderTool.isEmptyString(resultDatasetName)) {
            String str = RandomStringUtils.random(8, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
            return resultDatasets.getAvailableDatasetName("RS_" + str);
        } else {
            resultDatasetName = resultDatasetName.trim();
            return resultDatasets.getAvailableDatasetName(resultDatasetName);
        }
    }

    // 提取等值线
    public DatasetSpatialAnalystResult extractIsoline(String srcInfo, QueryParameter queryParameter,
            String zValueFieldName, double resolution, ExtractParameter extractParam, DataReturnOption resultSetting) {
        // Isolines from a point dataset with IDW interpolation.
        refreshLock.requestArrive();
        lock.lock();
        try {
            return extractIsolineFromPointDataset(srcInfo, queryParameter, zValueFieldName, resolution, extractParam,
                    resultSetting, ExtractType.ISOLINE, InterpolateType.IDW);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Isolines from a point dataset with a caller-chosen interpolation type.
     */
    public DatasetSpatialAnalystResult extractIsoline(String srcInfo, QueryParameter queryParameter,
            String zValueFieldName, double resolution, ExtractParameter extractParam, DataReturnOption resultSetting,
            InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return extractIsolineFromPointDataset(srcInfo, queryParameter, zValueFieldName, resolution, extractParam,
                    resultSetting, ExtractType.ISOLINE, terrainInterpolateType);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Checks the resolution, resolves the point dataset, converts the extract parameter and clip
     * region, then delegates to extractIsolineFromVector.
     */
    DatasetSpatialAnalystResult extractIsolineFromPointDataset(String srcInfo, QueryParameter queryParameter,
            String zValueFieldName, double resolution, ExtractParameter extractParam, DataReturnOption resultSetting,
            ExtractType returnType, InterpolateType terrainInterpolateType) {
        // The resolution must be above 0; 0 or a negative value throws.
        if (resolution <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.extractFromPointDatasetJudgeReturnType.resolution.illegal",
                    String.valueOf(resolution)));
        }
        DatasetVector datasetVector = getWorkspaceManager().getDatasetVector(srcInfo);
        SpatialAnalystTool spatialAnalystTools = getAnalystTool();
        SurfaceExtractParameter surExtraPar = spatialAnalystTools.convertSurfaceExtractParameter(extractParam);
        GeoRegion clipRegion = spatialAnalystTools.getClipRegion(extractParam.clipRegion);
        Datasource tempDatasource = null;
        return extractIsolineFromVector(datasetVector, surExtraPar, queryParameter, zValueFieldName, resultSetting,
                resolution, clipRegion, returnType, terrainInterpolateType);
    }

    SpatialAnalystTool getAnalystTool() {
        return spatialAnalystTool;
    }

    void setAnalystTool(SpatialAnalystTool analyst) {
        spatialAnalystTool = analyst;
    }

    /**
     * Resolves the result sign and datasource, checks the z field name, then extracts from a
     * filtered recordset or the whole dataset; the input's z range fits the extract parameter
     * before extraction.
     */
    DatasetSpatialAnalystResult extractIsolineFromVector(DatasetVector datasetVector, SurfaceExtractParameter surExtraPar,
            QueryParameter queryParameter, String zValueFieldName, DataReturnOption resultSetting, double resolution,
            GeoRegion clipRegion, ExtractType returnType, InterpolateType terrainInterpolateType) {
        DataReturnOption datasetVectorResultSetting = resolveReturnOption(datasetVector, resultSetting);
        SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
        String[] sign = splitDatasetSign(datasetVectorResultSetting.dataset);
        Datasource ds = manager.getDatasource(sign[1]);
        checkNotNull(zValueFieldName, "zValueField");

        SurfaceAnalyst surfaceAnalyst = getSurfaceAnalyst();
        DatasetVector resultDataset = null;
        if (requiresQuery(queryParameter)) {
            ensureZValueReturned(queryParameter, zValueFieldName);
            // With join or link items the field existence check is skipped.
            if (queryParameter.joinItems == null && queryParameter.linkItems == null) {
                checkZValueField(datasetVector, zValueFieldName);
            }
            com.torrerio.data.QueryParameter datasetQueryParameter = QueryHelper.getQueryParameter(queryParameter,
                    datasetVector);
            Recordset recordset = datasetVector.query(datasetQueryParameter);
            // The recordset's z range, tagged with the extract type, fits the parameter.
            ExtractTargetRange options = getValueRange(recordset, zValueFieldName, returnType);
            getAnalystTool().rectifyExtractParameterRange(surExtraPar, options);
            if (ExtractType.ISOLINE.equals(returnType)) {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, recordset, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            } else {
                resultDataset = surfaceAnalyst.extractIsoregion(surExtraPar, recordset, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            }
        } else {
            checkZValueField(datasetVector, zValueFieldName);
            // Unfiltered input uses the dataset's own z statistics.
            ExtractTargetRange options = getValueRange(datasetVector, zValueFieldName);
            getAnalystTool().rectifyExtractParameterRange(surExtraPar, options);
            if (ExtractType.ISOLINE.equals(returnType)) {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, datasetVector, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            } else {
                resultDataset = surfaceAnalyst.extractIsoregion(surExtraPar, datasetVector, zValueFieldName,
                        terrainInterpolateType, ds, sign[0], resolution, clipRegion);
            }
        }
        return getResultBuilder().build(resultDataset, datasetVectorResultSetting);
    }

    /**
     * Makes sure a filtered query returns the z field. Without explicit fields, join items get
     * fields [zField] and otherwise nothing changes. With fields, one equal to zField, or aliased
     * to it, passes. A zField starting with sm in any case, or any link items, also passes;
     * otherwise it throws.
     */
    void ensureZValueReturned(QueryParameter queryParam, String zValueFieldName) {
        if (queryParam.fields == null || queryParam.fields.length == 0) {
            if (queryParam.joinItems != null && queryParam.joinItems.length > 0) {
                queryParam.fields = new String[1];
                queryParam.fields[0] = zValueFieldName;
            }
            return;
        }
        for (String fieldName : queryParam.fields) {
            if (StringUtils.isNotEmpty(fieldName)) {
                if (fieldName.equalsIgnoreCase(zValueFieldName)) {
                    return;
                }
                int asIndex = QueryHelper.getIndexOfAS(fieldName);
                if (asIndex > -1) {
                    // The alias is the text starting four characters after the index
                    // QueryHelper.getIndexOfAS reports, trimmed.
                    String alias = fieldName.substring(asIndex + 4).trim();
                    if (alias.equalsIgnoreCase(zValueFieldName)) {
                        return;
                    }
                }
            }
        }
        // Names starting with sm, such as SmID, are accepted without a match.
        if (zValueFieldName.toLowerCase().startsWith("sm") || queryParam.linkItems != null) {
            return;
        }
        throw new IllegalArgumentException(resourceManager.getMessage(
                "UGCSpatialAnalystProvider.checkReturnFieldsForQueryParam.notReturn.zValueField", zValueFieldName));
    }

    /**
     * Minimum and maximum of the field over the whole dataset.
     */
    ExtractTargetRange getValueRange(DatasetVector datasetVector, String zValue) {
        double maxValue = datasetVector.statistic(zValue, StatisticMode.MAX);
        double minValue = datasetVector.statistic(zValue, StatisticMode.MIN);
        return new ExtractTargetRange(minValue, maxValue);
    }

    // 统计记录集中的最大最小值
    ExtractTargetRange getValueRange(Recordset recordset, String zValue, ExtractType type) {
        // Same statistics over a recordset, with the extract type attached.
        double maxValue = recordset.statistic(zValue, StatisticMode.MAX);
        double minValue = recordset.statistic(zValue, StatisticMode.MIN);
        ExtractTargetRange targetRange = new ExtractTargetRange(minValue, maxValue);
        targetRange.type = type;
        return targetRange;
    }

    enum ExtractType {
        ISOLINE, ISOREGION
    }

    /**
     * Isolines from a grid: the grid's range fits the parameter, and with no clip region the
     * overload without a region is used.
     */
    public DatasetSpatialAnalystResult extractIsoline(String srcInfo, ExtractParameter extractParam,
            DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetVector resultDataset = null;
            DatasetGrid gridDataset = getWorkspaceManager().getDatasetGrid(srcInfo);
            ExtractTargetRange options = getValueRange(gridDataset, ExtractType.ISOLINE);
            SurfaceExtractParameter surExtraPar = spatialAnalystTool.convertSurfaceExtractParameter(extractParam);
            spatialAnalystTool.rectifyExtractParameterRange(surExtraPar, options);
            GeoRegion clipRegion = spatialAnalystTool.getClipRegion(extractParam.clipRegion);
            Datasource tempDatasource = null;
            DataReturnOption datasetVectorResultSetting = null;
            datasetVectorResultSetting = resolveReturnOption(gridDataset, resultSetting);
            String[] sign = splitDatasetSign(datasetVectorResultSetting.dataset);
            Datasource ds = workspaceManager.getDatasource(sign[1]);
            if (clipRegion == null) {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, gridDataset, ds, sign[0]);
            } else {
                resultDataset = surfaceAnalyst.extractIsoline(surExtraPar, gridDataset, ds, sign[0], clipRegion);
            }
            return getResultBuilder().build(resultDataset, datasetVectorResultSetting);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * A grid's range comes from its stored minimum and maximum.
     */
    ExtractTargetRange getValueRange(DatasetGrid datasetGrid, ExtractType type) {
        ExtractTargetRange targetRange = new ExtractTargetRange(datasetGrid.getMinValue(), datasetGrid.getMaxValue());
        targetRange.type = type;
        return targetRange;
    }

    /**
     * Null check with the parameter name placed in the message.
     */
    private void checkNotNull(Object obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null", name));
        }
    }

    /**
     * Resolves a return option into a full result sign. A null option, or an empty sign with a
     * mode other than RECORDSET_ONLY, gets an automatic name in the source datasource.
     * RECORDSET_ONLY gets the temporary sign. Otherwise the given sign is resolved, deleting an
     * existing dataset only when deleteExistResultDataset is set.
     */
    DataReturnOption resolveReturnOption(Dataset srcDataset, DataReturnOption dataReturnOption) {
        DataReturnOption result;
        SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
        // && binds tighter than ||, so this reads: null option, or (empty sign and not
        // RECORDSET_ONLY).
        if (dataReturnOption == null
                || (dataReturnOption.dataset == null || dataReturnOption.dataset.trim().length() == 0)
                && !DataReturnMode.RECORDSET_ONLY.equals(dataReturnOption.dataReturnMode)) {
            result = prepareReturnOption(srcDataset, dataReturnOption);
        } else {
            result = new DataReturnOption(dataReturnOption);
            if (DataReturnMode.RECORDSET_ONLY.equals(dataReturnOption.dataReturnMode)) {
                result.dataset = manager.getTmpDatasetSign();
            } else {
                String dataset = resolveResultSign(srcDataset, dataReturnOption.dataset,
                        dataReturnOption.deleteExistResultDataset);
                result.dataset = dataset;
            }
        }
        return result;
    }


    private String checkResultDataset(Dataset targetDataSet, String resultDataSet, boolean isDeleteExistResultDatasets) {
        resultDataSet = resultDataSet.trim();
        if (resultDataSet.length() < 1) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.datasetSign.illegal", resultDataSet));
        }
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        if (resultDataSet.startsWith("@")) {
            Datasource datasource = workspaceManager.getDatasource(resultDataSet.substring(1));
            return workspaceManager.getAvailableDatasetSign(datasource);
        }

        if (resultDataSet.endsWith("@")) {
            resultDataSet = resultDataSet.substring(0, resultDataSet.length() - 1);
        }

        String[] sp = resultDataSet.split("@");
        if (sp.length > 2) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.datasetSign.illegal", resultDataSet));
        }
        if (sp.length == 1) {
            Datasource datasource = targetDataSet == null ? workspaceManager.getDatasource(0) : targetDataSet.getDatasource();
            resultDataSet = resultDataSet + "@" + datasource.getAlias();
        }
        // An invalid datasource becomes IllegalArgumentException; an invalid dataset name means
        // the name is free, so the sign is returned.
        try {
            workspaceManager.getDataset(resultDataSet);
        } catch (InvalidDatasourceNameException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (InvalidDatasetNameException e) {
            return resultDataSet;
        }

        if (workspaceManager.isDatasetExist(resultDataSet)) {
            if (isDeleteExistResultDatasets) {
                boolean success = workspaceManager.deleteDataset(resultDataSet);
                if (!success) {
                    throw new IllegalStateException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.deleteExistDataset.failed", resultDataSet));

                }
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.dataset.alreadyExist",
                        resultDataSet));
            }
        }
        return resultDataSet;
    }

    /**
     * Copies the option or starts from defaults, then always puts a freshly generated available
     * sign in the target's datasource, or datasource 0 with no target; an unset mode becomes
     * DATASET_ONLY.
     */
    DataReturnOption prepareReturnOption(Dataset targetDataset, DataReturnOption resultSetting) {
        SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
        DataReturnOption result = resultSetting == null ? new DataReturnOption() : new DataReturnOption(resultSetting);
        Datasource targetDatasource = targetDataset == null ? manager.getDatasource(0) : targetDataset.getDatasource();
        result.dataset = manager.getAvailableDatasetSign(targetDatasource);
        if (result.dataReturnMode == null) {
            result.dataReturnMode = DataReturnMode.DATASET_ONLY;
        }
        return result;
    }

    /**
     * Package-private access to the manager; setWorkspaceManager can replace it.
     */
    SpatialAnalystWorkspaceManager getWorkspaceManager() {
        return workspaceManager;
    }

    void setWorkspaceManager(SpatialAnalystWorkspaceManager workspaceManager) {
        this.workspaceManager = workspaceManager;
    }

    /**
     * Isolines from inline points and z values with IDW; only the refresh lock is held.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double clipThreshold, ExtractParameter extractParameter,
                                                      DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOLINE, InterpolateType.IDW);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double clipThreshold,
                                                      ExtractParameter extractParameter, DataReturnOption resultSetting,
                                                      InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOLINE, terrainInterpolateType);
        } finally {
            refreshLock.requestFinished();
        }
    }

    /**
     * clipThreshold must be above 0. Points and z values are merged into 3D points while their
     * range is found, the range fits the extract parameter, and the resolved option goes on to
     * extraction.
     */
    DatasetSpatialAnalystResult extractFromPoints(Point2D[] points, double[] zValues, double clipThreshold,
                                                  ExtractParameter extractParameter,
                                                  DataReturnOption resultSetting, ExtractType type,
                                                  InterpolateType terrainInterpolateType) {
        if (clipThreshold <= 0) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.extractFromPoints.resolution.illegal", clipThreshold + ""));
        }
        PointExtractTargetRange range = parseExtractRange(points, zValues, type);
        Point3Ds point3Ds = range.point3ds;
        SpatialAnalystTool spatialAnalystTool = getAnalystTool();
        SurfaceExtractParameter param = spatialAnalystTool.convertSurfaceExtractParameter(extractParameter);
        spatialAnalystTool.rectifyExtractParameterRange(param, range);
        GeoRegion clipRegion = spatialAnalystTool.getClipRegion(extractParameter.clipRegion);
        return this.extractFromPoint3Ds(point3Ds, clipThreshold, param, resolveReturnOption((Dataset) null, resultSetting), clipRegion, type,
                terrainInterpolateType);
    }

    /**
     * Pairs each point with its z value and finds min and max: (0,0,5), (1,0,12), (0,1,7) give a
     * range of 5 to 12. Null arrays, different lengths or a null point throw.
     */
    PointExtractTargetRange parseExtractRange(Point2D[] points, double[] zValues, ExtractType type) {
        if (points == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.points.null"));
        }
        if (zValues == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.zValues.null"));
        }

        if (points.length != zValues.length) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.pointsLengthAndzValuesLength.notEqual",
                            String.valueOf(points.length), String.valueOf(zValues.length)));
        }
        // Starting at -MAX_VALUE and MAX_VALUE makes the first z value both min and max.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        Point3Ds point3Ds = new Point3Ds();
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.points.nullElement", String.valueOf(i)));
            }
            if (zValues[i] > max) {
                max = zValues[i];
            }
            if (zValues[i] < min) {
                min = zValues[i];
            }
            point3Ds.add(new Point3D(points[i].x, points[i].y, zValues[i]));
        }
        PointExtractTargetRange targetRange = new PointExtractTargetRange(min, max, point3Ds);
        targetRange.type = type;
        return targetRange;
    }

    /**
     * Resolves the option again, then extracts isolines or isoregions from the 3D points into the
     * result datasource under the sign's name.
     */
    DatasetSpatialAnalystResult extractFromPoint3Ds(Point3Ds point3ds, double resolution, SurfaceExtractParameter param,
                                                    DataReturnOption resultSetting, GeoRegion clipRegion, ExtractType type,
                                                    InterpolateType terrainInterpolateType) {
        DataReturnOption resultOption = resolveReturnOption((Dataset) null, resultSetting);
        String[] sp = splitDatasetSign(resultOption.dataset);
        Datasource targetDatasource = getWorkspaceManager().getDatasource(sp[1]);
        SurfaceAnalyst surfaceAnalyst = this.getSurfaceAnalyst();
        DatasetVector resultDataset = null;
        if (ExtractType.ISOLINE.equals(type)) {
            resultDataset = surfaceAnalyst
                    .extractIsoline(param, point3ds, terrainInterpolateType, targetDatasource, sp[0], resolution, clipRegion);
        } else {
            resultDataset = surfaceAnalyst
                    .extractIsoregion(param, point3ds, terrainInterpolateType, targetDatasource, sp[0], resolution, clipRegion);
        }
        return getResultBuilder().build(resultDataset, resultOption);
    }

    /**
     * The z field must exist and must not be TEXT.
     */
    void checkZValueField(DatasetVector datasetVector, String zValueField) {
        FieldInfo fieldInfo = datasetVector.getFieldInfos().get(zValueField);
        if (fieldInfo == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkZValueField.field.notExist",
                    zValueField));
        }

        if (FieldType.TEXT.equals(fieldInfo.getType())) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkZValueField.field.illegalFieldType", zValueField));
        }
    }

    DatasetSpatialAnalystResultBuilder getResultBuilder() {
        return resultBuilder;
    }


    /**
     * Link or join items always require a query; otherwise UGCProviderTool.needToQuery decides.
     */
    boolean requiresQuery(QueryParameter queryParameter) {
        if (queryParameter != null && (queryParameter.linkItems != null || queryParameter.joinItems != null)) {
            return true;
        }

        return UGCProviderTool.needToQuery(queryParameter);
    }

    SurfaceAnalyst getSurfaceAnalyst() {
        return surfaceAnalyst;
    }


    /**
     * A new overlay analyst per call.
     */
    OverlayAnalyst createOverlayAnalyst() {
        return new OverlayAnalyst();
    }

    /**
     * Isoregions from a point dataset with IDW, reusing the isoline path with ISOREGION.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String pointData, QueryParameter filterParam, String zField, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        try {
            return extractIsolineFromPointDataset(pointData, filterParam, zField, clipThreshold, extractParameter, resultSetting,
                    ExtractType.ISOREGION, InterpolateType.IDW);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String pointData, QueryParameter filterParam, String zField, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting,
                                                        InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        try {
            return extractIsolineFromPointDataset(pointData, filterParam, zField, clipThreshold, extractParameter, resultSetting,
                    ExtractType.ISOREGION, terrainInterpolateType);
        } finally {
            refreshLock.requestFinished();
        }
    }

    /**
     * Isoregions from a grid: both locks, the grid's range fits the parameter, and the result goes
     * into the resolved sign's datasource.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String grid, ExtractParameter extractParameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        this.lock.lock();
        try {
            SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
            DatasetGrid gridInput = workspaceManager.getDatasetGrid(grid);
            ExtractTargetRange range = getValueRange(gridInput, ExtractType.ISOREGION);
            SurfaceExtractParameter param = this.spatialAnalystTool.convertSurfaceExtractParameter(extractParameter);
            this.spatialAnalystTool.rectifyExtractParameterRange(param, range);
            GeoRegion clipRegion = this.spatialAnalystTool.getClipRegion(extractParameter.clipRegion);
            DatasetVector resultDT = null;
            String resultDatasetName = null;
            String mode = null;
            DataReturnOption resultOption = this.resolveReturnOption(gridInput, resultSetting);
            String[] sp = this.splitDatasetSign(resultOption.dataset);
            Datasource targetDatasource = this.workspaceManager.getDatasource(sp[1]);
            resultDT = this.surfaceAnalyst.extractIsoregion(param, gridInput, targetDatasource, sp[0], clipRegion);
            return this.resultBuilder.build(resultDT, resultOption);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Isoregions from inline points with IDW.
     */
    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOREGION, InterpolateType.IDW);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting,
                                                        InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOREGION,
                    terrainInterpolateType);
        } finally {
            refreshLock.requestFinished();
        }
    }

    /**
     * Wraps an engine geometry in a successful result; a null conversion, or a geometry without
     * points, becomes an empty geometry of geoType, so callers receive a non-null geometry.
     */
    GeometrySpatialAnalystResult buildGeometryAnalystResult(com.torrerio.data.Geometry resultGeometry, GeometryType geoType) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.succeed = true;
        result.resultGeometry = result.succeed ? CommontypesConversion.getGeometry(resultGeometry) : null;
        result.message = result.succeed ? null :
                resourceManager.getMessage("UGCSpatialAnalystProvider.buildGeometryAnalystResult.invokeUGO.returnNull");

        if (result.resultGeometry == null || result.resultGeometry.points == null) {
            Geometry resultGeo = new Geometry();
            resultGeo.points = new Point2D[0];
            resultGeo.parts = new int[0];
            resultGeo.type = geoType;
            result.resultGeometry = resultGeo;
        }

        return result;
    }

    /**
     * Builds event spatial data from a route dataset and an event table. An existing dynamic
     * segment result is reused when it matches the target or the mode is RECORDSET_ONLY; a
     * different existing result returns a failed result; otherwise segment info is removed and
     * linear referencing generates a new dataset.
     */
    @Override
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter parameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        this.lock.lock();
        try {
            if (null == parameter) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null",
                        "generateSpatialDataParameter"));
            }
            // Datasets and fields are fully validated first.
            checkGenerateSpatialDataParameter(parameter);

            SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();

            DatasetVector routeDT = workspaceManager.getDatasetVector(parameter.routeDataset);
            Datasource datasource = routeDT.getDatasource();

            // A copy of the option defaults to DATASET_ONLY, and its sign is completed against the
            // route dataset's datasource.
            DataReturnOption targetResultSetting = resultSetting == null ? new DataReturnOption() : new DataReturnOption(resultSetting);
            targetResultSetting.dataReturnMode = targetResultSetting.dataReturnMode == null ? DataReturnMode.DATASET_ONLY :
                    targetResultSetting.dataReturnMode;
            fillReturnDatasetSign(workspaceManager, datasource.getAlias(), targetResultSetting);

            DatasetVector eventDataset = workspaceManager.getDatasetVector(parameter.eventTable);


            boolean isDeleteExistResultDataset = targetResultSetting.deleteExistResultDataset;
            Dataset resultDT = workspaceManager.getDataset(targetResultSetting.dataset);

            // When overwriting, the existing event result sign is read before segment info is
            // removed; for RECORDSET_ONLY the target becomes that old result, and the target
            // dataset is deleted if present.
            if (isDeleteExistResultDataset) {
                String eventResult = this.getEventResultDatasetSign(eventDataset);
                removeDynamicSegments(eventDataset);
                if (DataReturnMode.RECORDSET_ONLY.equals(targetResultSetting.dataReturnMode)) {
                    if (StringUtils.isNotEmpty(eventResult)) {
                        targetResultSetting.dataset = eventResult;
                        resultDT = workspaceManager.getDataset(targetResultSetting.dataset);
                    }
                }
                if (resultDT != null) {
                    boolean isDelete = workspaceManager.deleteDataset(targetResultSetting.dataset);
                    if (!isDelete) {
                        throw new IllegalStateException(
                                resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.deleteExistDataset.failed",
                                        targetResultSetting.dataset));
                    }
                }
            }

            // Only the first segment info is used.
            DynamicSegmentInfo[] infos = DynamicSegmentManager.getDynamicSegmentInfos(eventDataset);
            if (infos != null && infos.length > 0) {
                DynamicSegmentInfo info = infos[0];
                if (info == null) {
                    logger.info(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.dynamicSegmentInfo.null",
                            eventDataset.getName()));
                } else {
                    DatasetVector dynamicResultDT = info.getDataset(DynamicSegmentRole.EVENTRESULT);
                    if (dynamicResultDT != null) {
                        String dynamicResultDTName = dynamicResultDT.getName();
                        String dtName = dynamicResultDTName + "@" + datasource.getAlias();
                        // A previous event result under another name blocks the call unless the
                        // mode is RECORDSET_ONLY; a matching name or RECORDSET_ONLY rebuilds the
                        // data in place and returns the old result.
                        if (!dtName.equals(targetResultSetting.dataset) && !DataReturnMode.RECORDSET_ONLY.equals(targetResultSetting
                                .dataReturnMode)) {
                            DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
                            result.succeed = false;
                            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.eventTable.hasDynamicSegment",
                                    eventDataset.getName(), dynamicResultDTName);
                            return result;

                        } else {
                            // A failed rebuild is only logged; the old result is still returned.
                            boolean flag = com.torrerio.analyst.spatialanalyst.LinearReferencing.rebuildSpatialData(eventDataset);
                            if (!flag) {
                                logger.info(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.rebuildspatialdata.fail",
                                        eventDataset.getName()));
                            } else {
                                logger.debug("dataset " + eventDataset.getName() + "rebuildSpatialData success");
                            }
                            return this.getResultBuilder().buileNotDeleteResultDateset(dynamicResultDT, targetResultSetting,
                                    parameter.attributeFilter);
                        }
                    } else {
                        logger.info(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.eventTable.dynamicSegmentResult.null",
                                eventDataset.getName()));
                    }
                }

                // Segment info is removed whenever it existed and was not reused above.
                removeDynamicSegments(eventDataset);
            }

            // A target sign is required before generating.
            if (targetResultSetting.dataset == null || targetResultSetting.dataset.trim().length() < 1) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.resultSetting.dataset.illegal"));
            }

            com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter outParam = this.toAnalystParameter(parameter,
                    targetResultSetting);

            // A null result dataset gives a failed result with a message.
            DatasetVector generatedDT = linearReferencing.generateSpatialData(outParam);
            if (generatedDT == null) {
                DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
                result.succeed = false;
                result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.linearReferencing.resultDT.null");
                return result;
            }
            // The builder applies attributeFilter to the generated dataset.
            return this.getResultBuilder().buileNotDeleteResultDateset(generatedDT, targetResultSetting, parameter.attributeFilter);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Sign of the first segment info's event result dataset, or null when there is none.
     */
    private String getEventResultDatasetSign(DatasetVector eventDataset) {
        String eventResult = null;
        DynamicSegmentInfo[] infos = DynamicSegmentManager.getDynamicSegmentInfos(eventDataset);
        if (infos != null && infos.length > 0) {
            DynamicSegmentInfo info = infos[0];
            if (info != null) {
                DatasetVector dynamicResultDT = info.getDataset(DynamicSegmentRole.EVENTRESULT);
                if (dynamicResultDT != null) {
                    String dynamicResultDTName = dynamicResultDT.getName();
                    String dtName = dynamicResultDTName + "@" + dynamicResultDT.getDatasource().getAlias();
                    eventResult = dtName;
                }
            }
        }
        return eventResult;
    }

    void fillReturnDatasetSign(SpatialAnalystWorkspaceManager workspaceManager, String datasource, DataReturnOption resultSetting) {
        if (workspaceManager == null || datasource == null || datasource.trim().length() == 0) {
            return;
        }
        Datasource targetDatasource = workspaceManager.getDatasource(datasource);
        if (DataReturnMode.RECORDSET_ONLY.equals(resultSetting.dataReturnMode) || resultSetting.dataset == null) {
            resultSetting.dataset = workspaceManager.getAvailableDatasetSign(targetDatasource);
        }

        if (resultSetting.dataset != null) {
            String datasetSign = resultSetting.dataset.trim();
            if (datasetSign.startsWith("@")) {
                datasetSign = workspaceManager.getAvailableDatasetSign(targetDatasource);
            } else if (datasetSign.endsWith("@")) {
                datasetSign += datasource;
            }

            if (datasetSign.indexOf('@') == -1) {
                datasetSign += "@" + datasource;
            }
            resultSetting.dataset = datasetSign;
        }
    }


    void removeDynamicSegments(DatasetVector eventTable) {
        // Success is logged at debug and failure at warn; neither throws.
        boolean success = DynamicSegmentManager.removeDynamicSegmentInfos(eventTable);
        if (success) {
            logger.debug(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.removeDynamicSegmentInfos.success",
                            eventTable.getName()));

        } else {
            logger.warn(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.removeDynamicSegmentInfos.fail",
                    eventTable.getName()));
        }
    }

    /**
     * Maps the service parameter onto the engine one: route and event datasets, ID fields, either
     * one measure field or start and end fields, optional offset and error fields, retained fields
     * (all non-system event fields when none are given) and the output name from the sign.
     */
    com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter toAnalystParameter(GenerateSpatialDataParameter parameter,
                                                                                        DataReturnOption targetResultSetting) {
        com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter result =
                new com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter();

        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector routeDT = (DatasetVector) workspaceManager.getDataset(parameter.routeDataset);
        result.setReferenceLineM(routeDT);

        result.setRouteIDField(parameter.routeIDField);

        DatasetVector eventDataset = (DatasetVector) workspaceManager.getDataset(parameter.eventTable);
        result.setEventTable(eventDataset);
        result.setEventRouteIDField(parameter.eventRouteIDField);

        if (null != parameter.measureField && parameter.measureField.length() > 0) {
            result.setMeasureField(parameter.measureField);
        } else {
            result.setMeasureStartField(parameter.measureStartField);
            result.setMeasureEndField(parameter.measureEndField);
        }

        if (null != parameter.measureOffsetField && parameter.measureOffsetField.length() > 0) {
            result.setMeasureOffsetField(parameter.measureOffsetField);
        }

        if (null != parameter.errorInfoField && parameter.errorInfoField.length() > 0) {
            result.setErrorInfoField(parameter.errorInfoField);
        }

        if (null != parameter.retainedFields && parameter.retainedFields.length > 0) {
            result.setRetainedFields(parameter.retainedFields);
        } else {
            // getNonSystemFieldNames disposes the recordset opened here.
            String[] fieldNames = getNonSystemFieldNames(eventDataset.getRecordset(true, CursorType.STATIC));
            result.setRetainedFields(fieldNames);
        }

        String[] sp = splitDatasetSign(targetResultSetting.dataset);
        result.setOutputDatasetName(sp[0]);

        return result;
    }

    /**
     * Validates in order: route dataset, LINEM type, route ID field, event table, tabular or
     * link-table type, event route ID field, measure fields and offset field. Measures need one
     * DOUBLE measureField or both DOUBLE start and end fields; with start M1 and no end, the
     * message names measureEndField.
     */
    void checkGenerateSpatialDataParameter(GenerateSpatialDataParameter param) {
        // This local named resourceManager is the workspace manager; messages use the static field
        // through the class name.
        SpatialAnalystWorkspaceManager resourceManager = this.getWorkspaceManager();
        String routeDatasetSign = param.routeDataset;
        if (null != routeDatasetSign && 0 != routeDatasetSign.length()) {
            Dataset routeDataset = resourceManager.getDataset(routeDatasetSign);
            if (null == routeDataset) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeDataset.null"));
            }
            if (!DatasetType.LINEM.equals(routeDataset.getType())) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeDataset.notLineM"));
            }
            String routeIDFiled = param.routeIDField;
            if (null != routeIDFiled && 0 != routeIDFiled.length()) {
                if (!hasField(routeIDFiled, (DatasetVector) routeDataset)) {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                            "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeIDField.notExist", routeIDFiled));
                }
                String eventTable = param.eventTable;
                if (null == eventTable) {
                    throw new IllegalArgumentException(
                            UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "eventTable"));
                }
                Dataset eventTableDataset = resourceManager.getDataset(eventTable);
                if (null == eventTableDataset) {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                            .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.null"));
                }
                if (!DatasetType.TABULAR.equals(eventTableDataset.getType())
                        && !DatasetType.LINKTABLE.equals(eventTableDataset.getType())) {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                            .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.notTabular"));
                }
                DatasetVector table = (DatasetVector) eventTableDataset;
                String eventTableRouteIDFiled = param.eventRouteIDField;
                if (null != eventTableRouteIDFiled && 0 != eventTableRouteIDFiled.length()) {
                    if (!hasField(eventTableRouteIDFiled, table)) {
                        throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.eventRouteIDField.notExist",
                                eventTableRouteIDFiled));
                    }
                    String measureField = param.measureField;
                    String measureStartField = param.measureStartField;
                    String measureEndField = param.measureEndField;
                    if (null == measureField || 0 == measureField.length()) {
                        // No measure field at all throws naming measureField.
                        if ((null == measureStartField || 0 == measureStartField.length())
                                && (null == measureEndField || 0 == measureEndField.length())) {
                            throw new IllegalArgumentException(
                                    UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid",
                                             "measureField"));
                        }
                        if (null == measureStartField || 0 == measureStartField.length()
                                || null == measureEndField || 0 == measureEndField.length()) {
                            // Exactly one of start or end given: the message names the missing
                            // one.
                            String message = null != measureStartField && 0 != measureStartField.length()
                                    ? UGCSpatialAnalystProvider.resourceManager.getMessage(
                                             "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "measureEndField")
                                    : UGCSpatialAnalystProvider.resourceManager.getMessage(
                                             "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "measureStartField");
                            throw new IllegalArgumentException(message);
                        }
                    }
                    if (measureField != null && measureField.length() > 0) {
                        if (!hasField(measureField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureField.notExist", measureField));
                        }

                        if (!table.getFieldInfos().get(measureField).getType().equals(FieldType.DOUBLE)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureField.invalid", measureField));
                        }
                    } else {
                        if (!hasField(measureStartField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureStartField.notExist",
                                    measureStartField));
                        }
                        if (!table.getFieldInfos().get(measureStartField).getType().equals(FieldType.DOUBLE)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureStartField.invalid",
                                    measureStartField));
                        }
                        if (!hasField(measureEndField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureEndField.notExist", measureEndField));
                        }

                        if (!table.getFieldInfos().get(measureEndField).getType().equals(FieldType.DOUBLE)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureEndField.invalid", measureEndField));
                        }
                    }
                    String measureOffsetField = param.measureOffsetField;
                    if (measureOffsetField != null && measureOffsetField.length() > 0) {
                        if (!hasField(measureOffsetField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureOffsetField.notExist",
                                    measureOffsetField));
                        }
                    }
                } else {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                            .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "eventRouteIDField"));
                }
            } else {
                throw new IllegalArgumentException(
                        UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "routeIDField"));
            }
        } else {
            throw new IllegalArgumentException(
                    UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "routeDataset"));
        }
    }

    @Override
    public GeoRelationResult[] geoRelation(GeoRelationParameter geoRelationParameter) {
        // Finds IDs of source records related to the reference dataset, then pages them through
        // the relation tool.
        refreshLock.requestArrive();
        lock.lock();
        try {
            if (geoRelationParameter == null) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkParameter.null", "geoRelationParameter"));
            }
            if (geoRelationParameter.sourceFilter == null) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null",
                        "geoRelationParameter.sourceFilter"));
            }
            if (geoRelationParameter.referenceFilter == null) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null",
                        "geoRelationParameter.operateFilter"));
            }
            // A negative startRecord becomes 0 and an expectCount below 1 becomes 500, written
            // onto the caller's parameter.
            if (geoRelationParameter.startRecord < 0) {
                geoRelationParameter.startRecord = 0;
                logger.debug("UGCSpatialAnalystProvider.geoRelation.geoRelationParameter.startGeoResult is invalid. set default value 0.");
            }
            if (geoRelationParameter.expectCount < 1) {
                geoRelationParameter.expectCount = 500;
                logger.debug("UGCSpatialAnalystProvider.geoRelation.geoRelationParameter.expectCount is invalid. set default value 500.");
            }
            // The relation type is mapped by name; a null result is rejected.
            SpatialRelationType type = (SpatialRelationType) SpatialRelationType.parse(SpatialRelationType.class,
                    geoRelationParameter.spatialRelationType.name());
            if (type == null) {
                throw new IllegalArgumentException(
                        UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null", "geoRelationParameter.type"));
            }
            SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
            DatasetVector source = workspaceManager.getDatasetVector(geoRelationParameter.sourceFilter.name);
            DatasetVector ref = workspaceManager.getDatasetVector(geoRelationParameter.referenceFilter.name);
            int[] resultIDs = source.getIDsByGeoRelation(ref, type, geoRelationParameter.isBorderInside, false);
            return geoRelationAnalystTool.queryResultsByIDs(resultIDs, geoRelationParameter);
        }finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    /**
     * Aspect grid written into the sign's datasource or its fallback, under an available name,
     * then given a pyramid and colors.
     */
    private DatasetSpatialAnalystResult buildAspectResult(DatasetGrid dataset, DataReturnOption setting) {
        String[] signs = splitDatasetSign(setting.dataset);
        Datasource resultDatasource = getDatasourceOrDefault(signs[1], dataset);
        DatasetGrid result = CalculationTerrain.calculateAspect(dataset, resultDatasource,
                resolveResultDatasetName(resultDatasource, signs[0]));
        buildGridPyramid(result);
        applyColorTable(result);
        return new DatasetSpatialAnalystResultBuilder(workspaceManager).build(result);
    }

    @Override
    public DatasetSpatialAnalystResult calculateAspect(String gridDataset, TerrainAnalystSetting terrainAnalystSetting,
            DataReturnOption resultSetting) {
        // A null dataset name is rejected before any lock.
        checkNotNull(gridDataset, "gridDataset");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            // The terrain setting is applied through a static call while the lock is held, before
            // the calculation.
            applyTerrainSetting(terrainAnalystSetting);
            DatasetGrid input = getWorkspaceManager().getDatasetGrid(gridDataset);
            DataReturnOption option = resolveReturnOption(input, resultSetting);
            return buildAspectResult(input, option);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Curvature: the main result plus optional profile and plan curvature grids named in the
     * input's datasource; those names are freed or refused before computing.
     */
    public List<DatasetSpatialAnalystResult> calculateCurvature(String gridDataset, double zFactor,
            String profileCurvatureName, String planCurvatureName, DataReturnOption resultSetting) {
        checkNotNull(gridDataset, "gridDataset");
        refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetGrid input = getWorkspaceManager().getDatasetGrid(gridDataset);
            DataReturnOption option = resolveReturnOption(input, resultSetting);
            if (!StringUtils.isEmpty(profileCurvatureName)) {
                checkResultDataset(profileCurvatureName, input.getDatasource(), option.deleteExistResultDataset);
            }
            if (!StringUtils.isEmpty(planCurvatureName)) {
                checkResultDataset(planCurvatureName, input.getDatasource(), option.deleteExistResultDataset);
            }
            return buildCurvatureResults(input, zFactor, profileCurvatureName, planCurvatureName, option);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    private List<DatasetSpatialAnalystResult> buildCurvatureResults(DatasetGrid dataset, double zFactor,
            String profileResultName, String planResultName, DataReturnOption setting) {
        String[] signs = splitDatasetSign(setting.dataset);
        Datasource resultDatasource = getDatasourceOrDefault(signs[1], dataset);
        // The main result name is checked in the result datasource as well.
        checkResultDataset(signs[0], resultDatasource, setting.deleteExistResultDataset);
        DatasetGrid result = CalculationTerrain.calculateCurvature(dataset, zFactor, resultDatasource,
                resolveResultDatasetName(resultDatasource, signs[0]), profileResultName, planResultName);
        buildGridPyramid(result);
        applyColorTable(result);
        List<DatasetSpatialAnalystResult> returnResults = new ArrayList<>();
        DatasetSpatialAnalystResultBuilder builder = new DatasetSpatialAnalystResultBuilder(workspaceManager);
        DatasetSpatialAnalystResult datasetResult = builder.build(result);
        returnResults.add(datasetResult);
        SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
        // Each named extra grid is fetched, given a pyramid and colors, and appended; list order
        // is main, profile, plan.
        if (!StringUtils.isEmpty(profileResultName)) {
            DatasetGrid gridResult = workspaceManager.getDatasetGrid(toDatasetSign(profileResultName, resultDatasource));
            buildGridPyramid(gridResult);
            applyColorTable(gridResult);
            returnResults.add(builder.build(gridResult));
        }

        if (!StringUtils.isEmpty(planResultName)) {
            DatasetGrid gridResult = workspaceManager.getDatasetGrid(toDatasetSign(planResultName, resultDatasource));
            buildGridPyramid(gridResult);
            applyColorTable(gridResult);
            returnResults.add(builder.build(gridResult));
        }
        return returnResults;
    }

    /**
     * Slope with a converted slope type and the given z factor.
     */
    @Override
    public DatasetSpatialAnalystResult calculateSlope(String gridDataset, TerrainAnalystSetting terrainAnalystSetting,
            SlopeType slopeType, double zFactor, DataReturnOption resultSetting) {
        DatasetGrid input;
        checkNotNull(gridDataset, "gridDataset");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            applyTerrainSetting(terrainAnalystSetting);
            input = getWorkspaceManager().getDatasetGrid(gridDataset);
            DataReturnOption option = resolveReturnOption(input, resultSetting);
            return buildSlopeResult(input, slopeType, zFactor, option);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    private DatasetSpatialAnalystResult buildSlopeResult(DatasetGrid dataset, SlopeType type, double zFactor,
            DataReturnOption returnOption) {
        String[] signs = splitDatasetSign(returnOption.dataset);
        Datasource resultDatasource = getDatasourceOrDefault(signs[1], dataset);
        String resultDatasetName = resolveResultDatasetName(resultDatasource, signs[0]);
        DatasetGrid result = CalculationTerrain.calculateSlope(dataset, UGCProviderTool.convertToUGOSlopeType(type), zFactor,
                resultDatasource, resultDatasetName);
        buildGridPyramid(result);
        applyColorTable(result);
        return new DatasetSpatialAnalystResultBuilder(workspaceManager).build(result);
    }

    // Assigns the fixed color table used for terrain analysis results.
    private void applyColorTable(DatasetGrid dataset) {
        if (dataset == null) {
            return;
        }
        // Five fixed colors applied in this order: yellow, a green, red, white and yellow again.
        Colors analystColor = new Colors();
        analystColor.add(new Color(255, 255, 0));
        analystColor.add(new Color(51, 153, 102));
        analystColor.add(new Color(255, 0, 0));
        analystColor.add(new Color(255, 255, 255));
        analystColor.add(new Color(255, 255, 0));
        dataset.setColorTable(analystColor);
    }

    private void applyTerrainSetting(TerrainAnalystSetting setting) {
        CalculationTerrain.setAnalystSetting(UGCProviderTool.convertTerrainAnalystSetting(setting));
    }

    /**
     * Profiles every line of a LINE dataset over a grid; the result succeeds if at least one line
     * yields a profile.
     */
    @Override
    public ProfileResult calculateProfile(String gridDataset, String lineDataset, double resampleTolerance) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(lineDataset, "lineDataset");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetVector lineDatasetVector = getWorkspaceManager().getDatasetVector(lineDataset);
            if (!lineDatasetVector.getType().equals(DatasetType.LINE)) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeProfile.param.lineDataset.notLineDataset", lineDataset));
            }
            com.torrerio.data.QueryParameter parameter = new com.torrerio.data.QueryParameter();
            parameter.setHasGeometry(true);
            // SmID>0 with geometry selects every record.
            parameter.setAttributeFilter("SmID>0");
            Recordset record = lineDatasetVector.query(parameter);
            record.moveFirst();
            int recordCount = record.getRecordCount();
            boolean result = false;
            List<com.torrerio.services.components.commontypes.Geometry> profiles = new ArrayList<>();
            List<com.torrerio.services.components.commontypes.Geometry> xyCoordinate = new ArrayList<>();
            ProfileResult profileResult = new ProfileResult();
            // The loop is bounded by both the record count and EOF.
            for (int i = 0; i < recordCount && !record.isEOF(); i++) {
                com.torrerio.analyst.spatialanalyst.ProfileResult result1 = this.calculateTerrainProfile(gridDataset, (GeoLine) record.getGeometry(),
                        resampleTolerance);
                if (result1 != null) {
                    result = true;
                    profiles.add(CommontypesConversion.getGeometry(result1.getProfile()));
                    xyCoordinate.add(CommontypesConversion.getGeometry(result1.getXYCoordinate()));
                }
                record.moveNext();
            }
            // The recordset is disposed after the loop.
            record.dispose();
            if (result) {
                profileResult.succeed = true;
                profileResult.profile = profiles.toArray(new com.torrerio.services.components.commontypes.Geometry[profiles.size()]);
                profileResult.xyCoordinate = xyCoordinate.toArray(new com.torrerio.services.components.commontypes.Geometry[xyCoordinate.size()]);
            } else {
                profileResult.succeed = false;
                profileResult.message = UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.calculateProfile.result.null");
            }
            return profileResult;
        }finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    /**
     * Profile of one service line, which must convert to an engine line.
     */
    @Override
    public ProfileResult calculateProfile(String gridDataset, Geometry line, double resampleTolerance) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(line, "line");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(line);
            if (!(geo instanceof GeoLine)) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeSurfaceProfile.param.line.notGeoLine"));
            }
            com.torrerio.analyst.spatialanalyst.ProfileResult result = this.calculateTerrainProfile(gridDataset, (GeoLine) geo, resampleTolerance);
            ProfileResult profileResult = new ProfileResult();
            if (result != null) {
                profileResult.succeed = true;
                com.torrerio.services.components.commontypes.Geometry[] profileList = new com.torrerio.services.components.commontypes.Geometry[1];
                profileList[0] = CommontypesConversion.getGeometry(result.getProfile());
                profileResult.profile = profileList;
                com.torrerio.services.components.commontypes.Geometry[] xyCoordinateList = new com.torrerio.services.components.commontypes.Geometry[1];
                xyCoordinateList[0] = CommontypesConversion.getGeometry(result.getXYCoordinate());
                profileResult.xyCoordinate = xyCoordinateList;
            } else {
                profileResult.succeed = false;
                profileResult.message = UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.calculateProfile.result.null");
            }
            return profileResult;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public double computeSurfaceArea(String gridDataset, Geometry region) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(region, "region");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetGrid grid = getWorkspaceManager().getDatasetGrid(gridDataset);
            com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(region);
            if (geo instanceof GeoRegion) {
                // The region is converted into the grid's projected system in place before
                // computing.
                UGCProviderTool.convertGCSToPCS(geo, grid.getPrjCoordSys());
                return CalculationTerrain.computeSurfaceArea(grid, (GeoRegion) geo);
            } else {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeSurfaceArea.param.region.notGeoRegion"));
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Surface distance of a line over a grid after converting it into the grid's system.
     */
    @Override
    public double computeSurfaceDistance(String gridDataset, Geometry line) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(line, "line");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetGrid grid = getWorkspaceManager().getDatasetGrid(gridDataset);
            com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(line);
            if (geo instanceof GeoLine) {
                UGCProviderTool.convertGCSToPCS(geo, grid.getPrjCoordSys());
                return CalculationTerrain.computeSurfaceDistance(grid, (GeoLine) geo);
            } else {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeSurfaceDistance.param.line.notGeoLine"));
            }
        } finally {
            try {
                refreshLock.requestFinished();
            }
            finally {
                lock.unlock();
            }
        }

    }

    /**
     * Plumb profile between two points through the model datasets and an optional surface grid,
     * written into the temporary datasource.
     */
    public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint,
            String[] modelDatasets, String surfaceGrid, boolean returnDatasetOrRecordset) {
        checkPoint(startPoint, "startPoint");
        checkPoint(endPoint, "endPoint");

        refreshLock.requestArrive();

        lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = getWorkspaceManager();

            DatasetGrid surface = surfaceGrid != null ? manager.getDatasetGrid(surfaceGrid) : null;
            DatasetVector[] models = null;

            if (modelDatasets != null) {
                models = new DatasetVector[modelDatasets.length];
                for (int i = 0; i < modelDatasets.length; i++) {
                    models[i] = manager.getDatasetVector(modelDatasets[i]);
                }
            }
            Datasource tmpDatasource = manager.getTmpDatasource();
            DataReturnOption option = new DataReturnOption();

            option.dataset = manager.getTmpDatasetSign();

            // true keeps the dataset and returns it; false returns records with
            // deleteExistResultDataset set.
            if (returnDatasetOrRecordset) {
                option.deleteExistResultDataset = false;
                option.dataReturnMode = DataReturnMode.DATASET_ONLY;
            } else {
                option.deleteExistResultDataset = true;
                option.dataReturnMode = DataReturnMode.RECORDSET_ONLY;
            }
            // Name part before @ of the temporary sign.
            String name = option.dataset.substring(0, option.dataset.indexOf("@"));

            DatasetVector dataset = ProfileAnalyst.calculatePlumbProfile(
                    new com.torrerio.data.Point2D(startPoint.x, startPoint.y),
                    new com.torrerio.data.Point2D(endPoint.x, endPoint.y), models, surface, tmpDatasource, name);
            DatasetSpatialAnalystResult result = getResultBuilder().build(dataset, option);

            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Converts the line into the grid's projected system in place, then asks for the profile at
     * the given interval.
     */
    private com.torrerio.analyst.spatialanalyst.ProfileResult calculateTerrainProfile(String dataset, GeoLine geoLine,
            double interval) {
        DatasetGrid grid = getWorkspaceManager().getDatasetGrid(dataset);
        convertToProjected(geoLine, grid.getPrjCoordSys());
        return CalculationTerrain.calculateProfile(grid, geoLine, interval);
    }

    /**
     * Least-cost path over a cost grid between two points, both converted to the grid's system and
     * required to lie inside its bounds.
     */
    public CostPathLineResult costPathLine(String gridDataset, Point2D sourcePoint, Point2D targetPoint,
            SmoothMethod smoothMethod, int smoothDegree, DataReturnOption resultSetting, double maxUpslopeDegree,
            double maxDownslopeDegree) {
        checkNotNull(gridDataset, "gridDataset");
        checkPoint(sourcePoint, "sourcePoint");
        checkPoint(targetPoint, "targetPoint");
        checkNotNull(smoothMethod, "smoothMethod");
        this.refreshLock.requestArrive();
        this.lock.lock();
        try {
            // 获取成本数据集
            DatasetGrid costDataset = this.workspaceManager.getDatasetGrid(gridDataset);

            // 获取结果数据集
            DataReturnOption dataReturnOption = resolveReturnOption(costDataset, resultSetting);
            String[] name = splitDatasetSign(dataReturnOption.dataset);
            // The result datasource is the sign's datasource or its fallback.
            Datasource resultDataSource = getDatasourceOrDefault(name[1], costDataset);

            // 源点
            GeoPoint geotargetPoint = new GeoPoint(sourcePoint.x, sourcePoint.y);
            PrjCoordSys costPrjCoordSys = costDataset.getPrjCoordSys();
            // The source point is converted in place.
            convertToProjected(geotargetPoint, costPrjCoordSys);
            com.torrerio.data.Point2D sourcePoint2D = new com.torrerio.data.Point2D(geotargetPoint.getX(),
                    geotargetPoint.getY());
            if (!costDataset.getBounds().contains(sourcePoint2D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.sourcePoint.outOffBounds"));
            }

            // 目标点
            GeoPoint geotargetPoint2 = new GeoPoint(targetPoint.x, targetPoint.y);
            convertToProjected(geotargetPoint2, costPrjCoordSys);
            com.torrerio.data.Point2D targetPoint2D = new com.torrerio.data.Point2D(geotargetPoint2.getX(),
                    geotargetPoint2.getY());
            if (!costDataset.getBounds().contains(targetPoint2D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.targetPoint.outOffBounds"));
            }

            // 平滑方法
            com.torrerio.analyst.spatialanalyst.SmoothMethod smoothMethodValue = null;
            try {
                smoothMethodValue = (com.torrerio.analyst.spatialanalyst.SmoothMethod) com.torrerio.analyst.spatialanalyst.SmoothMethod.parse(
                        com.torrerio.analyst.spatialanalyst.SmoothMethod.class, smoothMethod.name());
            } catch (RuntimeException e) {
                logger.debug(e.getMessage(), e);
                // An unknown smoothing name falls back to NONE after a debug log.
                smoothMethodValue = com.torrerio.analyst.spatialanalyst.SmoothMethod.NONE;
            }

            // 构造分析参数
            DistanceAnalystParameter analystParameter = new DistanceAnalystParameter();
            analystParameter.setCostGrid(costDataset);
            analystParameter.setPathLineSmoothMethod(smoothMethodValue);
            analystParameter.setPathLineSmoothDegree(smoothDegree);
            analystParameter.setTargetDatasource(resultDataSource);
            analystParameter.setMaxUpslopeDegree(maxUpslopeDegree);
            analystParameter.setMaxDownslopeDegree(maxDownslopeDegree);

            PathLineResult lineResult = DistanceAnalyst.costPathLine(sourcePoint2D, targetPoint2D, analystParameter);

            // A null engine result, or a null path line below, gives a failed result.
            if (lineResult == null) {
                CostPathLineResult pathLine = new CostPathLineResult();
                pathLine.succeed = false;
                pathLine.message = resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.result.null");
                return pathLine;
            }
            CostPathLineResult pathLineResult = new CostPathLineResult();
            com.torrerio.data.Geometry geometry = lineResult.getPathLine();

            pathLineResult.succeed = geometry != null;
            if (!pathLineResult.succeed) {
                pathLineResult.message = resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.result.null");
                return pathLineResult;
            }

            pathLineResult.cost = lineResult.getCost();
            pathLineResult.resultGeometry = CommontypesConversion.getGeometry(geometry);
            // The path line is disposed after conversion.
            geometry.dispose();
            return pathLineResult;
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * 获取结果数据集标识的辅助方法
     */
    private String resolveResultSign(Dataset dataset, String sign, boolean overwrite) {
        String result;
        if (sign == null || sign.trim().length() <= 0) {
            // 获取可用的数据集名称
            result = getWorkspaceManager().getAvailableDatasetSign(dataset.getDatasource());
        } else {
            // 按指定的结果数据集名称解析
            result = resolveResultDatasetName(dataset, sign, overwrite);

        }
        return result;
    }

    /**
     * Cut/fill between a before grid and an after grid.
     */
    public CutFillResult cutFill(String gridDataset, String afterCutFillDataset, String resultDataset,
            boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(afterCutFillDataset, "afterCutFillDataset");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);
            DatasetGrid afterDataset = manager.getDatasetGrid(afterCutFillDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源
            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);

            // The name is passed through getAvailableDatasetName once more.
            String resultName = resolveResultDatasetName(datasource, name[0]);

            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    afterDataset, datasource, resultName);

            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }

    }

    /**
     * Cut/fill of a region at a base altitude.
     */
    public CutFillResult cutFill(String gridDataset, Geometry region, double baseAltitude, String resultDataset,
            boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(region, "region");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源
            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);

            String resultName = resolveResultDatasetName(datasource, name[0]);

            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(region);
            if (!(ugoGeometry instanceof GeoRegion)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.region.notGeoRegion"));
            }
            // The region is converted into the grid's projected system in place.
            convertToProjected(ugoGeometry, beforeDataset.getPrjCoordSys());
            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    (GeoRegion) ugoGeometry, baseAltitude, datasource, resultName);
            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }

        }

    }

    /**
     * Cut/fill along a 3D line buffered by bufferRadius, which must be above 0.
     */
    public CutFillResult cutFill(String gridDataset, Geometry line3D, double bufferRadius, boolean isRoundHead,
            String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(line3D, "line3D");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源
            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);
            String resultName = resolveResultDatasetName(datasource, name[0]);

            if (bufferRadius <= 0) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.bufferRadius.illegal"));
            }
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(line3D);

            if (!(ugoGeometry instanceof com.torrerio.data.GeoLine3D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.line3D.notGeoLine3D"));
            }

            convertToProjected(ugoGeometry, beforeDataset.getPrjCoordSys());
            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    (com.torrerio.data.GeoLine3D) ugoGeometry, bufferRadius, isRoundHead, datasource, resultName);
            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }

    }

    /**
     * Cut/fill against a 3D region.
     */
    public CutFillResult cutFill(String gridDataset, com.torrerio.services.components.commontypes.Geometry3D region3D,
            String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(region3D, "region3D");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源

            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);
            String resultName = resolveResultDatasetName(datasource, name[0]);

            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(region3D);

            if (!(ugoGeometry instanceof com.torrerio.data.GeoRegion3D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.region3d.notGeoRegion3D"));
            }

            convertToProjected(ugoGeometry, beforeDataset.getPrjCoordSys());
            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    (com.torrerio.data.GeoRegion3D) ugoGeometry, datasource, resultName);
            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }

    }

    /**
     * Converts the engine result: a null result or missing grid gives failure with a message;
     * otherwise the sign, areas and volumes are copied and a pyramid is built when asked, a failed
     * build only being logged.
     */
    private CutFillResult convertCutFillResult(com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult,
            boolean buildPyramid) {
        CutFillResult result = new CutFillResult();
        result.succeed = false;
        if (cutFillResult == null) {
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.result.null");
        } else {
            DatasetGrid resultDataset = cutFillResult.getCutFillGridResult();
            if (resultDataset == null) {
                result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.resultGridDataset.null");
                return result;
            }
            result.succeed = true;
            result.dataset = resultDataset.getName() + '@' + resultDataset.getDatasource().getAlias();

            result.cutArea = cutFillResult.getCutArea();
            result.cutVolume = cutFillResult.getCutVolume();
            result.fillArea = cutFillResult.getFillArea();
            result.fillVolume = cutFillResult.getFillVolume();
            result.remainderArea = cutFillResult.getRemainderArea();

            if (buildPyramid && !resultDataset.buildPyramid()) {
                logger.warn(resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.resultGridDataset.buildPyramid.fail", result.dataset));
            }
        }
        return result;
    }

    /**
     * Builds a pyramid; failure is logged with the dataset sign, not thrown.
     */
    private void buildGridPyramid(DatasetGrid dataset) {
        if (dataset == null) {
            return;
        }
        if (!dataset.buildPyramid()) {
            logger.warn(resourceManager.getMessage("UGCSpatialAnalystProvider.buildPyramid.fail", dataset.getName()
                    + "@" + dataset.getDatasource().getAlias()));
        }
    }

    /**
     * Volume-based cut/fill over a grid, or over its part inside a region clipped into scratch
     * datasource cutFill; returns the value from CalculationTerrain.cutFill.
     */
    public double cutFill(String gridDataset, double volume, boolean isFill, Geometry validRegion) {
        String sourceTmpDatabase = "cutFill";
        checkNotNull(gridDataset, "gridDataset");
        // A volume below 1e-20, including 0 and negatives, throws.
        if (volume < 1e-20) {
            throw new IllegalArgumentException("参数 volume 必须大于0。");
        }
        this.refreshLock.requestArrive();
        this.lock.lock();
        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();
            DatasetGrid sourceDataset = manager.getDatasetGrid(gridDataset);

            // 将区域进行预处理。
            com.torrerio.data.Geometry ugoGeometry = convertToUGOGeometry(validRegion, sourceDataset.getPrjCoordSys());
            // With a region the grid is clipped (in region, exact) into the scratch datasource,
            // which is closed in an inner finally.
            if (ugoGeometry != null) {
                // 通过新建的临时数据源得到新的可用的数据集名称
                Datasource tmpDatasource = createTempDatasource(sourceTmpDatabase);
                try {
                    String tempDatasetSign = manager.getAvailableDatasetSign(tmpDatasource);
                    String name = tempDatasetSign.split("@")[0];
                    Dataset clipDatasetRaster = RasterClip.clipDatasetRaster(sourceDataset,
                            (GeoRegion) ugoGeometry, true, true, tmpDatasource, name);

                    if (clipDatasetRaster == null) {
                        throw new IllegalArgumentException("对栅格数据集进行裁剪返回空。");
                    }

                    return CalculationTerrain.cutFill((DatasetGrid) clipDatasetRaster, volume, isFill);
                } finally {
                    tmpDatasource.getWorkspace().getDatasources().get(sourceTmpDatabase).close();
                }
            } else {
                return CalculationTerrain.cutFill(sourceDataset, volume, isFill);
            }
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Flood region at a height within an optional region, converted back to WGS84.
     */
    public GeometrySpatialAnalystResult flood(String gridDataset, double floodHeight, Geometry validRegion) {
        checkNotNull(gridDataset, "gridDataset");

        this.refreshLock.requestArrive();

        this.lock.lock();

        try {
            // 通过数据集名称获取数据集
            DatasetGrid dataset = this.getWorkspaceManager().getDatasetGrid(gridDataset);

            com.torrerio.data.Geometry ugoGeometry = convertToUGOGeometry(validRegion, dataset.getPrjCoordSys());
            // A null validRegion is passed on as null.
            GeoRegion floodArea = CalculationTerrain.flood(dataset, floodHeight, (GeoRegion) ugoGeometry);
            // 结果面转换为 WGS84 经纬度坐标系
            convertToWgs84(floodArea, dataset.getPrjCoordSys());

            // Geometry is returned and the engine region disposed.
            return this.toGeometryResult(floodArea, true);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * The engine geometry of a service geometry, in the given projected system; null for none.
     */
    private com.torrerio.data.Geometry convertToUGOGeometry(Geometry geometry, PrjCoordSys prjCoordSys) {
        if (geometry == null) {
            return null;
        }
        com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);
        convertToProjected(ugoGeometry, prjCoordSys);
        return ugoGeometry;
    }

    /**
     * The point check is a plain null check.
     */
    private void checkPoint(Point2D point, String name) {
        checkNotNull(point, name);
    }

    /**
     * True only for non-null REGION geometries.
     */
    private boolean isRegionGeometry(Geometry geometry) {
        return geometry != null && GeometryType.REGION.equals(geometry.type);
    }

    /**
     * Converts geographic coordinates to the projected system in place; null is ignored.
     */
    private void convertToProjected(com.torrerio.data.Geometry geometry, PrjCoordSys prjCoordSys) {
        if (geometry == null) {
            return;
        }
        UGCProviderTool.convertGCSToPCS(geometry, prjCoordSys);
    }

    /**
     * Converts in place from the dataset's projected system to WGS84 longitude/latitude; a dataset
     * already in longitude/latitude is rejected.
     */
    private void convertToWgs84(com.torrerio.data.Geometry geometry, PrjCoordSys prjCoordSys) {
        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
            throw new IllegalArgumentException("暂不支持地理坐标的数据集");
        }

        PrjCoordSys pcs = new PrjCoordSys();
        pcs.setType(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
        GeoCoordSys geoCoordSys = new GeoCoordSys();
        geoCoordSys.setType(GeoCoordSysType.GCS_WGS_1984);
        pcs.setGeoCoordSys(geoCoordSys);

        CoordSysTranslator.convert(geometry, prjCoordSys, pcs, new CoordSysTransParameter(),
                CoordSysTransMethod.MTH_COORDINATE_FRAME);
    }

    /**
     * Valley lines: streams extracted from the grid into the target datasource or the grid's own
     * datasource.
     */
    public DatasetSpatialAnalystResult extractValleyLine(String gridDataset, Geometry extractRegion,
            String targetDatasource, String resultGridName, boolean deleteExistResultDataset) {
        String sourceTmpDatabase = "extractValleyLine";
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(resultGridName, "resultGridName");
        checkNotNull(deleteExistResultDataset, "deleteExistResultDataset");

        this.refreshLock.requestArrive();

        this.lock.lock();
        Datasource tmpDatasource = null;
        try {
            tmpDatasource = createTempDatasource(sourceTmpDatabase);
            com.torrerio.data.Geometry ugoGeometry = null;
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid sourceGrid = manager.getDatasetGrid(gridDataset);

            // The result name comes from the resolved sign; an existing dataset is deleted or
            // refused first.
            String resultSign = resolveResultSign(sourceGrid, resultGridName, deleteExistResultDataset);
            String resultName = resultSign.split("@")[0];

            Datasource resultDatasource = null;
            if (UGCProviderTool.isEmptyString(targetDatasource)) {
                // An empty target uses the datasource part of the grid sign.
                resultDatasource = manager.getDatasource(gridDataset.split("@")[1]);
            } else {
                resultDatasource = manager.getDatasource(targetDatasource);
            }

            if (extractRegion != null) {
                ugoGeometry = CommontypesConversion.getUGOGeometry(extractRegion);
                convertToProjected(ugoGeometry, sourceGrid.getPrjCoordSys());
            }

            DatasetSpatialAnalystResult result = this.extractStreams(sourceGrid, ugoGeometry, resultDatasource,
                    resultName, manager, tmpDatasource);

            return result;
        } finally {
            try {
                if (tmpDatasource != null) {
                    tmpDatasource.getWorkspace().getDatasources().get(sourceTmpDatabase).close();
                }
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }

        }
    }

    /**
     * Runs a raster algebra expression into a BIT16 grid in the target datasource, optionally
     * clipped by a region.
     */
    public DatasetSpatialAnalystResult executeMathAnalystExpression(String expression, Geometry extractRegion, boolean isZip, boolean ignoreNoValue, String targetDatasource, String resultGridName, boolean deleteExistResultDataset) {
        checkNotNull(expression, "expression");
        checkNotNull(resultGridName, "resultGridName");
        checkNotNull(targetDatasource, "targetDatasource");
        this.refreshLock.requestArrive();
        this.lock.lock();
        try {
            Datasource targetDS = this.getWorkspaceManager().getDatasource(targetDatasource);
            // An existing result is deleted or refused first.
            checkResultDataset(resultGridName, targetDS, deleteExistResultDataset);
            if (extractRegion != null && !GeometryType.REGION.equals(extractRegion.type)) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.executeMathAnalystExpression.extractRegionTypeError"));
            }
            GeoRegion clip = (GeoRegion) CommontypesConversion.getUGOGeometry(extractRegion);
            DatasetGrid gridDataset = MathAnalyst.execute(expression, clip, PixelFormat.BIT16, isZip, ignoreNoValue, targetDS, resultGridName);
            buildGridPyramid(gridDataset);
            applyColorTable(gridDataset);
            DatasetSpatialAnalystResultBuilder resultBuilder = new DatasetSpatialAnalystResultBuilder(workspaceManager);
            return resultBuilder.build(gridDataset);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }


    private String toDatasetSign(String datasetName, Datasource datasource) {
        return datasetName + "@" + datasource.getAlias();
    }

    /**
     * 提取山脊线的入口函数
     *
     * @param gridDataset              源高程栅格数据集名称
     * @param extractRegion            过滤区域
     * @param targetDatasource         目标数据源别名
     * @param resultGridName           结果数据集名称
     * @param deleteExistResultDataset 结果数据集重名时是否删除已存在的结果数据集
     * @return 山脊线提取结果
     */
    public DatasetSpatialAnalystResult extractRidgeLine(String gridDataset, Geometry extractRegion, String targetDatasource, String resultGridName, boolean deleteExistResultDataset) {
        //检查输入参数的有效性
        String methodName = "extractRidgeLine";
        // Ridge lines: the grid is copied into scratch datasource extractRidgeLine, negated with
        // an expression, then run through extractStreams.
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(resultGridName, "resultGridName");
        checkNotNull(deleteExistResultDataset, "deleteExistResultDataset");
        refreshLock.requestArrive();
        this.lock.lock();
        Datasource tempDatasource = null;
        try {
            //新建临时数据源，用以存放处理过程中间结果。
            tempDatasource = createTempDatasource(methodName);
            SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
            //初始化参数
            Dataset srcDataset = manager.getDataset(gridDataset);
            Datasource dstDatasource;
            if (UGCProviderTool.isEmptyString(targetDatasource)) {
                dstDatasource = srcDataset.getDatasource();
            } else {
                dstDatasource = manager.getDatasource(targetDatasource);
            }
            String dstDatasetName1 = resolveResultSign(srcDataset, resultGridName, deleteExistResultDataset).split("@")[0];
            // The copy lets the expression reference the scratch alias, such as
            // [extractRidgeLine.T1]* (-1).
            Dataset srcDataset1 = tempDatasource.copyDataset(srcDataset, getAvailableDatasetName2(tempDatasource), srcDataset.getEncodeType());
            //计算高程的负值
            DatasetGrid negativeGrid = MathAnalyst.execute("[" + tempDatasource.getAlias() + "." + srcDataset1.getName() + "]* (-1)", null, PixelFormat.BIT16, true, true, tempDatasource, getAvailableDatasetName2(tempDatasource));
            //如果过滤区域不为空，裁剪筛选区域内的脊线。
            com.torrerio.data.Geometry clip = null;
            if (extractRegion != null) {
                clip = CommontypesConversion.getUGOGeometry(extractRegion);
                convertToProjected(clip, negativeGrid.getPrjCoordSys());
            }
            return extractStreams(negativeGrid, clip, dstDatasource, dstDatasetName1, manager, tempDatasource);


        } finally {
            try {
                if (tempDatasource != null) {
                    tempDatasource.getWorkspace().getDatasources().get(methodName).close();
                }
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Stream extraction chain in the scratch datasource: fill sinks, flow direction, flow
     * accumulation, threshold accumulation at 1500 to 1 or 0, then convert to Strahler-ordered
     * lines in the destination datasource. Intermediate grids are deleted along the way.
     */
    private DatasetSpatialAnalystResult extractStreams(DatasetGrid grid, com.torrerio.data.Geometry clipRegion, Datasource srcDatasource, String dstDatasetName, SpatialAnalystWorkspaceManager workspaceManager, Datasource tempDatasource) {

        double minThreshold = 1500;
        String fillSinkName = getAvailableDatasetName2(tempDatasource);
        DatasetGrid dstDataset;
        if (clipRegion != null) {
            // With a clip region, the grid's bounds rectangle minus the region is written as a
            // filter dataset passed to fillSink.
            GeoRegion backgroundRegion = new GeoRectangle(grid.getBounds(), 0).convertToRegion();
            //执行擦除操作。
            com.torrerio.data.Geometry region = Geometrist.erase(backgroundRegion, clipRegion);

            DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
            datasetVectorInfo.setType(DatasetType.REGION);
            String name = getAvailableDatasetName2(tempDatasource);
            datasetVectorInfo.setName(tempDatasource.getDatasets().getAvailableDatasetName(name));
            DatasetVector filterDs = tempDatasource.getDatasets().create(datasetVectorInfo);
            Recordset recordset = filterDs.getRecordset(false, CursorType.DYNAMIC);
            recordset.edit();
            recordset.addNew(region);
            recordset.update();
            region.dispose();
            recordset.close();
            recordset.dispose();
            dstDataset = HydrologyAnalyst.fillSink(grid, tempDatasource, fillSinkName, filterDs);
        } else {
            dstDataset = HydrologyAnalyst.fillSink(grid, tempDatasource, fillSinkName);
        }
        if (dstDataset == null) {
            throw new IllegalArgumentException("填充伪洼地返回null");
        }
        String flowDirectionName = getAvailableDatasetName2(tempDatasource);
        DatasetGrid flowDirection = HydrologyAnalyst.flowDirection(dstDataset, true, tempDatasource, flowDirectionName);
        //删除高程填洼结果
        tempDatasource.getDatasets().delete(fillSinkName);
        if (flowDirection == null) {
            throw new IllegalArgumentException("计算流向返回null");
        }
        tempDatasource.getDatasets().delete(fillSinkName);
        //计算汇水量
        String flowAccumulationName = getAvailableDatasetName2(tempDatasource);
        DatasetGrid flowAccumulation = HydrologyAnalyst.flowAccumulation(flowDirection, null, tempDatasource, flowAccumulationName);
        if (flowAccumulation == null) {
            throw new IllegalArgumentException("计算汇水量返回null");
        }
        //计算河流网络
        String extractStreamName = getAvailableDatasetName2(tempDatasource);
        // The expression reads like Con([alias.acc]>=1500.0,1,0).
        DatasetGrid extractStream = MathAnalyst.execute("Con(" + "[" + tempDatasource.getAlias() + "." + flowAccumulation.getName() + "]>=" + Double.valueOf(minThreshold).toString() + ",1,0)", null, PixelFormat.BIT16, true, true, tempDatasource, extractStreamName);
        //删除汇水量结果数据集
        tempDatasource.getDatasets().delete(flowAccumulationName);
        if (extractStream == null) {
            throw new IllegalArgumentException("提取栅格水系返回null");
        }
        DatasetVector extractStreamVector = HydrologyAnalyst.streamToLine(extractStream, flowDirection, srcDatasource, dstDatasetName, StreamOrderType.STRAHLER);
        DatasetSpatialAnalystResultBuilder resultBuilder = new DatasetSpatialAnalystResultBuilder(this.workspaceManager);
        tempDatasource.getDatasets().delete(flowDirectionName);
        tempDatasource.getDatasets().delete(extractStreamName);
        return resultBuilder.build(extractStreamVector);

    }



    /**
     * Creates an in-memory UDB datasource with the given alias. It uses the provider's workspace
     * when one is set, otherwise a new Workspace that is kept for later calls and disposed with
     * the provider.
     */
    private Datasource createTempDatasource(String datasourceAlias) {
        Workspace workspace;
        Workspace tempWorkspace = null;
        if (this.workspace != null) {
            workspace = this.workspace;
        } else {
            tempWorkspace = new Workspace();
            this.workspace = tempWorkspace;
            workspace = tempWorkspace;
        }
        DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
        datasourceConnectionInfo.setServer(":memory:");
        datasourceConnectionInfo.setEngineType(EngineType.UDB);
        datasourceConnectionInfo.setAlias(datasourceAlias);
        return workspace.getDatasources().create(datasourceConnectionInfo);
    }

    /**
     * Name part of an available sign.
     */
    private String getAvailableDatasetName2(Datasource datasource) {
        return getWorkspaceManager().getAvailableDatasetSign(datasource).split("@")[0];
    }

    /**
     * Success when the geometry is non-null; converts only when the flag is set and always
     * disposes the engine geometry.
     */
    private GeometrySpatialAnalystResult toGeometryResult(com.torrerio.data.Geometry geometry, boolean geometryInfoFlag) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.succeed = geometry != null;
        if (!result.succeed) {
            return result;
        }
        if (geometryInfoFlag) {
            result.resultGeometry = CommontypesConversion.getGeometry(geometry);
        }
        geometry.dispose();
        return result;
    }

    /**
     * 根据路由和指定的里程，求取该里程所在的点。
     * 求出的点位于求得的里程位置上，该点的偏移量值等于指定的偏移量。
     *
     * @param sourceRoute   源路由，指定的起始路由。
     * @param measure       指定用于定位的具体里程值。
     * @param offset        指定的点的偏移量值。
     * @param isIgnoreGap 是否忽略 M 值空隙。
     * @return 返回指定路由根据指定的里程值和偏移量查找到的点对象。
     */
    public GeometrySpatialAnalystResult locatePoint(Route sourceRoute, double measure, double offset, boolean isIgnoreGap) {
        return locatePointOnRoute(toGeoLineM(sourceRoute), measure, offset, isIgnoreGap);
    }

    /**
     * 根据路由根据 ID 和指定的里程，求取该里程所在的点。
     * 求出的点位于求得的里程位置上，该点的偏移量值等于指定的偏移量。
     *
     * @param datasetName         路由数据集的名称。
     * @param routeIDField        路由ID 的字段名称。
     * @param routeID             路由 ID 的取值。
     * @param measure             指定用于定位的具体里程值。
     * @param offset             指定的点的偏移量值。
     * @param isIgnoreGap       是否忽略 M 值空隙。
     * @return 返回指定路由根据指定的里程值和偏移量查找到的点对象。
     */
    public GeometrySpatialAnalystResult locatePoint(String datasetName, String routeIDField, String routeID, double measure, double offset, boolean isIgnoreGap) {
        return locatePointOnRoute(queryRouteGeoLineM(datasetName, routeIDField, routeID), measure, offset, isIgnoreGap);
    }

    /**
     * Point at a measure with an offset; null means failure, and the route is disposed only on the
     * success path.
     */
    private GeometrySpatialAnalystResult locatePointOnRoute(GeoLineM route, double measure, double offset, boolean isIgnoreGap) {
        com.torrerio.data.Point2D location = route.getPointAtM(measure, offset, isIgnoreGap);
        // 生成的点不能为 null。

        if (location == null) {
            GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
            result.succeed = false;
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.locatePoint.fail");
            return result;
        }
        route.dispose();
        com.torrerio.data.Geometry geometry = new GeoPoint(location.getX(), location.getY());
        return toGeometryResult(geometry, true);
    }


    /**
     * 根据两个里程值和指定的路由对象，求取两点之间的一段线。
     *
     * @param sourceRoute    源路由，指定的起始路由。
     * @param startMeasure   起始里程。
     * @param endMeasure     结束里程。
     * @return 返回源路由上根据指定的两个里程值求取的线对象。
     */
    public GeometrySpatialAnalystResult locateLine(Route sourceRoute, double startMeasure, double endMeasure) {
        return locateSubLine(toGeoLineM(sourceRoute), startMeasure, endMeasure);
    }

    /**
     * 根据两个里程值和指定的路由求出的两点之间的一段线。
     *
     * @param datasetName        路由数据集的名称。
     * @param routeIDField        路由 ID 的字段名称。
     * @param routeID             路由 ID 的取值。
     * @param startMeasure       起始里程。
     * @param endMeasure         结束里程。
     * @return 返回查找到的根据指定的两个里程值求出的线对象。
     */
    public GeometrySpatialAnalystResult locateLine(String datasetName, String routeIDField, String routeID, double startMeasure, double endMeasure) {
        return locateSubLine(queryRouteGeoLineM(datasetName, routeIDField, routeID), startMeasure, endMeasure);
    }

    /**
     * Sub-line between two measures; null, no parts or an empty first part means failure.
     */
    private GeometrySpatialAnalystResult locateSubLine(GeoLineM route, double startMeasure, double endMeasure) {
        GeoLine line = route.getSubCurveAtM(startMeasure, endMeasure);
        if (line == null || line.getPartCount() < 1 || line.getPart(0).getCount() == 0) {
            GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
            result.succeed = false;
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.locateLine.fail");
            return result;
        }
        route.dispose();
        return toGeometryResult(line, true);
    }

    /**
     * 求取路由上最接近所指定点的里程值。如果求出的点与路由的距离大于指定的搜索半径，则结果返回值为 -9999。
     *
     * @param sourceRoute    源路由，指定的起始路由。
     * @param point           指定的用于查找最近点的点对象。
     * @param tolerance       搜索半径。
     * @param isIgnoreGap   是否忽略 M 值空隙。
     * @return 返回查找到的里程值。如果用指定的点查找不到，则结果返回值为 -9999。
     */
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route sourceRoute, Point2D point, double tolerance, boolean isIgnoreGap) {
        checkNotNull(point,"point");
        GeoLineM line = toGeoLineM(sourceRoute);
        com.torrerio.data.Point2D ugoPoint = new com.torrerio.data.Point2D(point.x, point.y);
        RouteCalculateMeasureResult result = new RouteCalculateMeasureResult();
        result.measure = line.getMAtPoint(ugoPoint, tolerance, isIgnoreGap);
        double delta = 0.000001;
        // -9999 marks not found, compared within 1e-6.
        if (Math.abs(result.measure + 9999) < delta) {
            result.succeed = false;
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.calculateMeasureAtPoint.fail");
        } else {
            result.succeed = true;
        }
        line.dispose();
        return result;
    }

    /**
     * The route is converted and must be a GeoLineM.
     */
    private GeoLineM toGeoLineM(Route sourceRoute) {
        checkNotNull(sourceRoute, "sourceRoute");
        com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(sourceRoute);
        if (!(ugoGeometry instanceof GeoLineM)) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.routeLocateLine.sourceRoute.invalid"));
        }
        return (GeoLineM) ugoGeometry;
    }

    /**
     * Looks a route up by its ID field, which must exist; the first match is used.
     */
    private GeoLineM queryRouteGeoLineM(String routingDatasetName, String sortField, String routeID) {
        DatasetVector routeDataset = getRouteDataset(routingDatasetName);
        com.torrerio.data.QueryParameter queryParameter = new com.torrerio.data.QueryParameter();
        queryParameter.setCursorType(CursorType.STATIC);
        if (sortField == null || routeID == null || routeDataset.getFieldInfos().indexOf(sortField) < 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.getUGORouteThrowException.illegal"));
        }
        // RouteID with 12 gives RouteID=12; with A-1 it gives RouteID='A-1'.
        queryParameter.setAttributeFilter(String.format("%s=%s",sortField,toFilterValue(routeID)));
        Recordset query = routeDataset.query(queryParameter);
        if (query == null || query.getRecordCount() == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.getUGORouteThrowException.illegal"));
        }
        query.moveFirst();
        return (GeoLineM) query.getGeometry();
    }

    /**
     * Numbers become plain decimals, so 0042 gives 42 and 1e3 gives 1000; any other text is quoted
     * with each ' doubled.
     */
    private String toFilterValue(String value) {
        try {
            return new java.math.BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    /**
     * Resolves the route dataset sign and rejects an empty name or a missing dataset.
     */
    private DatasetVector getRouteDataset(String routeDatasetName) {
        SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();
        if (null == routeDatasetName || 0 == routeDatasetName.length()) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "routeDataset"));
        }
        Dataset dataset = manager.getDataset(routeDatasetName);

        if (null == dataset) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeDataset.null"));
        }
        return (DatasetVector) dataset;
    }


    @Override
    public void pauseForRefreshWorkspace() {
        // Pauses new analysis requests while the workspace is refreshed.
        this.refreshLock.blockRequest();

    }

    @Override
    public void refreshWorkspaceFinished() {
        // Lets paused requests continue after the refresh.
        this.refreshLock.continueRequest();
    }

    /**
     * 刷新工作空间。
     */
    @Override
    public void refreshWorkspace() {
        // 重新获取 WorkspaceManager。
        this.setProviderContext(providerContext);
    }

    /**
     * The records of the dataset "name@datasource" that the query parameter selects.
     */
    private Recordset queryRecordset(String datasetSign, QueryParameter queryParameter) {
        String[] names = splitDatasetSign(datasetSign);
        return queryRecordset(names[1], names[0], queryParameter);
    }

    /**
     * Uses a plain static recordset when the filter needs no query; the caller closes it.
     */
    private Recordset queryRecordset(String datasourceName, String datasetName, QueryParameter queryParameter) {

        DatasetVector dv = findDatasetVector(datasourceName, datasetName);
        Recordset recordset;
        if (UGCProviderTool.needToQuery(queryParameter)) {
            com.torrerio.data.QueryParameter parameter = QueryHelper.getQueryParameter(queryParameter, dv);
            recordset = dv.query(parameter);
        } else {
            recordset = dv.getRecordset(false, CursorType.STATIC);
        }
        return recordset;
    }

    /**
     * Minimum distances from filtered input records to reference records, written to a dataset or
     * returned as results; both recordsets are closed in the finally.
     */
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput inputParam) {
        refreshLock.requestArrive();
        this.lock.lock();
        ComputeDistanceResult result = null;
        Recordset questRecordset = null, referenceRecordset = null;
        try {

            if (inputParam == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.parameter.null"));
            }
            result = new ComputeDistanceResult();
            questRecordset = queryRecordset(inputParam.inputDatasourceName,
                    inputParam.inputDatasetName, inputParam.inputFilterQueryParameter);
            referenceRecordset = queryRecordset(inputParam.referenceDatasourceName,
                    inputParam.referenceDatasetName, inputParam.referenceFilterQueryParameter);
            if (inputParam.isCreateResultDataset) {
                Datasource resultDatasource = getWorkspaceManager().getDatasource(inputParam.resultDatasourceName);
                // The result name is passed through getAvailableDatasetName.
                String resultName = resultDatasource.getDatasets().getAvailableDatasetName(inputParam.resultDatasetName);

                boolean flag = ProximityAnalyst.computeMinDistance(questRecordset, referenceRecordset, inputParam.minDistance, inputParam.maxDistance, resultDatasource, resultName);
                if (flag) {
                    result.datasourceName = inputParam.resultDatasourceName;
                    result.datasetName = resultName;
                }
            } else {
                result.distanceResults = UGCProviderTool.convertDistanceResults(ProximityAnalyst.computeMinDistance(questRecordset, referenceRecordset, inputParam.minDistance, inputParam.maxDistance));
            }
        } finally {
            try {
                closeRecordset(questRecordset);
                closeRecordset(referenceRecordset);
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
        return result;
    }

    /**
     * Same as the dataset variant, with service geometries as input.
     */
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput inputParam) {
        refreshLock.requestArrive();
        this.lock.lock();
        ComputeDistanceResult result = null;
        Recordset referenceRecordset = null;
        try {

            if (inputParam == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.parameter.null"));
            }
            result = new ComputeDistanceResult();
            com.torrerio.data.Geometry[] inputGeometries = UGCProviderTool.convertGeometries(inputParam.inputGeometries);
            referenceRecordset = queryRecordset(inputParam.referenceDatasourceName,
                    inputParam.referenceDatasetName, inputParam.referenceFilterQueryParameter);

            if (inputParam.isCreateResultDataset) {
                Datasource resultDatasource = getWorkspaceManager().getDatasource(inputParam.resultDatasourceName);
                String resultName = resultDatasource.getDatasets().getAvailableDatasetName(inputParam.resultDatasetName);

                boolean flag = ProximityAnalyst.computeMinDistance(inputGeometries, referenceRecordset, inputParam.minDistance, inputParam.maxDistance, resultDatasource, resultName);
                if (flag) {
                    result.datasourceName = inputParam.resultDatasourceName;
                    result.datasetName = resultName;
                }
            } else {
                result.distanceResults = UGCProviderTool.convertDistanceResults(ProximityAnalyst.computeMinDistance(inputGeometries, referenceRecordset, inputParam.minDistance, inputParam.maxDistance));
            }
        } finally {
            try {
                closeRecordset(referenceRecordset);
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
        return result;
    }

    /**
     * Kernel density into a grid in the target datasource, or the source's datasource as fallback;
     * bounds, resolution and radius are set only when given or above 0.
     */
    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput inputParam,
                                                     String sourceDatasetTag, String fieldName,
                                                     String targetDatasource, String resultGridName,
                                                     boolean deleteExistResultDataset) {


        checkNotNull(inputParam, "inputParam");
        checkNotNull(sourceDatasetTag, "sourceDatasetTag");
        checkNotNull(resultGridName, "resultGridName");


        this.refreshLock.requestArrive();

        this.lock.lock();
        try {

            DatasetVector sourceVector = this.getWorkspaceManager().getDatasetVector(sourceDatasetTag);
            Datasource datasource = this.getDatasourceOrDefault(targetDatasource, sourceVector);
            this.checkResultDataset(resultGridName, datasource, deleteExistResultDataset);

            DensityAnalystParameter computeParameter = new DensityAnalystParameter();
            if (inputParam.bounds != null) {
                computeParameter.setBounds(CommontypesConversion.getUGORectangle2D(inputParam.bounds));
            }

            if (inputParam.resultGridDatasetResolution > 0) {
                computeParameter.setResolution(inputParam.resultGridDatasetResolution);
            }

            if (inputParam.searchRadius > 0) {
                computeParameter.setSearchRadius(inputParam.searchRadius);
            }

            DatasetGrid resultDatasetGrid = DensityAnalyst.kernelDensity(computeParameter, sourceVector, fieldName, datasource, resultGridName);
            buildGridPyramid(resultDatasetGrid);
            applyColorTable(resultDatasetGrid);
            DatasetSpatialAnalystResultBuilder resultBuilder = new DatasetSpatialAnalystResultBuilder(workspaceManager);
            return resultBuilder.build(resultDatasetGrid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Deletes or refuses an existing dataset of that name in the datasource.
     */
    private void checkResultDataset(String resultName, Datasource datasource, boolean overwrite) {
        SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();
        checkNotNull(manager, "SpatialAnalystWorkspaceManager");
        String sign = this.toDatasetSign(resultName, datasource);
        if (manager.isDatasetExist(sign)) {
            if (!overwrite) {
                throw new IllegalArgumentException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.dataset.alreadyExist", sign));
            } else if (!manager.deleteDataset(sign)) {
                throw new IllegalStateException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkResultDataset.deleteExistDataset.failed", sign));
            }
        }
    }

    /**
     * Converts a clip region, rejecting non-regions, then projects it in place.
     */
    private com.torrerio.data.Geometry toUGORegion(Geometry clipRegion, PrjCoordSys coordSys) {
        com.torrerio.data.Geometry geometry = null;
        if (clipRegion != null) {
            geometry = CommontypesConversion.getUGOGeometry(clipRegion);
            if (!(geometry instanceof GeoRegion)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.flood.param.validRegion.notGeoRegion"));
            }

        }
        convertToProjected(geometry, coordSys);
        return geometry;
    }

}
