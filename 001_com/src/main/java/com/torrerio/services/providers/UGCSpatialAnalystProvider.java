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

public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
		SpatialAnalystProvider, WorkspaceRefreshable {
	/**
	 * Thrown only during initialization, and caught and logged in setProviderContext.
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

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.SpatialAnalystProvider" );

	private static IMessageConveyor messageConveyor = new MessageConveyor( Locale.getDefault() );
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory( messageConveyor );
	private static LocLogger logger = loggerFactory.getLocLogger( UGCSpatialAnalystProvider.class );

	private SurfaceAnalyst surfaceAnalyst;
	private Workspace workspace;
	private Datasource datasource;

	private BufferAnalyst bufferAnalyst;
	private LinearReferencing linearReferencing;

	private SpatialAnalystWorkspaceManager workspaceManager;
	private GeoRelationAnalystTool geoRelationAnalystTool;
	private DatasetSpatialAnalystResultBuilder resultBuilder;
	private SpatialAnalystTool spatialAnalystTool;

	private IWorkspace analystWorkspace;
	private WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();
	private ProviderContext providerContext;
	// 保存数据源名称和数据集名称的列表
	private List<String> datasourceNames;
	private Map<String, List<String>> datasetNamesByDatasource = new HashMap<String, List<String>>();
	private ReentrantLock lock = new ReentrantLock();

	private static final String generateParameterInvalidKey = "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid";
	private static final String checkParameterNullKey = "UGCSpatialAnalystProvider.checkParameter.null";
	private static final int maxLineSegments = 500;
	private static final String tmpDatasetName = "tmp_dataset";
	private static final String tmpDatasetResult = "tmp_dataset_result";
	private String datasetPrefix = StringUtils.EMPTY;
	private String defaultValue = StringUtils.EMPTY;
	private static final String tmpZValueName = "tmp_zValue";
	private UGCSpatialAnalystProviderSetting providerSetting = null;
	private List<FilteredDatasourceInfo> filteredDatasources;

	/**
	 * The license must allow spatial analysis under an enterprise or professional edition, or
	 * construction fails.
	 */
	public UGCSpatialAnalystProvider() {
		checkLicense();
	}

	private void checkLicense() {
		List<LicenseType> sourceTypes = new ArrayList<LicenseType>();
		sourceTypes.add( LicenseType.ENTERPRISE );
		sourceTypes.add( LicenseType.PROFESSIONAL );
		if( !LicenseChecker.isAllowed( sourceTypes, LicenseType.SPATIAL ) ) {
			throw new InvalidLicenseException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.constructor.license.illegal" ) );
		}
	}

	public UGCSpatialAnalystProvider( ProviderContext providerContext ) {
		this.setProviderContext( providerContext );
	}

	@Override
	public void setProviderContext( ProviderContext providerContext ) {
		// Initialization failures are logged and not thrown. After a failure, fields set before
		// the failing step remain set and the later ones stay null.
		try {
			this.providerContext = providerContext;
			initialize( providerContext );
		} catch( InitException e ) {
			logger.warn( e.getMessage(), e );
		} catch( InvalidDatasourceNameException e ) {
			logger.warn( resourceManager.getMessage( "UGCSpatialAnalystProvider.setProviderContext.datasource.notExist",
					e.getMessage() ) );
		}
	}

	/**
	 * The analysts are created before the context is checked, so they exist even when
	 * initialization fails. An empty workspace path falls back to opening only the configured
	 * datasources. If both the path and the datasource list are empty, initialization fails.
	 * Dataset filtering is recorded only in that datasource-only case.
	 */
	private void initialize( ProviderContext providerContext ) throws InitException, InvalidDatasourceNameException {
		surfaceAnalyst = createSurfaceAnalyst();
		bufferAnalyst = createBufferAnalyst();
		linearReferencing = createLinearReferencing();

		if( providerContext == null ) {
			throw new InitException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.setContext.context.null" ) );
		}
		try {
			providerSetting = (UGCSpatialAnalystProviderSetting) providerContext
					.getConfig( UGCSpatialAnalystProviderSetting.class );
		} catch( Exception e ) {
			throw new InitException( e.getMessage(), e );
		}
		if( providerSetting == null ) {
			throw new InitException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.setContext.config.null" ) );
		}
		String workspacePath = providerSetting.workspacePath;
		if( workspacePath == null || workspacePath.trim().length() == 0 ) {
			List<FilteredDatasourceInfo> datasourceInfos = providerSetting.datasourceInfos;
			if( datasourceInfos == null || datasourceInfos.size() == 0 ) {
				throw new InitException(
						resourceManager.getMessage( "UGCSpatialAnalystProvider.setContext.workspacePath.illegal",
								workspacePath ) );
			}
			OnlyContainDatasourceWorkspace tmpWorkspace = new OnlyContainDatasourceWorkspace( datasourceInfos, true );
			if( !tmpWorkspace.open() ) {
				throw new InitException( resourceManager.getMessage(
						"UGCSpatialAnalystProvider.setContext.openWorkspace.failed", tmpWorkspace.getConnectionInfo() ) );
			}
			filteredDatasources = datasourceInfos;
			analystWorkspace = tmpWorkspace;
		} else {
			Workspace workspace = WorkspaceContainer.get( WorkspaceConnectionInfo.parse( workspacePath ), this );
			if( workspace == null ) {
				throw new InitException( resourceManager.getMessage(
						"UGCSpatialAnalystProvider.setContext.openWorkspace.failed", workspacePath ) );
			}
			logger.debug( resourceManager.getMessage( "OpenWorkspaceSucceed",
					FilenameUtils.normalize( new File( workspacePath ).getAbsolutePath() ) ) );
			analystWorkspace = new UGOWorkspaceWraped( workspace, this );
		}
		// The workspace manager must exist before the result builder, the dataset lists and the
		// relation tool. All of them read it.
		workspaceManager = createWorkspaceManager( analystWorkspace );

		// 添加工作空间监听
		new SpatialAnalystWorkspaceListener( this, analystWorkspace );

		resultBuilder = createResultBuilder();
		spatialAnalystTool = createSpatialAnalystTool();
		loadDatasourceDatasets();
		geoRelationAnalystTool = new GeoRelationAnalystTool( workspaceManager );
	}

	SpatialAnalystTool createSpatialAnalystTool() {
		return new SpatialAnalystTool();
	}

	DatasetSpatialAnalystResultBuilder createResultBuilder() {
		return new DatasetSpatialAnalystResultBuilder( getWorkspaceManager() );
	}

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
	 * Disposes whichever workspaces were set. Null fields are skipped.
	 */
	@Override
	public void dispose() {
		if( workspace != null ) {
			workspace.dispose();
		}

		if( analystWorkspace != null ) {
			analystWorkspace.dispose();
		}
	}

	public GeometrySpatialAnalystResult buffer( Geometry sourceGeometry,
			BufferAnalystParameter bufferAnalystParameter, GeometrySpatialAnalystResultSetting resultSetting ) {
		GeometryWithPrjCoordSys geoParam = new GeometryWithPrjCoordSys( sourceGeometry, null );
		return this.buffer( geoParam, bufferAnalystParameter, resultSetting );
	}

	public GeometrySpatialAnalystResult buffer( GeometryWithPrjCoordSys sourceGeometry,
			BufferAnalystParameter bufferAnalystParameter, GeometrySpatialAnalystResultSetting resultSetting ) {
		// The license is checked again on every buffer call.
		checkLicense();
		this.refreshLock.requestArrive();
		try {
			Geometry bufferSourceGeometry = checkBufferGeometry( sourceGeometry );
			com.torrerio.data.Geometry ugoSourceGeometry = CommontypesConversion.getUGOGeometry( bufferSourceGeometry );
			com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param = convertBufferParameter( bufferAnalystParameter );
			// The check runs on the converted engine parameters, after the segment count has been
			// clamped.
			BufferAnalystParameterChecker.newInstance( ugoSourceGeometry, param ).check();
			PrjCoordSysType tmpPrjCoordSysType = PrjCoordSysType.PCS_NON_EARTH;
			PrjCoordSys tmPrjCoordSys = CommontypesConversion
					.getUGOPrjCoordSys( sourceGeometry.prjCoordSys );
			// Without a coordinate system, the geometry is buffered in a non-earth planar system.
			if( tmPrjCoordSys == null ) {
				tmPrjCoordSys = new PrjCoordSys( tmpPrjCoordSysType );
			}
			boolean returnGeometry = false;
			// A null result setting still returns the geometry.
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
			return toGeometryResult( bufferResult, returnGeometry );
		} finally {
			this.refreshLock.requestFinished();
		}
	}

	Geometry checkBufferGeometry( Geometry geometry ) {
		return checkGeometry( geometry,
				resourceManager.getMessage( "UGCSpatialAnalystProvider.checkBufferGeometry.geometry.illegal" ) );
	}

	private com.torrerio.analyst.spatialanalyst.BufferAnalystParameter convertBufferParameter(
			BufferAnalystParameter bufferAnalystParameter ) {
		if( bufferAnalystParameter == null ) {
			throw new IllegalArgumentException(
					resourceManager.getMessage( "UGCSpatialAnalystProvider.convertBufferParameter.param.null" ) );
		}
		com.torrerio.analyst.spatialanalyst.BufferAnalystParameter analystParameter = new com.torrerio.analyst.spatialanalyst.BufferAnalystParameter();

		// Any end type other than ROUND, including null, maps to FLAT.
		analystParameter.setEndType( BufferEndType.ROUND.equals( bufferAnalystParameter.endType )
				? com.torrerio.analyst.spatialanalyst.BufferEndType.ROUND
				: com.torrerio.analyst.spatialanalyst.BufferEndType.FLAT );

		// The segment count must stay within 4 to 200: 201 is rejected, and 2 is raised to 4.
		if( bufferAnalystParameter.semicircleLineSegment > 200 ) {
			throw new IllegalArgumentException( resourceManager.getMessage(
					"UGCSpatialAnalystProvider.convertBufferParameter.param.semicircleLineSegment.greaterThan200" ) );
		}
		analystParameter.setSemicircleLineSegment(
				bufferAnalystParameter.semicircleLineSegment < 4 ? 4 : bufferAnalystParameter.semicircleLineSegment );
		// A missing distance passes on as null rather than failing here.
		Object bufferLeftDistance = bufferAnalystParameter.leftDistance == null ? null
				: bufferAnalystParameter.leftDistance.getDistance();
		analystParameter.setLeftDistance( bufferLeftDistance );

		Object bufferRightDistance = bufferAnalystParameter.rightDistance == null ? null
				: bufferAnalystParameter.rightDistance.getDistance();
		analystParameter.setRightDistance( bufferRightDistance );

		analystParameter.setRadiusUnit( CommontypesConversion.getUGOBufferRadiusUnit( bufferAnalystParameter.radiusUnit ) );
		return analystParameter;
	}

	private boolean bufferRecordset( Recordset recordset, DatasetVector resultDataset,
			com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param, BufferResultSetting bufferResultSetting ) {
		return bufferAnalyst.createBufferFromRecordset( recordset, resultDataset, param, bufferResultSetting.isUnion,
				bufferResultSetting.isAttributeRetained );
	}

	private boolean bufferDataset( DatasetVector sourceDatasetVector, DatasetVector resultDataset,
			com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param, BufferResultSetting bufferResultSetting ) {
		return bufferAnalyst.createBuffer( sourceDatasetVector, resultDataset, param, bufferResultSetting.isUnion,
				bufferResultSetting.isAttributeRetained );
	}

	public DatasetSpatialAnalystResult buffer( String sourceDataset, QueryParameter sourceDatasetFilter,
			BufferAnalystParameter bufferAnalystParameter, BufferResultSetting resultSetting ) {
		checkLicense();
		this.refreshLock.requestArrive();
		// The refresh lock is requested before the instance lock. The finally block releases them
		// in the reverse order, and the nested finally makes sure the unlock runs even if
		// requestFinished throws.
		this.lock.lock();
		try {

			String[] datasetInfo = splitDatasetSign( sourceDataset );
			// splitDatasetSign puts the datasource at index 1 and the dataset at index 0.
			DatasetVector sourceDatasetVector = getBufferSourceDataset( datasetInfo[1], datasetInfo[0] );

			// The filter is copied before use, and a null filter stays null.
			QueryParameter copySourceDatasetFilter = sourceDatasetFilter == null ? null
					: new QueryParameter( sourceDatasetFilter );

			// The reassigned setting is a prepared copy with its return mode and dataset sign
			// filled in. Everything below, including the finally block, reads this copy and not
			// the caller's object.
			resultSetting = prepareBufferSetting( resultSetting, sourceDatasetVector );

			DatasetSpatialAnalystResultBuildContext context = new DatasetSpatialAnalystResultBuildContext();
			try {
				DataReturnOption resultDatasetInfo = prepareReturnModeOption( sourceDatasetVector,
						resultSetting.dataReturnOption );
				com.torrerio.analyst.spatialanalyst.BufferAnalystParameter param = convertBufferParameter( bufferAnalystParameter );
				BufferAnalystParameterChecker.newInstance( sourceDatasetVector, param ).check();
				DatasetVector tmpResultDataset = getResultDataset( resultDatasetInfo, context );

				boolean success = false;
				// With a filter that needs querying, only the matching records are buffered.
				// Otherwise the whole dataset is buffered.
				if( UGCProviderTool.needToQuery( copySourceDatasetFilter ) ) {
					com.torrerio.data.QueryParameter queryParam = QueryHelper
							.getQueryParameter( copySourceDatasetFilter, sourceDatasetVector );
					Recordset sourceRecordset = null;
					try {
						sourceRecordset = queryRecordset( sourceDatasetVector, queryParam, param );
						success = bufferRecordset( sourceRecordset, tmpResultDataset, param, resultSetting );
					} finally {
						closeRecordset( sourceRecordset );
					}
				} else {
					success = bufferDataset( sourceDatasetVector, tmpResultDataset, param, resultSetting );
				}
				context.succeed = success;
				context.option = resultSetting.dataReturnOption;
				return getResultBuilder().build( context );
			} finally {
				// Runs whether the build succeeds or throws. It releases the dataset sign that
				// prepareBufferSetting may have added to the workspace manager's exist list, so a
				// failed call does not keep that name reserved.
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
	 * Builds into local collections and assigns the fields only at the end. A failure midway
	 * leaves the previous lists in place.
	 */
	void loadDatasourceDatasets() {
		SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
		List<String> tmpDatasourceNames = workspaceManager.getDatasourceNames();
		Map<String, List<String>> tmpDatasetNamesByDatasource = new HashMap<String, List<String>>();
		for( String datasourceName : tmpDatasourceNames ) {
			Datasource datasource = workspaceManager.getDatasource( datasourceName );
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
		datasourceNames = tmpDatasourceNames;
		datasetNamesByDatasource = tmpDatasetNamesByDatasource;
	}

	/**
	 * A null option or a null mode counts as returning a dataset. Otherwise any mode whose name
	 * contains "DATASET" counts.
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
		if( isDatasetReturned( dataReturnOption ) ) {
			String[] nameSeq = splitDatasetSign( dataReturnOption.dataset );
			Dataset existResultDataset = null;
			try {
				existResultDataset = workspaceManager.getDataset( nameSeq[1], nameSeq[0] );
			} catch( InvalidDatasetNameException e ) {
				// 数据集不存在
				targetDataset = createResultDataset( nameSeq[1], nameSeq[0] );
			}
			if( existResultDataset != null ) {
				if( dataReturnOption.deleteExistResultDataset == false ) {
					throw new IllegalArgumentException(
							resourceManager.getMessage( "UGCSpatialAnalystProvider.getBufferResultDataset.resultDataset.exist", dataReturnOption.dataset ) );
				} else {
					context.existResultDataset = existResultDataset;
					targetDataset = createResultDataset( nameSeq[1], nameSeq[0] );
				}
			}
		} else {
			// The temporary sign has the form "name@source", so index 1 is the datasource.
			String tmpSign = workspaceManager.getTmpDatasetSign();
			targetDataset = createResultDataset( tmpSign.split( "@" )[1], tmpSign.split( "@" )[0] );
		}
		context.resultDataset = targetDataset;
		return targetDataset;
	}

	/**
	 * Matches on the connection alias exactly, with case significant. Entries without an alias are
	 * skipped. Null or empty input gives null.
	 */
	private FilteredDatasourceInfo findDatasourceInfo( String datasourceName ) {
		if( StringUtils.isEmpty( datasourceName ) ) {
			return null;
		}
		if( filteredDatasources == null || filteredDatasources.size() == 0 ) {
			return null;
		}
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
	 * A dataset is excluded only when its datasource has a non-empty include list that does not
	 * name it. Without filter info, or with an empty list, every dataset is kept.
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
		resultSetting = resultSetting == null ? new BufferResultSetting() : new BufferResultSetting( resultSetting );
		DataReturnOption dataReturnOption = resultSetting.dataReturnOption;
		if( isDataReturnModeUnset( dataReturnOption ) ) {
			dataReturnOption.dataReturnMode = DataReturnMode.DATASET_ONLY;
		}
		if( isDatasetReturned( dataReturnOption ) ) {
			String dataReturnRerion = resultSetting.dataReturnOption.dataset;
			if( UGCProviderTool.isEmptyString( dataReturnRerion ) ) {
				dataReturnRerion = workspaceManager.getAvailableDatasetSign( sourceDatasetVector );
			} else {
				dataReturnRerion = dataReturnRerion.trim();
				if( dataReturnRerion.indexOf( '@' ) == -1 || dataReturnRerion.endsWith( "@" ) ) {
					dataReturnRerion += ( '@' + sourceDatasetVector.getDatasource().getAlias() );
					workspaceManager.addDatasetToExistList( dataReturnRerion );
				} else if( dataReturnRerion.startsWith( "@" ) ) {
					Datasource datasource = workspaceManager.getDatasource( dataReturnRerion.substring( 1 ) );
					dataReturnRerion = workspaceManager.getAvailableDatasetSign( datasource );
				} else {
					workspaceManager.addDatasetToExistList( dataReturnRerion );
				}
			}
			dataReturnOption.dataset = dataReturnRerion;
		} else {
			dataReturnOption.dataset = null;
		}
		return resultSetting;
	}

	private boolean isDataReturnModeUnset( DataReturnOption dataReturnOption ) {
		return dataReturnOption.dataReturnMode == null;
	}

	/**
	 * Splits "name@source" into {name, source} and trims both parts, so " a @ b " gives {"a",
	 * "b"}. Index 1 is the datasource. String.split drops trailing empty parts, so "a@" has one
	 * part and "a@b@c" has three; both are rejected, as are null and empty input.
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
		Recordset recordset = sourceDatasetVector.query( queryParam );
		return recordset;
	}

	/**
	 * Dispose runs even if close throws. A null recordset is ignored.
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
	 * Field names compare without regard to case. The loop stops at the first match.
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
	 * Any non-vector dataset is rejected with the datasource and dataset names in the message.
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
	 * An unknown datasource name falls back to the temporary datasource, or, if there is none, to
	 * the source dataset's own datasource.
	 */
	private Datasource getDatasourceOrDefault( String datasourceName, Dataset sourceDataset ) {
		Datasource resultDatasource = null;
		try {
			resultDatasource = getWorkspaceManager().getDatasource( datasourceName );
		} catch( InvalidDatasourceNameException e ) {
			if( getWorkspaceManager().getTmpDatasource() != null ) {
				resultDatasource = getWorkspaceManager().getTmpDatasource();
			} else {
				resultDatasource = sourceDataset.getDatasource();
			}
		}
		return resultDatasource;
	}

	private DatasetVector createResultDataset( String datasourceName, String datasetName ) {
		return createDatasetVector( datasourceName, datasetName, DatasetType.REGION );
	}

	// 擦除分析
	@Override
	public DatasetSpatialAnalystResult erase( String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting ) {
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

	/**
	 * Geometry-only erase takes just the refresh lock, not the instance lock that the dataset
	 * variants hold.
	 */
	@Override
	public GeometrySpatialAnalystResult erase( Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting ) {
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

}
