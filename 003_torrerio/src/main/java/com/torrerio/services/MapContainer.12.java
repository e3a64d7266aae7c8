package com.torrerio.services;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeometryType;
import com.torrerio.data.JoinItems;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.util.ArrayList;

public class MapContainer {
  protected Map superMap;
  private String spliter = "___";
  protected String logName;
  private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

  private Recordset queryByDistanceFromSingleLayer(com.torrerio.services.commontypes.Geometry geometry, com.torrerio.mapping.Layer smLayer, double distance, String attributeFilter, int[] ids, QueryParam queryParam) {
    Recordset queryRecordset = null;
    if (smLayer != null) {
      Logger.debug(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.smLayer.getName", smLayer.getName()), LogType.FILE, this.logName);
      FeatureType networkType = queryParam.networkType;
      Dataset dataset = smLayer.getDataset();
      if ((dataset != null) && ((dataset instanceof DatasetVector))) {
        com.torrerio.data.Geometry geo = convertGeometry(geometry);
        if (geo != null) {
          if ((ids != null) && (ids.length > 0)) {
            String idsString = "";
            for (int i = 0; i < ids.length; i++) {
              if (i == ids.length - 1) {
                idsString = idsString + ids[i];
              } else {
                idsString = idsString + ids[i] + ",";
              }
            }
            if ((attributeFilter != null) && (attributeFilter.length() > 0)) {
              attributeFilter = "(" + attributeFilter + ") and smid in (" + idsString + ")";
            } else {
              attributeFilter = "smid in (" + idsString + ")";
            }
          }
          DatasetVector datasetVector = (DatasetVector)dataset;
          DatasetType type = datasetVector.getType();
          if ((DatasetType.POINT.equals(type)) || (DatasetType.LINE.equals(type)) || (DatasetType.REGION.equals(type)) || (DatasetType.TEXT.equals(type)))
          {
            queryRecordset = datasetVector.query(geo, distance, attributeFilter, CursorType.STATIC);
          } else if (DatasetType.NETWORK.equals(type)) {
            if (FeatureType.POINT.equals(networkType))
            {
              DatasetVector nodeDatasetVector = datasetVector.getChildDataset();
              queryRecordset = nodeDatasetVector.query(geo, distance, attributeFilter, CursorType.STATIC);
            }
            else {
              queryRecordset = datasetVector.query(geo, distance, attributeFilter, CursorType.STATIC);
            }
          }
        } else {
          Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.geometryConstructer.illegal"), LogType.FILE, this.logName);
        }
        if (geo != null) {
          geo.dispose();
        }
      }
      else if (dataset == null) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.layerDataset.null", smLayer.getName()), LogType.FILE, this.logName);
      } else if (!(dataset instanceof DatasetVector)) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.layerDataset.notVector", smLayer.getName()), LogType.FILE, this.logName);
      }
    }
    else
    {
      Logger.debug(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.queryByDistanceFromSingleLayer"), LogType.FILE, this.logName);
      Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.smLayer.null"), LogType.FILE, this.logName);
    }

    return queryRecordset;
  }

  private Recordset queryByGeometryFromSingleLayer(com.torrerio.data.Geometry smGeometry, com.torrerio.mapping.Layer smLayer, SpatialQueryMode queryMode, String attributeFilter, String orderBy, String groupBy, int[] ids, QueryParam queryParam)
  {
    Recordset queryRecordset = null;
    if (smLayer != null) {
      Logger.debug(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.smLayer.getName", smLayer.getName()), LogType.FILE, this.logName);
      FeatureType networkType = queryParam.networkType;
      Dataset dataset = smLayer.getDataset();
      if ((ids != null) && (ids.length > 0)) {
        String idsString = "";
        for (int i = 0; i < ids.length; i++) {
          if (i == ids.length - 1) {
            idsString = idsString + ids[i];
          } else {
            idsString = idsString + ids[i] + ",";
          }
        }
        if ((attributeFilter != null) && (attributeFilter.length() > 0))
          attributeFilter = "(" + attributeFilter + ") and smid in (" + idsString + ")";
        else {
          attributeFilter = "smid in (" + idsString + ")";
        }
      }
      if ((smGeometry != null) && (dataset != null) && (isVector(dataset))) {
        DatasetVector datasetVector = (DatasetVector)dataset;
        QueryParameter param = new QueryParameter();
        param.setCursorType(CursorType.STATIC);
        if ((((GeometryType.GEOLINE.equals(smGeometry.getType())) && (DatasetType.POINT.equals(datasetVector.getType()))) || (GeometryType.GEOPOINT.equals(smGeometry.getType()))) && ((queryMode == null) || (queryMode.equals(SpatialQueryMode.INTERSECT))) && ((orderBy == null) || ("".equals(orderBy))) && ((groupBy == null) || ("".equals(groupBy))) && ((ids == null) || (ids.length == 0)))
        {
          // Tolerance is the map distance covered by a few screen pixels.
          int tolerancePixel = 4;
          java.awt.Point pixelPoint = new java.awt.Point(0, 0);
          com.torrerio.data.Point2D geoPoint = this.superMap.pixelToMap(pixelPoint);
          com.torrerio.data.Point2D pixelToleranceGeoPoint = this.superMap.pixelToMap(new java.awt.Point(0, 0 + tolerancePixel));
          double tolerance = Math.sqrt(Math.pow(pixelToleranceGeoPoint.getX() - geoPoint.getX(), 2.0D) + Math.pow(pixelToleranceGeoPoint.getY() - geoPoint.getY(), 2.0D));

          Logger.debug(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.queryByGeometryFromSingleLayer.tolerance") + tolerance, LogType.FILE, this.logName);
          queryRecordset = datasetVector.query(smGeometry, tolerance, attributeFilter, CursorType.STATIC);
        } else if ((DatasetType.NETWORK.equals(datasetVector.getType())) && (FeatureType.POINT.equals(networkType)))
        {
          DatasetVector nodeDatasetVector = datasetVector.getChildDataset();
          if (queryMode != null) {
            com.torrerio.data.Enum enu = com.torrerio.data.Enum.parse(com.torrerio.data.SpatialQueryMode.class, 
              queryMode.value());
            if (enu != null)
              param.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode)enu);
            else {
              param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
            }
          }
          else
          {
            param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
          }

          param.setSpatialQueryObject(smGeometry);
          param.setAttributeFilter(attributeFilter);
          param.setOrderBy(new String[] { orderBy });
          param.setGroupBy(new String[] { groupBy });
          queryRecordset = nodeDatasetVector.query(param);
        } else {
          if (queryMode != null) {
            com.torrerio.data.Enum enu = com.torrerio.data.Enum.parse(com.torrerio.data.SpatialQueryMode.class, 
              queryMode.value());
            if (enu != null)
              param.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode)enu);
            else {
              param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
            }
          }
          else
          {
            param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
          }

          param.setSpatialQueryObject(smGeometry);
          param.setAttributeFilter(attributeFilter);
          param.setOrderBy(new String[] { orderBy });
          param.setGroupBy(new String[] { groupBy });
          queryRecordset = datasetVector.query(param);
        }
        param.dispose();
      } else if (dataset == null) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.layerDataset.null", smLayer.getName()), LogType.FILE, this.logName);
      } else if (!(dataset instanceof DatasetVector)) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.layerDataset.notVector", smLayer.getName()), LogType.FILE, this.logName);
      }
    }
    else {
      Logger.debug(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.queryByGeometryFromSingleLayer"), LogType.FILE, this.logName);
      Logger.warning(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.smLayer.null"), LogType.FILE, this.logName);
    }

    return queryRecordset;
  }

  private Recordset queryFromSingleLayer(com.torrerio.mapping.Layer smLayer, String keyWords, String orderBy, String groupBy, int[] ids, QueryParam queryParam, boolean usesKeyWordAndAllFields)
  {
    Recordset queryRecordset = null;
    if (smLayer != null) {
      String layerName = smLayer.getName();
      Logger.debug(this.resource.getMessage("MapContainer.queryFromSingleLayer.queryFromSingleLayer.layerName", layerName), LogType.FILE, this.logName);
      String[] returnFields = null;
      if ((layerName != null) && (queryParam.queryLayerParams != null))
        for (int i = 0; i < queryParam.queryLayerParams.length; i++) {
          if (queryParam.queryLayerParams[i] != null) {
            if ((layerName.equals(queryParam.queryLayerParams[i].name)) && (queryParam.queryLayerParams[i].sqlParam != null) && (queryParam.queryLayerParams[i].sqlParam.returnFields != null) && (queryParam.queryLayerParams[i].sqlParam.returnFields.length > 0))
            {
              returnFields = queryParam.queryLayerParams[i].sqlParam.returnFields;

              if (queryParam.queryLayerParams[i].joinItems == null)
              {
                // Make sure smid is the first returned field.
                boolean containSMID = false;
                for (int n = 0; n < returnFields.length; n++) {
                  if (returnFields[n].equalsIgnoreCase("smid")) {
                    containSMID = true;
                    if (0 != n) {
                      String temp = returnFields[0];
                      returnFields[0] = returnFields[n];
                      returnFields[n] = temp;
                    }
                    break;
                  }
                }

                if (!containSMID) {
                  String[] tmpReturnFields = new String[returnFields.length + 1];
                  tmpReturnFields[0] = "smid";
                  for (int m = 1; m < tmpReturnFields.length; m++) {
                    tmpReturnFields[m] = returnFields[(m - 1)];
                  }

                  returnFields = tmpReturnFields;
                }

              }

              queryParam.queryLayerParams[i].sqlParam.returnFields = returnFields;
            }
          }
        }
      FeatureType networkType = queryParam.networkType;

      Dataset smDataset = smLayer.getDataset();
      if ((smLayer != null) && (smDataset != null) && ((smDataset instanceof DatasetVector))) {
        DatasetVector smDatasetVector = (DatasetVector)smDataset;
        String attributeFilter = "";
        if (usesKeyWordAndAllFields) {
          FieldInfos infos = smDatasetVector.getFieldInfos();
          int count = infos.getCount();
          if (count <= 0) {
            Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.fieldInfoCount") + count, LogType.FILE, this.logName);
          }

          // Single quotes are doubled so the keyword stays inside the string literal.
          String escapedKeyWords = keyWords == null ? null : keyWords.replace("'", "''");
          // Numeric fields are only compared when the keyword is a number literal.
          String numericKeyWords = keyWords == null ? null : keyWords.trim();
          if (!isNumberLiteral(numericKeyWords)) {
            numericKeyWords = null;
          }
          for (int i = 0; i < count; i++) {
            FieldInfo info = infos.get(i);
            FieldType type = info.getType();
            if (FieldType.TEXT.equals(type)) {
              if (attributeFilter.length() == 0)
                attributeFilter = info.getName() + " = '" + escapedKeyWords + "'";
              else {
                attributeFilter = attributeFilter + " or " + info.getName() + " = '" + escapedKeyWords + "'";
              }
            }
            else if ((numericKeyWords != null) && ((FieldType.INT16.equals(type)) || (FieldType.INT32.equals(type)) || (FieldType.SINGLE.equals(type)) || (FieldType.DOUBLE.equals(type))))
            {
              if (attributeFilter.length() == 0)
                attributeFilter = info.getName() + " = " + numericKeyWords;
              else {
                attributeFilter = attributeFilter + " or " + info.getName() + " = " + numericKeyWords;
              }
            }
          }
          if (attributeFilter.length() == 0) {
            return queryRecordset;
          }
        } else {
          attributeFilter = keyWords;
        }
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.setCursorType(CursorType.STATIC);

        if ((ids != null) && (ids.length > 0)) {
          String idsString = "";
          for (int i = 0; i < ids.length; i++) {
            if (i == ids.length - 1) {
              idsString = idsString + ids[i];
            } else {
              idsString = idsString + ids[i] + ",";
            }
          }
          if ((attributeFilter != null) && (attributeFilter.length() > 0))
            attributeFilter = "(" + attributeFilter + ") and smid in (" + idsString + ")";
          else {
            attributeFilter = "smid in (" + idsString + ")";
          }
        }
        queryParameter.setAttributeFilter(attributeFilter);

        if ((orderBy != null) && (orderBy.length() > 0)) {
          String[] orders = { orderBy };
          queryParameter.setOrderBy(orders);
        }

        if ((groupBy != null) && (groupBy.length() > 0)) {
          String[] groups = { groupBy };
          queryParameter.setGroupBy(groups);
        }

        QueryLayerParam layerParam = getQueryLayerParam(smLayer.getName(), queryParam.queryLayerParams);

        setJoinItemsToQueryParameter(layerParam, queryParameter);
        JoinItem[] joinItems = null;
        if (layerParam != null) {
          joinItems = layerParam.joinItems;
        }
        if (returnFields != null) {
          if ((joinItems != null) && (joinItems.length > 0)) {
            String[] smFields = new String[returnFields.length];

            for (int index = 0; index < returnFields.length; index++) {
              if (returnFields[index].indexOf("SMGEOMETRY") > -1) {
                Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.returnFields.mapNoResult"), LogType.FILE, this.logName);
              }

              if (returnFields[index].indexOf(".") != -1) {
                smFields[index] = (returnFields[index] + " as " + returnFields[index].replace(".", this.spliter));
              }
            }

            queryParameter.setResultFields(smFields);
          } else {
            queryParameter.setResultFields(returnFields);
          }
        } else if (joinItems != null) {
          Datasource datasouce = smDataset.getDatasource();
          if (datasouce != null) {
            Datasets datasets = datasouce.getDatasets();
            if (datasets != null) {
              ArrayList resultFieldList = new ArrayList();
              String tableName = smDatasetVector.getTableName();
              for (int i = 0; i < smDatasetVector.getFieldCount(); i++) {
                String fieldName = smDatasetVector.getFieldInfos().get(i).getName();

                if (!fieldName.equalsIgnoreCase("SMGEOMETRY"))
                  resultFieldList.add(tableName + "." + fieldName + " as " + tableName + this.spliter + fieldName);
              }
              for (int i = 0; i < joinItems.length; i++) {
                if ((joinItems[i] != null) && (joinItems[i].foreignTableName != null) && (datasets.contains(joinItems[i].foreignTableName)))
                {
                  DatasetVector datasetVector = (DatasetVector)datasets.get(joinItems[i].foreignTableName);
                  if (datasetVector != null) {
                    String tableName1 = datasetVector.getTableName();
                    for (int index = 0; index < datasetVector.getFieldInfos().getCount(); index++) {
                      String fieldName1 = datasetVector.getFieldInfos().get(index).getName();
                      if (!fieldName1.equalsIgnoreCase("SMGEOMETRY")) {
                        resultFieldList.add(tableName1 + "." + fieldName1 + " as " + tableName1 + this.spliter + fieldName1);
                      }
                    }
                  }
                }
              }
              String[] returnFields2 = new String[resultFieldList.size()];
              for (int j = 0; j < resultFieldList.size(); j++) {
                String str = (String)resultFieldList.get(j);
                returnFields2[j] = str;
              }

              queryParameter.setResultFields(returnFields2);
            } else {
              Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.datasets.null", layerName), LogType.FILE, this.logName);
            }
          } else {
            Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.dataSource.null", layerName), LogType.FILE, this.logName);
          }

        }

        DatasetType.parse(DatasetType.class, networkType.value());
        queryRecordset = smDatasetVector.query(queryParameter);
        queryParameter.dispose();
      } else if (smDataset == null) {
        Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.smLayer.getName.null", smLayer.getName()), LogType.FILE, this.logName);
      } else if (!(smDataset instanceof DatasetVector)) {
        Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.layerDataset.notVector", smLayer.getName()), LogType.FILE, this.logName);
      }
    }
    else {
      Logger.debug(this.resource.getMessage("MapContainer.queryFromSingleLayer.queryFromSingleLayer"), LogType.FILE, this.logName);
      Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.smLayer.null"), LogType.FILE, this.logName);
    }

    return queryRecordset;
  }

  private boolean isNumberLiteral(String value) {
    if ((value == null) || (value.length() == 0)) {
      return false;
    }
    try {
      new java.math.BigDecimal(value);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private QueryLayerParam getQueryLayerParam(String layerName, QueryLayerParam[] params) {
    QueryLayerParam ret = null;

    if ((layerName != null) && (layerName.length() > 0) && (params != null)) {
      for (int i = 0; i < params.length; i++) {
        if ((params[i] != null) && (layerName.equals(params[i].name))) {
          ret = params[i];
          break;
        }

      }

    }

    return ret;
  }

  private void setJoinItemsToQueryParameter(QueryLayerParam layerParam, QueryParameter queryParameter) {
    if ((layerParam != null) && (layerParam.joinItems != null) && (layerParam.joinItems.length > 0) && (queryParameter != null)) {
      int length = layerParam.joinItems.length;
      JoinItems joinItems = new JoinItems();
      for (int i = 0; i < length; i++) {
        if (layerParam.joinItems[i] != null) {
          com.torrerio.data.JoinItem joinItem = new com.torrerio.data.JoinItem();
          joinItem.setForeignTable(layerParam.joinItems[i].foreignTableName);
          joinItem.setJoinFilter(layerParam.joinItems[i].joinFilter);

          if (layerParam.joinItems[i].joinType != null) {
            com.torrerio.data.Enum type = com.torrerio.data.Enum.parse(com.torrerio.data.JoinType.class, layerParam.joinItems[i].joinType.getName());
            if (type != null) {
              joinItem.setJoinType((com.torrerio.data.JoinType)type);
            }
          }
          joinItems.add(joinItem);
        }
      }

      JoinItems items = queryParameter.getJoinItems();
      if ((items != null) && (items.getCount() > 0)) {
        items.clear();
      }
      queryParameter.setJoinItems(joinItems);
    }
  }
}
