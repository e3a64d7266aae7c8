package com.torrerio.services.providers;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.analyst.spatialanalyst.BufferEndType;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.QueryParameter;
import com.torrerio.mapping.Layer;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.LinkItem;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

class InnerUGCMapProvider implements Disposable {

  private static final double tolerance = 0.000000001;
  private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;

  private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
  private static final String ALBERS_PROJECTION = "Albers";
  private static final ResourceManager resourceManager = new ResourceManager(
      "com.torrerio.services.providers.UGCMapProviderResource");
  static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class,
      resourceManager);
  private UGCMapProviderSetting setting = null;
  private String mapName;
  private MapParameter cachedMapParameter;

  /**
   * Returns null when the layer is null, its dataset is null or not vector, the geometry is null,
   * no QueryParameter carries the layer's name, or the mode is NONE. The caller owns any recordset
   * returned.
   */
  private com.torrerio.data.Recordset queryByGeometryFromSingleLayer(
      com.torrerio.data.Geometry geoConstraint, com.torrerio.data.PrjCoordSys geoPrjCoordSys,
      boolean convert, Layer smLayer,
      SpatialQueryMode spatialQueryMode, String filter, String orderBy, String groupBy, int[] ids,
      QueryParameterSet queryParameterSet) {
    // The ids are copied, so the caller's array is never modified.
    int[] internalIDs = null;
    if (null != ids && ids.length > 0) {
      internalIDs = new int[ids.length];
      System.arraycopy(ids, 0, internalIDs, 0, ids.length);
    }
    com.torrerio.data.Recordset queryByGeomteryRecorset = null;
    if (smLayer == null) {
      logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYGEOMETRYFROMSINGLELAYER_SMLAYER_NULL);
      return null;
    }
    GeometryType geoType = queryParameterSet.networkType;
    Dataset currentDt = smLayer.getDataset();
    String newattrFilter = filter;
    if (null != internalIDs && internalIDs.length > 0) {
      // With ids given, the filter becomes the result of QueryHelper.getIDsValues.
      newattrFilter = QueryHelper.getIDsValues(internalIDs, filter);
    }
    if (currentDt == null) {
      logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYGEOMETRYFROMSINGLELAYER_LAYERDATASET_NULL,
          smLayer.getName());
      return null;
    } else if (!isVectorDataset(currentDt)) {
      logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYGEOMETRYFROMSINGLELAYER_LAYERDATASET_NOTVECTOR,
          smLayer.getName());
      return null;
    }
    if (geoConstraint == null) {
      return null;
    }
    com.torrerio.data.Geometry sourceGeo = geoConstraint;
    if (convert) {
      // The constraint is moved into the dataset's coordinate system only when convert is true.
      // Otherwise it must already be in that system.
      sourceGeo = CoordinateConversionToolUseUGO.convert(sourceGeo, geoPrjCoordSys,
          currentDt.getPrjCoordSys());
    }

    DatasetVector querySourceDT = (DatasetVector) currentDt;

    QueryParameter querypara = new QueryParameter();
    CursorType queryCursorType = getCursorType(queryParameterSet.startRecord);
    querypara.setCursorType(queryCursorType);
    com.torrerio.services.components.commontypes.QueryParameter baseparMatchNameWithLayer =
        findQueryParameter(smLayer.getName(), queryParameterSet.queryParams);
    if (baseparMatchNameWithLayer == null) {
      logger.debug("QueryParameter is not found,QueryParameter name may be wrong.");
      // querypara is disposed on every exit after it is created.
      querypara.dispose();
      return null;
    }

    QueryHelper.setJoinItemsToQueryParameter(baseparMatchNameWithLayer, querypara);

    QueryHelper.setLinkItem(baseparMatchNameWithLayer, querypara);
    QueryHelper.setReturnFieldNames(baseparMatchNameWithLayer.joinItems,
        baseparMatchNameWithLayer.fields, querySourceDT, querypara);

    // A null mode means INTERSECT. Other modes map by enum name, so both enums must share constant
    // names.
    com.torrerio.data.SpatialQueryMode dataSpatialQueryMode =
        com.torrerio.data.SpatialQueryMode.INTERSECT;
    if (null != spatialQueryMode) {
      dataSpatialQueryMode = (com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode
          .parse(com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.name());
    }
    if (com.torrerio.data.SpatialQueryMode.NONE.equals(dataSpatialQueryMode)) {
      querypara.dispose();
      return null;
    }

    querypara.setSpatialQueryMode(dataSpatialQueryMode);
    querypara.setSpatialQueryObject(sourceGeo);
    querypara.setAttributeFilter(newattrFilter);
    // orderBy and groupBy are wrapped in one-element arrays even when null.
    querypara.setOrderBy(new String[] {orderBy});
    querypara.setGroupBy(new String[] {groupBy});
    // 查询数据集为网络数据集需要筛选的是其子数据集类型
    if (DatasetType.NETWORK.equals(querySourceDT.getType()) && GeometryType.POINT.equals(geoType)) {
      queryByGeomteryRecorset = querySourceDT.getChildDataset().query(querypara);
    } else {
      querypara.setHasGeometry(needsGeometry(queryParameterSet));
      queryByGeomteryRecorset = querySourceDT.query(querypara);
    }
    querypara.dispose();
    return queryByGeomteryRecorset;
  }

  /**
   * Geometry is fetched unless the option is null or ATTRIBUTE.
   */
  private boolean needsGeometry(QueryParameterSet queryParameterSet) {
    if (queryParameterSet.queryOption == null) {
      return false;
    } else if (queryParameterSet.queryOption.equals(QueryOption.ATTRIBUTE)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns null for a null layer, a null or non-vector dataset, a null geometry, or a type that
   * is neither two-dimensional nor network, such as POINT3D.
   */
  private com.torrerio.data.Recordset queryByDistanceFromSingleLayer(
      com.torrerio.data.Geometry geoConstraint, com.torrerio.data.PrjCoordSys geoPrjCoordSys,
      boolean convert, Layer smLayer, double dist, String filter,
      int[] ids, QueryParameterSet queryParameterSet) {
    int[] internalIDs = null;
    if (null != ids && ids.length > 0) {
      internalIDs = new int[ids.length];
      System.arraycopy(ids, 0, internalIDs, 0, ids.length);
    }

    com.torrerio.data.Recordset queryByDisRecordset = null;
    if (smLayer != null) {
      GeometryType geoType = queryParameterSet.networkType;
      Dataset currentDt = smLayer.getDataset();
      if (currentDt instanceof DatasetVector) {
        if (geoConstraint != null) {
          String attrFilter = filter;
          if (null != internalIDs && internalIDs.length > 0) {
            attrFilter = QueryHelper.getIDsValues(internalIDs, filter);
          }
          DatasetVector sourceDT = (DatasetVector) currentDt;
          CursorType queryCursorType = getCursorType(queryParameterSet.startRecord);
          DatasetType currentDatasetType = sourceDT.getType();
          if (isTwoDimensionalType(currentDatasetType)) {
            queryByDisRecordset = queryDatasetByDistance(sourceDT, geoConstraint, geoPrjCoordSys, convert,
                dist, attrFilter, queryCursorType);
          } else if (DatasetType.NETWORK.equals(currentDatasetType)) {
            if (GeometryType.POINT.equals(geoType)) {
              queryByDisRecordset =
                  queryDatasetByDistance(sourceDT.getChildDataset(), geoConstraint, geoPrjCoordSys,
                      convert, dist, attrFilter, queryCursorType);
            } else {
              queryByDisRecordset =
                  queryDatasetByDistance(sourceDT, geoConstraint, geoPrjCoordSys, convert, dist,
                      attrFilter, queryCursorType);
            }
          }
        } else {
          logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_GEOMETRYCONSTRUCTER_ILLEGAL);
        }
      } else {
        if (currentDt == null) {
          logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_LAYERDATASET_NULL,
              smLayer.getName());
        } else {
          logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_LAYERDATASET_NOTVECTOR,
              smLayer.getName());
        }
      }
    } else {
      logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_SMLAYER_NULL);
    }
    return queryByDisRecordset;
  }

  private boolean isTwoDimensionalType(DatasetType datasetType) {
    List<DatasetType> twoDimensionalTypes = new ArrayList<DatasetType>();
    twoDimensionalTypes.add(DatasetType.POINT);
    twoDimensionalTypes.add(DatasetType.LINE);
    twoDimensionalTypes.add(DatasetType.REGION);
    twoDimensionalTypes.add(DatasetType.TEXT);
    twoDimensionalTypes.add(DatasetType.POINTEPS);
    twoDimensionalTypes.add(DatasetType.LINEEPS);
    twoDimensionalTypes.add(DatasetType.REGIONEPS);
    twoDimensionalTypes.add(DatasetType.TEXTEPS);
    return twoDimensionalTypes.contains(datasetType);
  }

  private boolean isThreeDimensionalType(DatasetType datasetType) {
    List<DatasetType> threeDimensionalTypes = new ArrayList<DatasetType>();
    threeDimensionalTypes.add(DatasetType.POINT3D);
    threeDimensionalTypes.add(DatasetType.LINE3D);
    threeDimensionalTypes.add(DatasetType.REGION3D);
    threeDimensionalTypes.add(DatasetType.CAD);
    return threeDimensionalTypes.contains(datasetType);
  }

  /**
   * With convert set, the buffer is built around the geometry in its own coordinate system, so
   * distance is in that system's units. The buffer is then converted and intersected. Round ends
   * use 20 segments per semicircle.
   */
  private com.torrerio.data.Recordset queryDatasetByDistance(DatasetVector datasetVector,
      com.torrerio.data.Geometry geoConstraint, com.torrerio.data.PrjCoordSys geoPrjCoordSys,
      boolean convert, double distance, String attributeFilter, CursorType queryCursorType) {
    com.torrerio.data.Recordset recordset = null;
    // 需要投影转换时，先做缓冲区，再做相交查询
    if (convert) {
      BufferAnalystParameter bufParameter = new BufferAnalystParameter();
      bufParameter.setLeftDistance(distance);
      bufParameter.setRightDistance(distance);
      bufParameter.setEndType(BufferEndType.ROUND);
      bufParameter.setSemicircleLineSegment(20);
      com.torrerio.data.Geometry bufGeometry =
          BufferAnalystGeometry.createBuffer(geoConstraint, bufParameter);
      bufGeometry =
          CoordinateConversionToolUseUGO.convert(bufGeometry, geoPrjCoordSys,
              datasetVector.getPrjCoordSys());
      QueryParameter queryPara = new QueryParameter();
      queryPara.setAttributeFilter(attributeFilter);
      queryPara.setSpatialQueryObject(bufGeometry);
      queryPara.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
      queryPara.setCursorType(queryCursorType);
      queryPara.setHasGeometry(true);
      recordset = datasetVector.query(queryPara);
    } else {
      // Without conversion, the dataset's own distance query is used on the unconverted geometry.
      recordset =
          datasetVector.query(geoConstraint, distance, attributeFilter, queryCursorType);
    }
    return recordset;
  }

  /**
   * A null source recordset yields an empty Recordset rather than null. setting must be set before
   * records are fetched.
   */
  private Recordset getRecordsetValues(com.torrerio.data.Recordset ugcRecordset,
      String datasetName, QueryParameterSet queryParameterSet, boolean doConvert,
      com.torrerio.data.PrjCoordSys prjCoordSys) {
    Recordset outputRecordset = new Recordset();
    if (ugcRecordset != null) {
      int ugcRecordsetCount = ugcRecordset.getRecordCount();
      int startRecord = queryParameterSet.startRecord;
      // Negative paging values are treated as 0.
      if (startRecord < 0) {
        startRecord = 0;
      }
      int expectCount = queryParameterSet.expectCount;
      if (expectCount < 0) {
        expectCount = 0;
      }

      String[] specialQueryFields = new String[0];

      // The first entry whose name equals the dataset name and whose fields are non-null wins.
      // Entries with null fields are passed over.
      if (null != datasetName && null != queryParameterSet.queryParams) {
        for (int i = 0; i < queryParameterSet.queryParams.length; i++) {
          if (queryParameterSet.queryParams[i] == null) {
            continue;
          }
          if (datasetName.equals(queryParameterSet.queryParams[i].name)) {
            if (null != queryParameterSet.queryParams[i]
                && null != queryParameterSet.queryParams[i].fields) {
              specialQueryFields = queryParameterSet.queryParams[i].fields;
              break;
            }
          }
        }
      }
      outputRecordset.datasetName = datasetName;
      FieldInfos fieldInfos = ugcRecordset.getFieldInfos();
      int fieldsOfUGCRSCount = fieldInfos.getCount();
      String[] actualFields = null;
      JoinItem[] joinItems = null;
      LinkItem[] linkItems = null;
      com.torrerio.services.components.commontypes.QueryParameter currentQueryPara =
          findQueryParameter(datasetName, queryParameterSet.queryParams);

      if (null != queryParameterSet.queryParams && null != currentQueryPara) {
        joinItems = currentQueryPara.joinItems;
        linkItems = currentQueryPara.linkItems;
      }
      // A null queryOption is written back to the caller's QueryParameterSet as ATTRIBUTE, so the
      // caller sees the change.
      if (null == queryParameterSet.queryOption) {
        queryParameterSet.queryOption = QueryOption.ATTRIBUTE;
      }
      String[] specialFields = getExcludedFields(datasetName);
      // With the GEOMETRY option no field lists are built, and actualFields stays null.
      if (!QueryOption.GEOMETRY.equals(queryParameterSet.queryOption)) {
        if (specialQueryFields.length > 0) {
          String field;
          List<String> arrFieldNames = new ArrayList<String>(specialQueryFields.length);
          List<com.torrerio.services.components.commontypes.FieldType> arrFieldType =
              new ArrayList<com.torrerio.services.components.commontypes.FieldType>(
                  specialQueryFields.length);
          List<String> fieldCaptions = new ArrayList<String>(specialQueryFields.length);
          List<String> newActualFields = new ArrayList<String>(specialQueryFields.length);

          // Each accepted field appends to all four lists together, which keeps arrFieldNames,
          // arrFieldType, fieldCaptions and newActualFields index-aligned. This loop and the link
          // loop must both keep that rule.
          for (String specialQueryField : specialQueryFields) {
            if (specialQueryField != null) {
              String realName = null;
              String orignName = specialQueryField;
              String fieldName = specialQueryField;
              boolean isFunctionAsField = QueryHelper.isFunctionAsField(fieldName);

              if (isFunctionAsField) {
                int indexOfAS = QueryHelper.getIndexOfAS(fieldName);
                if (indexOfAS == -1) {
                  continue;
                } else {
                  // For a function used as a field, the output name is the text from four
                  // characters past getIndexOfAS's index. A request with no alias there is
                  // dropped.
                  field = fieldName.substring(indexOfAS + 4).trim();
                }
              } else {
                // 有连接信息，需要取出真正的字段名
                if (joinItems != null) {
                  field = QueryHelper.getReturnFieldName(specialQueryField, true);
                } else {
                  field = getBareFieldName(specialQueryField);
                  int index = specialQueryField.indexOf('.');
                  if (index > -1) {
                    // Without join items, a prefixed name such as "ds.name" becomes "NAME". That
                    // upper-cased name is what gets matched and fetched.
                    orignName = specialQueryField.substring(index + 1).toUpperCase().trim();
                  }
                }
              }
              // A requested field that the recordset lacks is skipped without notice, so the
              // output can hold fewer fields than were requested.
              FieldInfo fieldInfo = fieldInfos.get(field);
              if (fieldInfo != null) {
                if (!matchesQueryField(orignName, specialFields, datasetName)) {
                  if (isFunctionAsField) {
                    newActualFields.add(field);
                  } else {
                    newActualFields.add(orignName);
                  }
                  if (isFunctionAsField) {
                    realName = field;
                  } else {
                    realName = QueryHelper.getReturnFieldName(specialQueryField, false);
                  }
                  arrFieldNames.add(realName);
                  FieldType ft = fieldInfo.getType();
                  if (ft != null) {
                    arrFieldType.add(com.torrerio.services.components.commontypes.FieldType
                        .valueOf(com.torrerio.services.components.commontypes.FieldType.class,
                            ft.name()));
                  } else {
                    arrFieldType.add(null);
                  }

                  // The recordset caption is used only when the output name equals the field name,
                  // ignoring case. Otherwise the alias serves as the caption.
                  fieldCaptions.add(field.equalsIgnoreCase(realName) ? fieldInfo.getCaption()
                      : realName);
                }
              }
            }
          }

          if (linkItems != null && linkItems.length > 0) {
            for (LinkItem linkItem : linkItems) {
              if (linkItem.linkFields != null) {
                for (int linkFieldIndex = 0; linkFieldIndex < linkItem.linkFields.length; linkFieldIndex++) {
                  String linkFields =
                      linkItem.linkFields[linkFieldIndex] != null ? linkItem.linkFields[linkFieldIndex]
                          .trim() : null;
                  if (linkFields != null && linkFields.length() > 0) {
                    String linkField = linkFields;
                    // Only the lower-case "as " and upper-case "AS " separators are recognised.
                    // For example, "T.NAME as N" yields "N".
                    if (linkFields.contains("as ")) {
                      linkField =
                          linkFields.substring(linkFields.indexOf("as ") + 3).trim();
                    } else if (linkFields.contains("AS ")) {
                      linkField =
                          linkFields.substring(linkFields.indexOf("AS ") + 3).trim();
                    }
                    if (linkField.indexOf('.') != -1) {
                      linkField =
                          linkField.substring(linkFields.indexOf('.') + 1).trim();
                    }
                    FieldInfo fieldInfo = fieldInfos.get(linkField);
                    if (fieldInfo != null) {
                      // 过滤掉特殊字段
                      if (!matchesQueryField(linkField, specialFields, datasetName)) {
                        arrFieldNames.add(linkField);
                        FieldType ft = fieldInfo.getType();
                        if (ft != null) {
                          arrFieldType.add((com.torrerio.services.components.commontypes.FieldType.valueOf(
                              com.torrerio.services.components.commontypes.FieldType.class,
                              ft.name())));
                        } else {
                          arrFieldType.add(null);
                        }
                        // The dataset caption is used only when neither alias nor prefix changed
                        // the configured name.
                        if (linkField.equals(linkFields)) {
                          fieldCaptions.add(fieldInfo.getCaption());
                        } else {
                          fieldCaptions.add(linkField);
                        }
                        newActualFields.add(linkField);
                      }
                    }
                  }
                }
              }
            }
          }

          outputRecordset.fields = arrFieldNames.toArray(new String[arrFieldNames.size()]);
          outputRecordset.fieldTypes = arrFieldType
              .toArray(new com.torrerio.services.components.commontypes.FieldType[arrFieldType
                  .size()]);

          outputRecordset.fieldCaptions = fieldCaptions.toArray(new String[fieldCaptions.size()]);
          actualFields = newActualFields.toArray(new String[newActualFields.size()]);
        } else {
          int outfieldCount = 0;
          // The temporary arrays are sized for every field and filled from the front. Only the
          // first outfieldCount entries are copied out below.
          String[] arrFieldsFilledTmp = new String[fieldsOfUGCRSCount];
          String[] fieldCaptionsFilledTmp = new String[fieldsOfUGCRSCount];
          com.torrerio.services.components.commontypes.FieldType[] arrFieldTypeFilledTmp =
              new com.torrerio.services.components.commontypes.FieldType[fieldsOfUGCRSCount];
          for (int i = 0; i < fieldsOfUGCRSCount; i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (shouldReturnField(fieldInfo, joinItems, specialFields, datasetName)) {
              arrFieldsFilledTmp[outfieldCount] = fieldInfo.getName();
              fieldCaptionsFilledTmp[outfieldCount] = fieldInfo.getCaption();
              FieldType fieldType = fieldInfo.getType();
              if (fieldType != null) {
                arrFieldTypeFilledTmp[outfieldCount] = com.torrerio.services.components.commontypes.FieldType
                    .valueOf(com.torrerio.services.components.commontypes.FieldType.class,
                        fieldType.name());
              }
              outfieldCount++;
            }
          }
          outputRecordset.fields = new String[outfieldCount];
          outputRecordset.fieldCaptions = new String[outfieldCount];
          outputRecordset.fieldTypes = new com.torrerio.services.components.commontypes.FieldType[outfieldCount];
          for (int i = 0; i < outfieldCount; i++) {
            // A "___" in a returned field name is turned back into a dot, so "ROADS___NAME" is
            // reported as "ROADS.NAME". matchesQueryField makes the same replacement before
            // comparing.
            outputRecordset.fields[i] = arrFieldsFilledTmp[i].replace("___", ".");
            // 有连接时字段别名与字段名相同，无连接时使用字段本身的别名
            if ((joinItems != null && joinItems.length > 0)
                || (linkItems != null && linkItems.length > 0)) {
              outputRecordset.fieldCaptions[i] = outputRecordset.fields[i];
            } else {
              outputRecordset.fieldCaptions[i] = fieldCaptionsFilledTmp[i];
            }

            outputRecordset.fieldTypes[i] = arrFieldTypeFilledTmp[i];
          }
          // actualFields holds the dot-restored names, so the feature fetch asks for the same
          // names the output reports.
          actualFields = Arrays.copyOf(outputRecordset.fields, outfieldCount);
        }
      }
      if (ugcRecordsetCount > 0) {
        // The cursor is placed at startRecord here, so the fetch below is given a start of 0.
        ugcRecordset.moveTo(startRecord);
        int recordCountToFetch = 0;
        // Zero expectCount means "everything from startRecord on", and a larger expectCount is
        // capped at what remains. For example, 120 records with start 100 and expect 50 fetch 20;
        // with expect 0 they also fetch 20.
        if (expectCount == 0 || expectCount > ugcRecordsetCount - startRecord) {
          recordCountToFetch = ugcRecordsetCount - startRecord;
        } else {
          recordCountToFetch = expectCount;
        }
        List<Feature> featureList = QueryHelper.getFeaturesEx(ugcRecordset, 0,
            recordCountToFetch, actualFields, !QueryOption.GEOMETRY.equals(queryParameterSet.queryOption),
            !QueryOption.ATTRIBUTE.equals(queryParameterSet.queryOption),
            queryParameterSet.resampleExpectCount, setting.dataPrjCoordSysType,
            (doConvert ? prjCoordSys : null));
        outputRecordset.features = featureList.toArray(new Feature[featureList.size()]);
      }
    } else {
      logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSETVALUES_UGORECORDSET_NULL);
    }
    return outputRecordset;
  }

  /**
   * 判定字段是否属于特殊字段
   * 
   * @param currentFieldName 待匹配的字段名称
   * @param specialFields 已配置的特殊字段信息
   * @param datasetName 查询的数据集名称
   * @return 属于特殊字段时返回 true
   */
  private boolean matchesQueryField(String currentFieldName, String[] specialFields,
      String datasetName) {
    if (ArrayUtils.isEmpty(specialFields)) {
      return false;
    }
    if (ArrayUtils.contains(specialFields, currentFieldName.toUpperCase())) {
      return true;
    }
    String realName = null;
    // 不是简单的字段匹配，则与字段后缀匹配
    int indexOfAS = QueryHelper.getIndexOfAS(currentFieldName);
    if (indexOfAS != -1) {
      realName = currentFieldName.substring(0, indexOfAS).toUpperCase().trim();
      if (ArrayUtils.contains(specialFields, realName.toUpperCase())) {
        return true;
      }
    } else {
      realName = currentFieldName;
    }
    realName = realName.replace("___", ".");
    // 查询字段列表中存在其他数据集的查询字段
    if (realName.indexOf('.') != -1) {
      int index = realName.indexOf('.');
      String dsName = realName.substring(0, index).trim().toUpperCase();
      // Only the part before "@" is compared with the prefix.
      String[] dsNames = datasetName.toUpperCase().split("@");
      if (dsName != null && !dsName.equalsIgnoreCase(dsNames[0].trim())) {
        // 其他数据集中的同名字段不视为特殊字段
        if (ArrayUtils.contains(specialFields, realName.substring(index + 1).trim()
            .toUpperCase())) {
          return false;
        }
      }
      if (ArrayUtils.contains(specialFields, realName.substring(index + 1).trim().toUpperCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * 去掉别名和数据集前缀，返回字段名
   */
  private String getBareFieldName(String currentFieldName) {
    String realName = currentFieldName;
    int indexOfAS = QueryHelper.getIndexOfAS(realName);
    if (indexOfAS != -1) {
      realName = currentFieldName.substring(0, indexOfAS).trim();
    }

    int index = realName.indexOf('.');
    if (index > -1) {
      realName = realName.substring(index + 1).toUpperCase().trim();
    }
    return realName;
  }

  /**
   * Returns the first parameter whose name equals the layer name. A null or empty layer name or a
   * null array gives null.
   */
  private com.torrerio.services.components.commontypes.QueryParameter findQueryParameter(
      String matchLayerName,
      com.torrerio.services.components.commontypes.QueryParameter[] queryParameters) {
    com.torrerio.services.components.commontypes.QueryParameter baseparMatchNameWithLayer = null;

    if (matchLayerName != null && matchLayerName.length() > 0 && queryParameters != null) {
      for (com.torrerio.services.components.commontypes.QueryParameter baseQueryParameter : queryParameters) {
        if (matchLayerName.equals(baseQueryParameter.name)) {
          baseparMatchNameWithLayer = baseQueryParameter;
          break;
        }
      }
    }
    return baseparMatchNameWithLayer;
  }

  /**
   * BYTE and LONGBINARY fields are never returned, and neither are special fields. With join
   * items, names starting with "SM" are dropped as well.
   */
  private boolean shouldReturnField(FieldInfo fieldInfo, JoinItem[] joins, String[] specialFields,
      String datasetName) {
    if (fieldInfo == null) {
      return false;
    }
    FieldType fieldType = fieldInfo.getType();
    if (!FieldType.BYTE.equals(fieldType) && !FieldType.LONGBINARY.equals(fieldType)) {
      String currentFieldName = fieldInfo.getName().toUpperCase();
      if (matchesQueryField(currentFieldName, specialFields, datasetName)) {
        return false;
      }
      if (joins == null || joins.length <= 0) {
        return true;
      }
      return !currentFieldName.toUpperCase().startsWith("SM");
    } else {
      return false;
    }
  }

  private boolean isVectorDataset(Dataset dataset) {
    return dataset instanceof DatasetVector;
  }

  /**
   * The viewer must be valid and the map name must equal this provider's mapName. Otherwise
   * IllegalArgumentException is thrown. Only non-null colours overwrite the background style,
   * which is created when absent, and the given mapParameter is changed in place.
   */
  private void applyImageOutputOption(MapParameter mapParameter, ImageOutputOption imageoutputOption) {
    checkNotNull(mapParameter, "mapParameter");
    checkNotNull(imageoutputOption, "imageoutputOption");

    if (mapParameter.viewer == null || !mapParameter.viewer.isValid()) {
      String message = resourceManager
          .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_MAPPARAM_VIEWER_INVALID
              .name());
      throw new IllegalArgumentException(message);
    }
    if (mapParameter.name == null || mapParameter.name.length() == 0
        || !mapParameter.name.equals(mapName)) {
      String message = resourceManager
          .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_MAPPARAM_VIEWER_INVALID
              .name());
      throw new IllegalArgumentException(message);
    }

    if (imageoutputOption.backColor != null || imageoutputOption.foreColor != null) {
      if (mapParameter.backgroundStyle == null) {
        mapParameter.backgroundStyle = new Style();
      }
      if (imageoutputOption.backColor != null) {
        mapParameter.backgroundStyle.fillBackColor = imageoutputOption.backColor;
      }
      if (imageoutputOption.foreColor != null) {
        mapParameter.backgroundStyle.fillForeColor = imageoutputOption.foreColor;
      }
    }
  }

  /**
   * Width and height must both be positive.
   */
  private void validateResourceParameter(ResourceParameter resourceParameter) {
    checkNotNull(resourceParameter, "resourceParameter");
    checkNotNull(resourceParameter.type, "resourceParameter.type");
    checkNotNull(resourceParameter.style, "resourceParameter.style");
    if (resourceParameter.width <= 0 || resourceParameter.height <= 0) {
      String message = resourceManager
          .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_RESOURCEPARAMETER_INVALID);
      throw new IllegalArgumentException(message);
    }
  }

}
