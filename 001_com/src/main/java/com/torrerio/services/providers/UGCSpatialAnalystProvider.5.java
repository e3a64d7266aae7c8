package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.data.Feature;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UGCSpatialAnalystProvider implements
		Disposable,
		ProviderContextAware,
		SpatialAnalyst3DProvider,
		SpatialAnalystProvider,
		WorkspaceRefreshable {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.SpatialAnalystProvider");
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(UGCSpatialAnalystProvider.messageConveyor);

	private SurfaceAnalyst surfaceAnalyst;
	private BufferAnalyst bufferAnalyst;
	private LinearReferencing linearReferencing;
	private SpatialAnalystWorkspaceManager workspaceManager;
	private GeoRelationAnalystTool geoRelationAnalystTool;
	private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();

	private List<String> datasourceNames;
	private Map<String, List<String>> datasetNamesByDatasource = new HashMap<String, List<String>>();
	/**
	 * Serializes temporary datasource use in runGeometryOverlay and dataset deletion.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private String defaultValue = "";


	/**
	 * Looks up the layer in the scene XML and returns the absolute path of its data source alias
	 * file. Every failure (no workspace, no scene, no layer, no file) ends in
	 * IllegalArgumentException with a localized message.
	 */
	private String extractVector3DFile(String SceneName,String layerName) {
			String fileName ="";
			try {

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
				doc.getDocumentElement().normalize();
				// getElementsByTagName matches the qualified name, so the scene XML must use the
				// literal "sml:" prefix.
				NodeList nodeList = doc.getElementsByTagName("sml:Layer");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) node;
						// The first element whose layer name matches wins.
						if (eElement.getElementsByTagName("sml:LayerName").item(0).getTextContent().equals(layerName)) {
							fileName = eElement.getElementsByTagName("sml:DataSourceAlias").item(0).getTextContent();
							break;
						}
					}
				}

				// Terrain entries are searched only when no ordinary layer matched, so a layer
				// name takes precedence.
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
					// A "./" name is resolved against the directory that holds the workspace file.
					// Example: workspace "/data/ws/w.smwu" with "./s/x.scp" gives
					// "/data/ws/s/x.scp".
					if (fileName.startsWith("./")) {
						String workSpacePath=getWorkspaceManager().getWorkSpacePath();
						File file=new File(workSpacePath);
						String parent = file.getParent();
						File file2=new File(parent, fileName.substring(2, fileName.length()));
						fileName=file2.getAbsolutePath();
					}
					// Resolves a "../"-prefixed name against the workspace path split on
					// backslashes. count is the number of ".." occurrences, and the loop keeps all
					// segments except the last count+1 (the workspace file name plus one per level
					// up). Example: workspace "D:\a\b\w.smwu" with "../c/x.scp" gives count 1,
					// keeps "D:/a/", strips 3 characters and yields "D:/a/c/x.scp".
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
						// substring(count * 3) removes count leading "../" segments of three
						// characters each, so the name must start with exactly that many.
						fileName = path+fileName.substring(count * 3, fileName.length());
					}
				}
				//检查文件是否存在
				File file=new File(fileName);
				if(!file.exists())
				{
					throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.configFile.notExist"));
				}

			}catch(IllegalArgumentException e){
				throw e;
			}

			return fileName;
	}

	/**
	 * Works on a new setting built from the caller's, so writing dataReturnOption never touches
	 * the caller's object. The same resolved option is passed to the result builder.
	 */
	DatasetSpatialAnalystResult overlayDatasets(String sourceDatasetName, QueryParameter sourceDatasetFilter,
	                                            String operateDatasetName, QueryParameter operateDatasetFilter,
	                                            DatasetOverlayResultSetting resultSetting, OverlayAnalystType overlayType) {

		SpatialAnalystWorkspaceManager _workspaceManager = getWorkspaceManager();
		DatasetVector sourceDataset = _workspaceManager.getDatasetVector(sourceDatasetName);
		DatasetVector operateDataset = _workspaceManager.getDatasetVector(operateDatasetName);
		DatasetOverlayResultSetting _resultSetting = new DatasetOverlayResultSetting();

		if (resultSetting != null) {
			_resultSetting = new DatasetOverlayResultSetting(resultSetting);
		}
		DataReturnOption dataReturnOption = parseDataReturnOption(sourceDataset, _resultSetting.dataReturnOption);
		_resultSetting.dataReturnOption = dataReturnOption;
		DatasetVector resultDataset = createDatasetOverlayRunner(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				_resultSetting, overlayType).run();

		DatasetSpatialAnalystResultBuilder builder = getResultBuilder();
		return builder.build(resultDataset, dataReturnOption);
	}

	/**
	 * The type combination is checked before the runner is created, so an incompatible pair fails
	 * before any analysis starts.
	 */
	DatasetOverlayRunner createDatasetOverlayRunner(DatasetVector sourceDataset,
	                                                QueryParameter sourceDatasetFilter,
	                                                DatasetVector operateDataset,
	                                                QueryParameter operateDatasetFilter,
	                                                DatasetOverlayResultSetting resultSetting,
	                                                OverlayAnalystType overlayType) {
		// 检查待分析的对象是否符合要求
		new OverlayParameterTypeChecker().check(sourceDataset.getType(), operateDataset.getType(),
				overlayType);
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

		// Only the first converted operate geometry's type goes into the compatibility check.
		com.torrerio.data.Geometry[] ugcGeometries = disposeGeometries(operateGeometries);
		// 检查待分析的对象是否符合要求
		new OverlayParameterTypeChecker().check(sourceDataset.getType(), ugcGeometries[0].getType(),
				overlayType);

		return DatasetOverlayRunner.newInstance(getWorkspaceManager(),
				sourceDataset, queryParameter,
				ugcGeometries, resultSetting, overlayType);
	}

	/**
	 * Every public analysis brackets its work with requestArrive and requestFinished. Because
	 * finished runs in finally, an exception still ends the request.
	 */
	public DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter,
	                                        Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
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
		// Same preparation as overlayDatasets: a new setting, with the return option resolved
		// against the source dataset.
		DatasetVector sourceDataset = getWorkspaceManager().getDatasetVector(datasetName);
		DatasetOverlayResultSetting _resultSetting = (resultSetting == null)
				? new DatasetOverlayResultSetting() : new DatasetOverlayResultSetting(resultSetting);

		_resultSetting.dataReturnOption = parseDataReturnOption(sourceDataset,
				_resultSetting.dataReturnOption);
		DatasetVector resultDataset = createGeometryOverlayRunner(sourceDataset, queryParameter, geometries,
				_resultSetting, overlayType).run();

		return getResultBuilder().build(resultDataset, _resultSetting.dataReturnOption);
	}

	public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry,
	                                         GeometrySpatialAnalystResultSetting resultSetting) {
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
		return runGeometryOverlay(sourceGeometry, operateGeometry, overlayType);
	}

	/**
	 * All calls share the temporary datasource name "overlayGeometryWithGeometry", so the whole
	 * run is serialized by lock. Otherwise one call could close the datasource another call is
	 * still using.
	 */
	GeometrySpatialAnalystResult runGeometryOverlay(Geometry sourceGeometry,
	                                                Geometry operateGeometry,
	                                                OverlayAnalystType overlayType) {
		String datasetName = "overlayGeometryWithGeometry";
		Datasource datasource = null;

		lock.lock();
		try {
			// The checked copies replace the arguments, so later steps see parts already filled
			// in.
			sourceGeometry = checkGeometry(sourceGeometry,
					resourceManager.getMessage("UGCSpatialAnalystProvider.overlayGeometryWithGeometryThrowException.sourceGeometry.illegal")
			);
			operateGeometry = checkGeometry(operateGeometry,
					resourceManager.getMessage("UGCSpatialAnalystProvider.overlayGeometryWithGeometryThrowException.operateGeometry.illegal")
			);

			// Compound geometries go through temporary datasets and dataset-level overlay. Every
			// other geometry is converted and overlaid directly.
			if (sourceGeometry instanceof GeometryCompound) {
				datasource = createTempDatasource(datasetName);
				DatasetType sourceDatasetType = toDatasetType(sourceGeometry);
				DatasetVector sourceDataset = createDatasetFromGeometry(datasource, sourceGeometry, sourceDatasetType, "sourceGeometry");
				DatasetVector operateDataset = createDatasetFromGeometry(datasource, operateGeometry, toDatasetType(operateGeometry), "operateGeometry");
				DatasetVector resultDataset = createVectorDataset(datasource, sourceDatasetType, "resultset");
				// 进行叠加分析
				try {
					runOverlayAnalyst(overlayType, sourceDataset, operateDataset, resultDataset);
				} catch (Exception e) {
					// Any failure of the dataset overlay, including "failed overlay geometry",
					// reaches callers as IllegalArgumentException with the same message.
					throw new IllegalArgumentException(e.getMessage());
				}
				GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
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

			// Non-compound path: convert, check type compatibility, then overlay the native
			// geometries.
			com.torrerio.data.Geometry sourceUgoGeometry = CommontypesConversion.getUGOGeometry(sourceGeometry);
			com.torrerio.data.Geometry operateUgoGeometry = CommontypesConversion.getUGOGeometry(operateGeometry);

			// 检查待分析的对象是否符合要求
			new OverlayParameterTypeChecker().check(sourceUgoGeometry.getType(), operateUgoGeometry.getType(),
					overlayType);

			return buildGeometryAnalystResult(overlayUgoGeometries(sourceUgoGeometry, operateUgoGeometry, overlayType), sourceGeometry.type);
		} finally {
			// The temporary datasource is looked up again by name and closed. The nested finally
			// releases the lock even when that close throws.
			try {
				if (datasource != null) {
					datasource.getWorkspace().getDatasources().get(datasetName).close();
				}
			} finally {
				lock.unlock();
			}
		}

	}

	/**
	 * The dataset type comes from the first child only, parsed by the child's GeometryType name. A
	 * name with no matching DatasetType, or a compound with no parts, ends in
	 * IllegalArgumentException.
	 */
	private DatasetType toDatasetType(Geometry geometryCompound) {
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

	/**
	 * Reads every feature into one compound and skips features without geometry. Each native
	 * geometry is disposed even if its conversion throws, and the recordset is always closed.
	 */
	private GeometryCompound toGeometryCompound(DatasetVector dataset) {
		GeometryCompound geometryCompound = new GeometryCompound();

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
						geometries = (Geometry[]) ArrayUtils.add(geometries, result);
						geometry.dispose();
					}
				}
			}
			geometryCompound.geoParts = geometries;
		} finally {
			if (recordset != null) {
				recordset.close();
			}
		}
		return geometryCompound;
	}

	/**
	 * Uses default OverlayAnalystParameter. A type missing from the switch leaves result false, so
	 * it fails the same way as an overlay that returns false.
	 */
	private void runOverlayAnalyst(OverlayAnalystType overlayType, DatasetVector sourceDataset, DatasetVector operateDataset, DatasetVector resultDataset) {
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
		if (!result) {
			throw  new IllegalArgumentException("failed overlay geometry ");
		}
	}

	/**
	 * Returns null for a type missing from the switch.
	 */
	com.torrerio.data.Geometry overlayUgoGeometries(com.torrerio.data.Geometry sourceGeometry,
	                                                com.torrerio.data.Geometry operateGeometry,
	                                                OverlayAnalystType analystType) {
		com.torrerio.data.Geometry resultGeometry = null;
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
			default:
				break;
		}

		return resultGeometry;
	}

	/**
	 * Compounds and 3D geometries are returned as they are, without checks. Any other geometry is
	 * validated and returned as a new Geometry built from it, so the caller's parts stay
	 * untouched.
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
		copyGeo = new Geometry(geometry);
		if (copyGeo.parts == null) {
			// 未给出parts时将所有点视为一个部分
			copyGeo.parts = new int[]{copyGeo.points.length};
		}

		// Every part must be positive and the parts must add up to the point count. Example: 5
		// points with parts {2,3} pass, {2,2} fails on the sum, and {0,5} fails at index 0.
		int sum = 0;
		for (int i = 0; i < copyGeo.parts.length; i++) {
			if (copyGeo.parts[i] <= 0) {
				throw new IllegalArgumentException(messagePrefix
						+ resourceManager.getMessage("UGCSpatialAnalystProvider.checkGeometry.parts.lessThanOrEqualToZero",
						String.valueOf(i)));
			}
			sum += copyGeo.parts[i];
		}
		if (sum != copyGeo.points.length) {
			throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
					"UGCSpatialAnalystProvider.checkGeometry.lengthOfPoints.notEqualToSumOfParts"));
		}

		// The index of the first null point goes into the message.
		for (int i = 0; i < copyGeo.points.length; i++) {
			if (copyGeo.points[i] == null) {
				throw new IllegalArgumentException(messagePrefix + resourceManager.getMessage(
						"UGCSpatialAnalystProvider.checkGeometry.points.nullElement", String.valueOf(i)));
			}
		}
		return copyGeo;
	}

	/**
	 * Throws IllegalStateException naming the datasource and dataset when creation returns null.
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
		Dataset dataset = workspaceManager.getDataset(datasourceName, datasetName);
		return QueryHelper.getDatasetInfo(dataset);
	}

	/**
	 * 删除数据集
	 */
	public boolean deleteDataset(String datasourceName, String datasetName) {
		// refreshLock is entered before lock. On exit both are released in nested finally blocks,
		// so lock is freed even if requestFinished throws.
		refreshLock.requestArrive();
		lock.lock();
		try {
			Datasource datasource = workspaceManager.getDatasource(datasourceName);
			//判断数据集是否存在
			Dataset dataset = getDatasetByName(datasource, datasetName);
			Datasets datasets = datasource.getDatasets();
			//清除动态分段信息
			if (dataset instanceof DatasetVector) {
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

	/**
	 * Rejects an empty name and a name absent from the datasource with
	 * InvalidDatasetNameException.
	 */
	private Dataset getDatasetByName(Datasource datasource, String datasetName) {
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

	/**
	 * Returns a copy, so callers cannot change the cached list. datasourceNames must be set before
	 * this call, because new ArrayList(null) throws NullPointerException.
	 */
	public List<String> getDatasourceNames() {
		return new ArrayList<String>(datasourceNames);
	}

	/**
	 * An unknown datasource gives a new empty list. A known one gives a copy.
	 */
	public List<String> getDatasetNames(String datasourceName) {
		List<String> list = datasetNamesByDatasource.get(datasourceName);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}


}
