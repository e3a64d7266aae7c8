package com.torrerio.services;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Record;
import com.torrerio.services.commontypes.RecordSet;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * <p>
 * Title: MapContainer
 * </p>
 * <p>
 * Description: 打开地图及其数据源的地图容器接口。MapContainer 主要包含两部分功能： 一、装载地图及其数据源； 二、执行基于地图及其数据源的查询操作。
 * </p>
 * 
 */
public class MapContainer  
{
    protected Workspace superWorkspace;
    protected Map superMap;
    protected String logName;
    private ResourceManager resource = new ResourceManager( "com.torrerio.services.service" );
    
	/**
     * <p>
     * 获取点到已知空间对象的最近距离。
     * </p>
     * 
     * @param geometry 已知空间对象，至少包含一个点。
     * @param distance 已知空间对象的查询半径距离，须大于0。
     * @param maxCount 矢量数据集中距已知空间对象最近的maxCount个空间对象，须大于0。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet findNearest( com.torrerio.services.commontypes.Geometry geometry, double distance,
            int maxCount, QueryParam param )
    {
        ResultSet ret = null;
        com.torrerio.data.Geometry geo = null;
        
        Logger.debug( resource.getMessage( "MapContainer.findNearest.enter.findNearest" ),
                      LogType.FILE,
                      logName );
        //扩展点，用于插件扩展
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                QueryParam secondParam = new QueryParam( param );
                if ( null != geometry && null != geometry.point2Ds
                         && geometry.point2Ds.length> 0 )
                {
                    geo = convertGeometry( geometry );
                }
                else
                {
                    Logger.warning( resource.getMessage( "MapContainer.findNearest.geometry.illegal" ),
                                    LogType.FILE,
                                    logName );
                }
                
                if ( null != geo )
                {
                	if(distance > 0 && maxCount > 0)
                	{
                		secondParam.expectCount = 100000;
                		secondParam.startRecord = 0;
                		ResultSet found = query(geometry, distance,null,secondParam,0);


                		ArrayList stores = new ArrayList();
                		ArrayList recordIndexes=new ArrayList();
                		ArrayList recordSetIndexes=new ArrayList();
                		
                		if(found != null && found.recordSets != null && found.totalCount>0)
                		{
                			int size=found.totalCount>maxCount?maxCount:found.totalCount;
                			for(int i=0;i<found.recordSets.length;i++)
                			{
                				RecordSet recordSet = found.recordSets[i];
                				if(recordSet !=null && recordSet.records != null )
                				{
                				for(int j=0;j<recordSet.records.length;j++)
                				{
                					Record r = recordSet.records[j];
                					if(r != null && r.shape != null)
                					{
                						com.torrerio.data.Geometry g = convertGeometry(r.shape);
                						if(g != null)
                						{
                						double d = com.torrerio.data.Geometrist.distance(geo, g);
                						if(distance > d)
                						{
                							// 按距离升序插入，只保留最近的size个
                							boolean addOne = false;
                							if(stores.size()>0)
                							{
                							for(int t=0;t<stores.size();t++)
                							{
                								Object ob = stores.get(t);
												if(ob != null) {
												double storeD = Double.parseDouble(ob.toString());
                								if(d <= storeD )
                								{
                									addOne = true;
                									stores.add(t,new Double(d));
                									recordIndexes.add(t,new Integer(j));
                									recordSetIndexes.add(t,new Integer(i));
                									int tempSize = stores.size();
                									if(tempSize > size)
                										{
                										stores.remove(tempSize-1);
                										recordIndexes.remove(tempSize-1);
                										recordSetIndexes.remove(tempSize-1);
                									}
                									
                									break;
                								}
												}
                							}
                							}
                							if(!addOne && stores.size() < size)
                							{
                								stores.add(new Double(d));
                								recordIndexes.add(new Integer(j));
                								recordSetIndexes.add(new Integer(i));
                							}
                						}
                						}
                					}
                				}
                			}
                			}
                			if(stores.size()>0)
                			{
                				
                				HashMap hm=new HashMap();
                				try{
                				int len=stores.size();
                				
                				for(int i=0;i<len;i++)
                				{
                					Object ro = recordSetIndexes.get(i);
                					Object re = recordIndexes.get(i);
                					if(ro != null)
                					{
                					int a=Integer.parseInt(ro.toString());
                					int b=Integer.parseInt(re.toString());
                					Object  ore= hm.get(new Integer(a));
                					if(ore != null && ore instanceof RecordSet)
                					{
                						RecordSet oreInstance = (RecordSet)ore;
                						Record[] r = oreInstance.records;
                						
                						if(r!= null)
                						{
	                						Record[] newOne=new Record[r.length+1];
	                						System.arraycopy(r, 0, newOne, 0,r.length);
	                						if(found.recordSets[a] != null && found.recordSets[a].records !=null)
	                						{
                                                newOne[newOne.length - 1] = found.recordSets[a].records[b];
                                                oreInstance.records = newOne;
	                						}
                							
                						}
                					}         					
                					else
                					{
                						RecordSet temp=new RecordSet();                      						
                						if(found.recordSets[a] != null && found.recordSets[a].records !=null)
                						{
           							temp.layerName=found.recordSets[a].layerName;
           							temp.returnFields=found.recordSets[a].returnFields;
           							temp.returnFieldCaptions=found.recordSets[a].returnFieldCaptions;
           							temp.returnFieldTypes=found.recordSets[a].returnFieldTypes;
       							
             						temp.records=new Record[1];
             						temp.records[0]=found.recordSets[a].records[b];                 
            						}
                						
                						hm.put(new Integer(a),temp);
                					}
                				}
                				}
                				}catch(Exception e)
                				{
                					Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.findNearest.recreate.Resultset.exception" ), e ),
	                                LogType.FILE,
	                                logName );
                				}
                				Collection collection = hm.values();
                				if(collection != null && collection.size() != 0 )
                				{
                					Object[] os = collection.toArray();
                					if(os != null && os.length > 0)
                					{
                						RecordSet[] rs = new RecordSet[os.length];
                						System.arraycopy(os, 0, rs, 0, os.length);
                						found.recordSets = rs;
                						found.totalCount = size;
                						found.currentCount = size;
                						ret = found;
                					}
                						
                				}
                			}
                			else
                			{
                			 Logger.warning( resource.getMessage( "MapContainer.findNearest.findNearst.noResult" ),
		                        LogType.FILE,
		                        logName );
                			}                				
                		}

                	}
                	else
                	{
                		 Logger.warning( resource.getMessage( "MapContainer.findNearest.findNearst.paramIllegal" ),
			                        LogType.FILE,
			                        logName );
                	}
                }
            }
            else
            {
                Logger.warning( resource.getMessage( "MapContainer.findNearest.queryParam.null" ),
                                LogType.FILE,
                                logName );
            }
        }
        
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        //扩展点，用于插件扩展
        handleAfterCommand( null );
        if ( null != geo )
        {
            geo.dispose();
        }
        Logger.debug( resource.getMessage( "MapContainer.findNearest.exit.findNearest" ),
                      LogType.FILE,
                      logName );
        return ret;
    }

    
    // 在各查询数据集（名称形如 数据集@数据源）中查找给定点查询半径内最近的对象
    public ResultSet nearest( com.torrerio.services.commontypes.Geometry geometry, double distance,QueryParam param )
    {
        ResultSet ret = new ResultSet();
        Datasources dsss = this.superWorkspace.getDatasources();
        if ( null != param && null != param.queryLayerParams && null != dsss )
        {
            QueryLayerParam[] queryLayerParams = param.queryLayerParams;
            int length = queryLayerParams.length;
            ret.recordSets = new RecordSet[length];
            for ( int i = 0; i < length; i++ )
            {
                RecordSet rs = null;
                try
                {
                    Dataset dt = null;
                    String dataSourceName = null;
                    String datasetName = null;
                    
                    if ( null != queryLayerParams[i] )
                    {
                        int index = queryLayerParams[i].name.indexOf( '@' );
                        if ( index != -1 )
                        {
                            datasetName = queryLayerParams[i].name.substring( 0, index );
                            dataSourceName = queryLayerParams[i].name.substring( index + 1 );
                            
                        }
                        Datasource dss = dsss.get( dataSourceName );
                        
                        if ( null != dss )
                        {
                            Datasets dss1 = dss.getDatasets();
                            if ( null != dss1 )
                            {
                                dt = dss1.get( datasetName );
                            }
                        }
                    }
                    if ( null != dt )
                    {
                        String datasetName1 = dt.getName();
                        if ( isVector( dt ) )
                        {
                            if ( !DatasetType.CAD.equals( dt.getType() ) )
                            {
                                String[] fields = null;
                                if ( null != queryLayerParams[i].sqlParam )
                                {
                                    fields = queryLayerParams[i].sqlParam.returnFields;
                                }
                                if ( null != geometry )
                                {
                                    com.torrerio.data.Geometry geometry1 = null;
                                    ArrayList al = new ArrayList();
                                    DatasetVector dt1 = (DatasetVector) dt;
                                    DatasetType dsType=dt1.getType();
                                    if ( DatasetType.POINT.equals( dsType ) ||
                                    		DatasetType.LINE.equals( dsType ) ||
                                    		DatasetType.REGION.equals( dsType )||
                                    		DatasetType.TEXT.equals( dsType ))
                                    {
                                        if ( geometry.feature.equals( FeatureType.POINT ) )
                                        {
                                            geometry1=dt1.query( new com.torrerio.data.Point2D( geometry.point2Ds[0].x, geometry.point2Ds[0].y ), distance, fields, al );
                                            rs = new RecordSet();
                                            rs.records = new Record[1];
                                            rs.records[0] = new Record();
                                            rs.records[0].shape = convertGeometry( geometry1 );
                                            rs.returnFields = fields;
                                            rs.layerName = datasetName1;
                                            String[] temp = new String[al.size()];
                                            for ( int j = 0; j < al.size(); j++ )
                                            {
                                                temp[j] = ( (String) al.get( j ) );
                                            }
                                            rs.records[0].fieldValues = temp;
                                        }
                                    }
                                }
                                ret.recordSets[i] = rs;
                            }
                        }
                        else
                        {
                            Logger.warning( resource.getMessage( "DataService.query.dataset.notVector",
                                                                 datasetName1 ),
                                            LogType.FILE,
                                            logName );
                        }
                    }
                    else
                    {
                        Logger.warning( resource.getMessage( "DataService.query.dataSource.dataset.null",
                                                             new String[] { ( i +
                                                                     "" ),
                                                                     dataSourceName } ),
                                        LogType.FILE,
                                        logName );
                    }
                }
                catch ( Exception exception )
                {
                    exception.printStackTrace();
                }
            }
        }
        return ret;
    }
    
	// 同上，另以filterString过滤查询对象
	public ResultSet nearest( com.torrerio.services.commontypes.Geometry geometry, double distance,QueryParam param,
			String filterString ) {
		ResultSet ret = new ResultSet();
		Datasources dsss = this.superWorkspace.getDatasources();
		if ( null != param && null != param.queryLayerParams && null != dsss ) {
			QueryLayerParam[] queryLayerParams = param.queryLayerParams;
			int length = queryLayerParams.length;
			ret.recordSets = new RecordSet[length];
			for ( int i = 0; i < length; i++ ) {
				RecordSet rs = null;
				try {
					Dataset dt = null;
					String dataSourceName = null;
					String datasetName = null;

					if ( null != queryLayerParams[i] ) {
						int index = queryLayerParams[i].name.indexOf( '@' );
						if ( index != -1 ) {
							datasetName = queryLayerParams[i].name.substring( 0, index );
							dataSourceName = queryLayerParams[i].name.substring( index + 1 );

						}
						Datasource dss = dsss.get( dataSourceName );

						if ( null != dss ) {
							Datasets dss1 = dss.getDatasets();
							if ( null != dss1 ) {
								dt = dss1.get( datasetName );
							}
						}
					}
					if ( null != dt ) {
						String datasetName1 = dt.getName();
						if ( isVector( dt ) ) {
							if ( !DatasetType.CAD.equals( dt.getType() ) ) {
								String[] fields = null;
								if ( null != queryLayerParams[i].sqlParam ) {
									fields = queryLayerParams[i].sqlParam.returnFields;
								}
								if ( null != geometry ) {
									com.torrerio.data.Geometry geometry1 = null;
									ArrayList al = new ArrayList();
									DatasetVector dt1 = (DatasetVector) dt;
									DatasetType dsType = dt1.getType();
									if ( DatasetType.POINT.equals( dsType ) || DatasetType.LINE.equals( dsType )
											|| DatasetType.REGION.equals( dsType ) || DatasetType.TEXT.equals( dsType ) ) {
										if ( geometry.feature.equals( FeatureType.POINT ) ) {
											geometry1 = dt1.query( new com.torrerio.data.Point2D( geometry.point2Ds[0].x,
													geometry.point2Ds[0].y ), distance, fields, al,
													filterString );
											rs = new RecordSet();
											rs.records = new Record[1];
											rs.records[0] = new Record();
											rs.records[0].shape = convertGeometry( geometry1 );
											rs.returnFields = fields;
											rs.layerName = datasetName1;
											String[] temp = new String[al.size()];
											for (int j = 0; j < al.size(); j++) {
												temp[j] = ( (String) al.get( j ) );
											}
											rs.records[0].fieldValues = temp;
										}
									}
								}
								ret.recordSets[i] = rs;
							}
						} else {
							Logger.warning( resource.getMessage( "DataService.query.dataset.notVector",
									datasetName1 ), LogType.FILE, logName );
						}
					} else {
						Logger.warning( resource.getMessage( "DataService.query.dataSource.dataset.null",
								new String[] { ( i + "" ), dataSourceName } ), LogType.FILE, logName );
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		return ret;
	}
	
    /**
     * <p>
     * 以给定的空间对象为参数，从已知矢量数据集中查找在距离范围内的空间对象。
     * </p>
     * 
     * @param geometry 已知空间对象。
     * @param distance 已知空间对象的查询半径距离。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet queryByDistance( com.torrerio.services.commontypes.Geometry geometry, double distance,
            QueryParam param )
    {
        ResultSet ret = null;
        Logger.debug( resource.getMessage( "MapContainer.queryByDistance.enter.queryByDistance" ),
                      LogType.FILE,
                      logName );
        // 扩展点，用于配置插件扩展系统
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                try
                {
                    ret = query( geometry, distance, null, param, 0 );
                }
                catch ( Exception ex )
                {
                    Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.queryByDistance.queryByDistance.exception" ),
                                                          ex ),
                                    LogType.FILE,
                                    logName );
                }
            }
        }
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        // 扩展点，用于配置插件扩展系统
        handleAfterCommand( null );
        Logger.debug( resource.getMessage( "MapContainer.queryByDistance.exit.queryByDistance" ),
                      LogType.FILE,
                      logName );
        return ret;
    }
    
    /**
     * <p>
     * 以给定几何对象和空间查询模式为条件，查询几何对象集合中符合空间关系的记录集合。
     * </p>
     * 
     * @param geometry 空间查询使用的几何对象。
     * @param spatialQueryMode 空间查询模式。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet queryByGeometry( com.torrerio.services.commontypes.Geometry geometry,
            SpatialQueryMode spatialQueryMode, QueryParam param )
    {
        ResultSet ret = null;
        Logger.debug( resource.getMessage( "MapContainer.queryByGeometry.enter.queryByGeometry" ),
                      LogType.FILE,
                      logName );
        // 扩展点，用于配置插件扩展系统
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                try
                {
                    ret = query( geometry,
                                 0,
                                 spatialQueryMode,
                                 param,
                                 1 );
                }
                catch ( Exception ex )
                {
                    Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.queryByGeometry.queryByGeometry.exception" ),
                                                          ex ),
                                    LogType.FILE,
                                    logName );
                }
            }
        }
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        // 扩展点，用于配置插件扩展系统
        handleAfterCommand( null );
        Logger.debug( resource.getMessage( "MapContainer.queryByGeometry.exit.queryByGeometry" ),
                      LogType.FILE,
                      logName );
        return ret;
    }
    
    /**
     * <p>
     * 按照指定的查询条件（SQL 形式的查询语句）查询矢量数据，返回记录集合。查询条件包括 Where 查询子句，GROUP BY 和 ORDER BY 子句，以及指定返回的ID数组。
     * </p>
     * 
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet querySQL( QueryParam param )
    {
        ResultSet ret = null;
        Logger.debug( resource.getMessage( "MapContainer.querySQL.enter.querySQL" ),
                      LogType.FILE,
                      logName );
        // 扩展点，用于配置插件扩展系统
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                try
                {
                    ret = query( null, -1, null, param, 3 );
                }
                catch ( Exception ex )
                {
                    Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.querySQL.querySQL.exception" ),
                                                          ex ),
                                    LogType.FILE,
                                    logName );
                }
            }
        }
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        // 扩展点，用于配置插件扩展系统
        handleAfterCommand( null );
        Logger.debug( resource.getMessage( "MapContainer.querySQL.exit.querySQL" ),
                      LogType.FILE,
                      logName );
        return ret;
    }
    
    /**
     * <p>
     * 按照指定的查询条件查询矢量数据集，返回记录集合。
     * </p>
     * 
     * @param geometry 已知几何对象。
     * @param distance 已知几何对象的查询半径距离。
     * @param queryMode 空间查询模式。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。
     * @param type 查询类型标识。查询类型标识如下: 0:按空间对象的距离半径进行查询; 1:按几何对象和空间查询模式进行查询; 3:以SQL形式的查询条件进行查询;
     * @return 查询结果集合。
     */
    private ResultSet query( com.torrerio.services.commontypes.Geometry geometry, double distance,
            SpatialQueryMode queryMode, QueryParam param, int type )
    {
        ResultSet rs = new ResultSet();
        
        Layers layers = this.superMap.getLayers();
        QueryParam param1 = new QueryParam( param );
        int totalCount = 0;
        if ( null != param1 )
        {
            if ( null != param1.queryLayerParams )
            {
                QueryLayerParam[] queryLayerParams = param1.queryLayerParams;
                int length = queryLayerParams.length;
                ArrayList recordSets = new ArrayList();
                int currCount = 0;
                boolean flag = true;
                for ( int i = 0; i < length; i++ )
                {
                    
                    try
                    {
                        com.torrerio.mapping.Layer layer = null;
                        if ( null != queryLayerParams[i] )
                        {
                            String layerName = queryLayerParams[i].name;
                            if ( layers.contains( layerName ) )
                            {
                                layer = layers.get( layerName );
                            }
                            
                            if ( null != layer )
                            {
                                currCount = 0;
                                Dataset dt = layer.getDataset();
                                if ( null != dt )
                                {
                                    if ( isVector( dt ) )
                                    {
                                        if ( DatasetType.CAD != dt.getType() )
                                        {
                                            
                                            //查询条件参数
                                            String sqlWhere = null;
                                            String sqlGroup = null;
                                            String sqlOrder = null;
                                            int[] ids = null;
                                            
                                            if ( null != queryLayerParams[i].sqlParam )
                                            {
                                                sqlWhere = queryLayerParams[i].sqlParam.whereClause;
                                                sqlGroup = queryLayerParams[i].sqlParam.groupClause;
                                                sqlOrder = queryLayerParams[i].sqlParam.sortClause;
                                                ids = queryLayerParams[i].sqlParam.ids;
                                            }
                                            sqlWhere = ( sqlWhere == null ) ? ""
                                                    : sqlWhere.trim();
                                            sqlGroup = ( sqlGroup == null ) ? ""
                                                    : sqlGroup;
                                            sqlOrder = ( sqlOrder == null ) ? ""
                                                    : sqlOrder;
                                            ids = ( ids == null ) ? new int[0]
                                                    : ids;
                                            Recordset smRec = null;
                                            if ( type == 3 )
                                            {
                                                smRec = queryFromSingleLayer( layer,
                                                                              sqlWhere,
                                                                              sqlOrder,
                                                                              sqlGroup,
                                                                              ids,
                                                                              param1,
                                                                              false );
                                            }
                                            else if ( type == 2 )
                                            {
                                                smRec = queryFromSingleLayer( layer,
                                                                              sqlWhere,
                                                                              sqlOrder,
                                                                              sqlGroup,
                                                                              ids,
                                                                              param1,
                                                                              true );
                                            }
                                            else if ( type == 1 )
                                            {
                                                if ( null != geometry )
                                                {
                                                    Geometry geometry1 = convertGeometry( geometry );
                                                    smRec = queryByGeometryFromSingleLayer( geometry1,
                                                                                            layer,
                                                                                            queryMode,
                                                                                            sqlWhere,
                                                                                            sqlOrder,
                                                                                            sqlGroup,
                                                                                            ids,
                                                                                            param1 );
                                                    geometry1.dispose();
                                                }
                                            }
                                            else if ( type == 0 )
                                            {
                                                if ( null != geometry
                                                         && null != geometry.point2Ds
                                                         && geometry.point2Ds.length> 0 )
                                                {
                                                    smRec = queryByDistanceFromSingleLayer( geometry,
                                                                                            layer,
                                                                                            distance,
                                                                                            sqlWhere,
                                                                                            ids,
                                                                                            param1 );
                                                }
                                                else
                                                {
                                                    Logger.warning( resource.getMessage( "MapContainer.query.queryByDistance.illegal" ),
                                                                    LogType.FILE,
                                                                    logName );
                                                }
                                            }
                                            
                                            if ( null != smRec )
                                            {
                                                currCount = smRec.getRecordCount();
                                                if ( currCount >= 0 )
                                                {
                                                    if ( currCount == 0 )
                                                    {
                                                        Logger.warning( resource.getMessage( "MapContainer.query.curRecordCount.zero",
                                                                                             layerName ),
                                                                        LogType.FILE,
                                                                        logName );
                                                    }
                                                    totalCount += currCount;
                                                    if ( flag )
                                                    {
                                                        //获取到的记录数小于startRecord，设置下一循环的startRecord=startRecord-currcount;
                                                        //否则加入本图层结果：
                                                        //1.1 返回记录数满足要求，设置标识为flag = false;
                                                        //1.2 返回的记录数小于要求的，设置下一循环的startRecord = 0;
                                                        if ( param1.startRecord <= currCount )
                                                        {
                                                            boolean isMatchRequire = param1.expectCount != 0
                                                                    && param1.expectCount <= ( currCount - param1.startRecord );
                                                            int startRecord = isMatchRequire ? param1.expectCount
                                                                    : 0;
                                                            // 一次加入所有结果
                                                            recordSets.add( getRecordSet( smRec,
                                                                                          layerName,
                                                                                          param1 ) );
                                                            // 本次循环参数返回记录数符合要求
                                                            if ( isMatchRequire )
                                                            {
                                                                flag = false;
                                                            }
                                                            else
                                                            {
                                                                // expectCount ==0时，不作处理
                                                                if ( currCount > 0
                                                                         && param1.expectCount != 0 )
                                                                {
                                                                    //返回记录数小于要求的，调整下次循环的expectCount
                                                                    param1.expectCount -= currCount
                                                                            - param1.startRecord;
                                                                }
                                                                param1.startRecord = 0;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            param1.startRecord -= currCount;
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    Logger.warning( resource.getMessage( "MapContainer.query.smRecordset.getRecordCount.minus",
                                                                                         new Object[] {
                                                                                                 layerName,
                                                                                                 String.valueOf( currCount ) } ),
                                                                    LogType.FILE,
                                                                    logName );
                                                }
                                                smRec.close();
                                                smRec.dispose();
                                            }
                                            else
                                            {
                                                Logger.warning( resource.getMessage( "MapContainer.query.smRecordset.null" ),
                                                                LogType.FILE,
                                                                logName );
                                            }
                                        }
                                    }
                                    else
                                    {
                                        Logger.debug( resource.getMessage( "MapContainer.query.layer.isNotVector",
                                                                           layerName ),
                                                      LogType.FILE,
                                                      logName );
                                    }
                                }
                                else
                                {
                                    Logger.warning( resource.getMessage( "MapContainer.query.getDataset.null",
                                                                         layerName ),
                                                    LogType.FILE,
                                                    logName );
                                }
                            }
                        }
                    }
                    catch ( Exception ex )
                    {
                        Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.query.query.exception" ),
                                                              ex ),
                                        LogType.FILE,
                                        logName );
                    }
                }
                rs.totalCount = totalCount;
                int tempSize = recordSets.size();
                rs.recordSets = new RecordSet[tempSize];
                // 将recordSets的值取到rs中
                for ( int i = 0; i < tempSize; i++ )
                {
                    Object o = recordSets.get( i );
                    if ( null != o )
                    {
                        rs.recordSets[i] = (RecordSet) o;
                    }
                    if ( null != rs.recordSets[i]
                             && null != rs.recordSets[i].records )
                    {
                        rs.currentCount += rs.recordSets[i].records.length;
                    }
                }
            }
            else
            {
                Logger.warning( resource.getMessage( "MapContainer.query.queryParam.queryLayerParams.null" ),
                                LogType.FILE,
                                logName );
            }
        }
        else
        {
            Logger.warning( resource.getMessage( "MapContainer.query.queryParam.null" ),
                            LogType.FILE,
                            logName );
        }
        return rs;
    }

}
