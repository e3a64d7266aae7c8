/*
 * Stores and looks up metadata records for tile sets imported into MongoDB-backed tile sources.
 * The constructor gathers tile datastores from the given machines. importTilesData then picks one
 * of their tile sources at random, copies the tiles into it through DefaultTilesetImportUtil, and
 * writes a metadata record to that source's packet_metadatas collection. Each record is keyed by a
 * data id that begins with a digest of the tile source's JSON, so reads, deletes and updates find
 * the owning source again by recomputing digests. Collections found during an import are cached
 * per tile source in dbCollectionMap, and the lookup, listing and counting methods read that
 * cache.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.WriteConcernException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.TilesDataInfo;
import com.torrerio.services.components.commontypes.TilesDatastoreInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.TilesBigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.GeoPackageTileSourceInfo;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.impl.MongoDBHelper;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;

/**
 * 
 * 此类提供数据存储的API,用户可以通过调用此类去实现对MongoDB中瓦片元文件的操作,此类的实例应该被设计成单例的
 */
public class DefaultTilesBigDataProvider implements TilesBigDataProvider {
  
  private List<TilesDatastoreInfo> tilesDatastoreInfos = Lists.newArrayList();
  /**
   * Holds one tile source per entry of tilesDatastoreInfos. importTilesData indexes into it, and
   * the digest lookups scan it in order.
   */
  private List<TileSourceInfo> tileSourceInfos = Lists.newArrayList();
  /**
   * Picks which tile source receives each import.
   */
  private Random random=new Random();
  /**
   * Cache of packet_metadatas collections by tile source. It is a concurrent map because lookups
   * here take no lock while an import may write to it. Only buildTilesDataInfo adds entries, and
   * setDbCollectionMap can replace the map as a whole.
   */
  private Map<TileSourceInfo,DBCollection> dbCollectionMap= Maps.newConcurrentMap();
  
  private static final String PACKET_METADATAS_COLLECTION = "packet_metadatas";
  private static final String DATA_ID_FIELD = "dataId";
  private static final String METAINFO_FIELD = "metainfo";
  private ReentrantReadWriteLock readWriteLock =new ReentrantReadWriteLock();
  /**
   * Only importTilesData takes this write lock, so imports run one at a time; every other method
   * runs without it.
   */
  private  ReentrantReadWriteLock.WriteLock writeLock=readWriteLock.writeLock();
  private List<DataStoreMachineInfo> machineInfos=new ArrayList<>();
  private static final String UTF8_ENCODING = "utf-8";
  /**
   * Creates a fresh import utility for each import; setImportFactory can replace it.
   */
  private  DefaultTilesetImportUtilFactory importFactory = () -> new DefaultTilesetImportUtil();
  /**
   * Every collection lookup gets a new helper from this factory to open its client.
   */
  private MongoDBHelperFactory mongoDBHelperFactory =()->  new MongoDBHelper();

  
  public void setImportFactory(DefaultTilesetImportUtilFactory importFactory) {
    this.importFactory = importFactory;
  }

  interface DefaultTilesetImportUtilFactory {
    DefaultTilesetImportUtil newDefaultTilesetImportUtil ();
  }
  
  interface MongoDBHelperFactory {
    MongoDBHelper newMongoDBHelper ();
  }
 
  
  
  /**
   * Collects the tile datastores of every machine and keeps one tile source per datastore, in the
   * same order. A machine with a null or empty datastore list is skipped, and later machines are
   * still read.
   */
  public DefaultTilesBigDataProvider(List<DataStoreMachineInfo> machineInfos){
    this.machineInfos=machineInfos;
    if(machineInfos!=null&&machineInfos.size()!=0){
      for(DataStoreMachineInfo machineInfo:machineInfos){
        List<DataStoreInfo> dataStoreInfos = machineInfo.dataStoreInfos;
        if (dataStoreInfos == null || dataStoreInfos.size() == 0) {
          continue;
        }
        for (DataStoreInfo dataStoreInfo : dataStoreInfos) {
          if (dataStoreInfo instanceof TilesDatastoreInfo) {
            TilesDatastoreInfo tilesDatastoreInfo = (TilesDatastoreInfo) dataStoreInfo;
            tilesDatastoreInfos.add(tilesDatastoreInfo);
          }
        }
      }
      // With no tile datastores, tileSourceInfos stays empty.
      if(tilesDatastoreInfos.isEmpty()){
        return;
      }
      for(TilesDatastoreInfo tilesDatastoreInfo:tilesDatastoreInfos){
        tileSourceInfos.add(tilesDatastoreInfo.tilesourceInfo);
      }
    }
  }
  
  @Override
  public boolean isDatastoreAvailable(DataStoreType dsType) {
    // dsType is not consulted. Any non-empty machine list counts as available, even one whose
    // machines hold no tile datastore.
    if (machineInfos == null || machineInfos.size() < 1){
      return false;
    }
    return true;
  }
  
  @Override
  public TilesDataInfo importTilesData(ImportDataSetting importDataSetting) throws Exception {
    // The whole import, including the metadata write, runs under the write lock. The finally block
    // releases it even when the import throws.
    writeLock.lock();
    try{
      TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> exportInfo = new TilesetExportJobInfo<>();
      // Chooses the target uniformly at random. An empty source list makes nextInt throw
      // IllegalArgumentException.
      int index = random.nextInt(tileSourceInfos.size());
      if (DataType.SMTILES == importDataSetting.dataType) {
        SMTilesTileSourceInfo sourceTileSourceInfo = new SMTilesTileSourceInfo();
        // The source path is the data file's parent directory, e.g. dataPath /data/a.smtiles gives
        // /data. Any other data type leaves the source tile source unset.
        sourceTileSourceInfo.outputPath(new File(importDataSetting.dataPath).getParent());
        exportInfo.sourceTileSourceInfo = sourceTileSourceInfo;
      } else if (DataType.GEOPACKAGE == importDataSetting.dataType) {
        GeoPackageTileSourceInfo sourceTileSourceInfo = new GeoPackageTileSourceInfo();
        sourceTileSourceInfo.outputPath(new File(importDataSetting.dataPath).getParent());
        exportInfo.sourceTileSourceInfo = sourceTileSourceInfo;
      }
      exportInfo.targetTileSourceInfo = tileSourceInfos.get(index);
      DefaultTilesetImportUtil importUtil = importFactory.newDefaultTilesetImportUtil();
      importUtil.init(exportInfo);
      importUtil.importDataset();
      // The same index is reused, so the metadata record lands in the source that received the
      // tiles.
      return buildTilesDataInfo(importDataSetting.dataType,tileSourceInfos.get(index),importUtil.getTilesetName(),importUtil.getTargetMetaData());
    }finally{
      writeLock.unlock();
    }
      
  }

  private TilesDataInfo buildTilesDataInfo(DataType type ,TileSourceInfo tileSourceInfo,String tilesetName,ImageMetaData imageMetaData) throws DataIdNotExistsException{
    TilesDataInfo tilesDataInfo = new TilesDataInfo();
    tilesDataInfo.createTime = new Date();
    tilesDataInfo.type = type;
    // A new data id is drawn on each call, so importing the same file twice yields two records.
    tilesDataInfo.dataId = this.computeDataId(tileSourceInfo);
    tilesDataInfo.tileSourceInfo = tileSourceInfo;
    tilesDataInfo.tilesetName = tilesetName;
    tilesDataInfo.metaData = imageMetaData;
    DBCollection dbCollection = getPacketMetadataCollection(tileSourceInfo);
    if(dbCollection==null){
      throw new DataIdNotExistsException(
          "there is no avaliable DBCollection");
    }
    // Caching the collection here lets later reads of this data id skip opening a new client.
    dbCollectionMap.put(tileSourceInfo, dbCollection);
    if (!saveMetadata(tilesDataInfo.dataId, tilesDataInfo, dbCollection)){
      throw new IllegalStateException("fail to save metadata to  packet_metadatas");
    }
    return tilesDataInfo;
  }
  
  private boolean saveMetadata(String dataId, TilesDataInfo tilesDataInfo, DBCollection dbCollection) throws DataIdNotExistsException{
    // The JSON text goes through the converter again before being stored as bytes.
    // getTilesDataInfo reads it back with a single parseJson call.
    String json = JsonConverter.toJson(tilesDataInfo);
    json = JsonConverter.toJson(json);
    DBObject dbObject;
    try {
      dbObject = new BasicDBObject().append(DATA_ID_FIELD, dataId).
          append(METAINFO_FIELD, json.getBytes(UTF8_ENCODING));
    } catch (UnsupportedEncodingException e) {
      // Fallback encodes with the platform default charset.
      dbObject = new BasicDBObject().append(DATA_ID_FIELD, dataId).
          append(METAINFO_FIELD, json.getBytes());
    }
    final DBObject query = new BasicDBObject().append(DATA_ID_FIELD, dataId);
    try {
      // This is an upsert without multi: it replaces the one record with this data id, or inserts
      // it when none exists. Saving again therefore overwrites the whole record.
      dbCollection.update(query, dbObject, true, false);
      return true;
    } catch (WriteConcernException e) {
      // Driver write failures surface as DataIdNotExistsException carrying the driver's message.
      throw new DataIdNotExistsException(e.getMessage(), e);
    } catch (MongoException e) {
      throw new DataIdNotExistsException(e.getMessage(), e);
    }
  }

  private DBCollection getPacketMetadataCollection(TileSourceInfo tileSourceInfo) {
    if (tileSourceInfo == null) {
      throw new IllegalStateException("can not find the tilesource to upload tiles");
    }
    MongoDBTilesourceInfo mongoDBTilesourceInfo = null;
    if (tileSourceInfo instanceof MongoDBTilesourceInfo) {
      mongoDBTilesourceInfo = (MongoDBTilesourceInfo) tileSourceInfo;
    }
    // A source that is not a MongoDB source reaches the helper as null. A null client or database
    // makes this method return null, and its callers turn that null into exceptions.
    MongoClient client = mongoDBHelperFactory.newMongoDBHelper().initMongoClient(mongoDBTilesourceInfo);
    if (client == null) {
      return null;
    }
    // 获取smtilesDB
    DB smtilesDB = client.getDB(MongoDBHelper.getDBName(mongoDBTilesourceInfo));
    if (smtilesDB == null) {
      return null;
    }
    // 获取packet_metadatas collection
    DBCollection packet_metadatas =smtilesDB.getCollection(PACKET_METADATAS_COLLECTION);
    // When getCollection returns null, the collection is created as uncapped.
    if (packet_metadatas == null) {
      packet_metadatas = createPacketMetaDataCollection(smtilesDB);
    }
    return packet_metadatas;
  }

  protected DBCollection createPacketMetaDataCollection(DB smtilesDB) {
    return smtilesDB.createCollection(PACKET_METADATAS_COLLECTION, new BasicDBObject().append("capped", false));
  }
  
  /**
   * Builds digest_uuid: digest D and UUID 12ab-34cd give D_12ab_34cd. extractDigest recovers D by
   * cutting at the first underscore, which works only while the digest itself holds no underscore.
   * A serialization failure becomes DataIdNotExistsException.
   */
  private String computeDataId(TileSourceInfo tileSourceInfo) throws DataIdNotExistsException{
    String json = JsonConverter.toJson(tileSourceInfo);
    StringBuilder builder = new StringBuilder();
    try {
      builder.append(Tool.computeObjectDigest(json));
    } catch (NotSerializableException e) {
      throw new DataIdNotExistsException(e.getMessage(), e);
    }
    builder.append("_");
    builder.append(UUID.randomUUID().toString().replace("-", "_"));
    return builder.toString();
  }
  
  private String extractDigest(String dataId) throws DataIdNotExistsException{
    // An id with no underscore cannot have come from computeDataId and is rejected.
    int idx = dataId.indexOf("_");
    if (idx == -1) {
      throw new DataIdNotExistsException("the target datasource does not found");
    }
    return dataId.substring(0, idx);
  }
  
  /**
   * The parameter receives a digest, not a full data id. Each source's digest is recomputed on
   * every call, and a source whose digest fails is skipped. Matching ignores case and the first
   * match wins, so sources with identical JSON resolve to the earliest one.
   */
  private TileSourceInfo findTileSourceByDataId(String dataId) {
    for (TileSourceInfo tileSourceInfo : tileSourceInfos){
      String json = JsonConverter.toJson(tileSourceInfo);
      String digest = "";
      try {
        digest = Tool.computeObjectDigest(json);
      } catch (Exception e) {
        continue;
      }
      if (digest.equalsIgnoreCase(dataId)) {
        return tileSourceInfo;
      }
    }
    return null;
  }
  
  @SuppressWarnings("deprecation")
  @Override
  public TilesDataInfo getTilesDataInfo(String dataId) throws DataIdNotExistsException {
    DBCollection dbCollection = getAvaliablePackMetadataCollection(dataId);
    // 构造查询条件
    BasicDBObject query = new BasicDBObject().append(DATA_ID_FIELD, dataId);
    //获取 metainfo
    BasicDBObject dbObject = new BasicDBObject().append(METAINFO_FIELD, 1);
    // Only the metainfo field is fetched. A data id whose digest matches a source but which has no
    // record returns null.
    DBObject dataObject = dbCollection.findOne(query, dbObject);
    if (dataObject == null) {
        return null;
    }
    // The field is expected to hold the bytes written by saveMetadata.
    byte[] byteValue = (byte[]) dataObject.get(METAINFO_FIELD);
    try {
        String string = new String(byteValue, UTF8_ENCODING);
        return JsonConverter.parseJson(string, TilesDataInfo.class);
    } catch (JSONException e) {
        throw new IllegalArgumentException("json parse to object exception!");
    } catch (UnsupportedEncodingException e) {
        throw new IllegalArgumentException("Unsupport Encoding exception!");
    }
  }

  public DBCollection getAvaliablePackMetadataCollection(String dataId)  throws DataIdNotExistsException {
    // Resolution runs in this order: digest prefix, then tile source, then the cached collection,
    // then a fresh lookup whose result is not added to the cache.
    String digest = extractDigest(dataId);
    TileSourceInfo tileSourceInfo = findTileSourceByDataId(digest);
    if(tileSourceInfo==null){
      throw new IllegalArgumentException("there is no avaliable tilesource!");
    }
    DBCollection dbCollection=dbCollectionMap.get(tileSourceInfo);
    if(dbCollection==null){
      dbCollection=getPacketMetadataCollection(tileSourceInfo);
    }
    if(dbCollection==null){
      throw new IllegalArgumentException("there is no avaliable tilesource!");
    }
    return dbCollection;
  }

  @Override
  public boolean deleteTilesDataInfo(String dataId) throws DataIdNotExistsException {
    // Removes every record with this data id. An id with no matching record still returns true,
    // since only an exception gives false. Failures while resolving the collection throw rather
    // than return false.
    DBCollection dbCollection = getAvaliablePackMetadataCollection(dataId);
    // 构造查询条件
    BasicDBObject query = new BasicDBObject().append(DATA_ID_FIELD, dataId);
    try{
      dbCollection.remove(query);
      return true;
    }catch(Exception e){
      return false;
    }
  }

  @Override
  public void dispose() {

  }

  @Override
  public boolean addPublishedServices(String dataId, List<TargetServiceInfo> publishedServices) throws DataIdNotExistsException {        
    TilesDataInfo tilesDataInfo = getTilesDataInfo(dataId);
    // A record with no services adopts the caller's list object itself. Otherwise the new services
    // are appended to the stored ones, duplicates included.
    if (tilesDataInfo.targetServiceInfos == null) {
      tilesDataInfo.targetServiceInfos = publishedServices;
    } else {
      tilesDataInfo.targetServiceInfos.addAll(publishedServices);
    }
    // 在mongodb 中更新 targetServiceInfo 信息
    DBCollection dbCollection = getPacketMetadataCollection(tilesDataInfo.tileSourceInfo);
    if (dbCollection == null) {
      throw new DataIdNotExistsException("there is no avaliable DBCollection");
    }
    return saveMetadata(dataId, tilesDataInfo, dbCollection);
  }

  public void  setMongoDBHelperFactory(MongoDBHelperFactory mongoDBHelperFactory){
    this.mongoDBHelperFactory=  mongoDBHelperFactory;
  }
  
  /**
   * Replaces the cache read by the lookup, listing and counting methods.
   */
  public void setDbCollectionMap(Map<TileSourceInfo,DBCollection> dbCollectionMap){
    this.dbCollectionMap=dbCollectionMap;
  }

  @Override
  public <T> void updateInfo(UpdateInfo<T> updateInfo) {

  }

  @Override
  public List<String> getDataIds(int fromIndex, int toIndex) {
    // fromIndex and toIndex are 1-based and inclusive: fromIndex 3 and toIndex 7 give skip 2 and
    // limit 5. If the first collection holds 4 records, it yields the 3rd and 4th ids, skip drops
    // to 0, and the next collection may add up to 3 more.
    List<String> dataIds = Lists.newArrayList();
    int limit = toIndex-(fromIndex - 1);
    int skip = fromIndex - 1;
    for(TileSourceInfo tileSourceInfo:tileSourceInfos){
      DBCollection connection= dbCollectionMap.get(tileSourceInfo);
      if (connection == null) {
        connection=getPacketMetadataCollection(tileSourceInfo);
      }
      // Unlike getDataIdsCount, an unreachable collection aborts the whole listing.
      if(connection==null){
        throw new IllegalArgumentException("there is no avaliable tilesource!");
      }
      // The skip carries over from collection to collection, less each one's size, and the limit
      // is on the combined list. Later sources fill only what space is left.
      if (dataIds.size() >= limit) {
        break;
      }
      DBCursor cursor = connection.find().limit(limit - dataIds.size()).skip(skip);
      // count() runs a separate query over the full collection.
      skip = Math.max(0, skip - connection.find().count());
      while (cursor.hasNext()) {
          DBObject dbObject = cursor.next();
          dataIds.add((String) dbObject.get(DATA_ID_FIELD));
          if (dataIds.size() >= limit) {
              break;
          }
      }
    }
    return dataIds;
  }

  @Override
  public int getDataIdsCount() {
    int count =0;
    for(TileSourceInfo tileSourceInfo:tileSourceInfos){
      DBCollection connection= dbCollectionMap.get(tileSourceInfo);
      if (connection == null) {
        connection=getPacketMetadataCollection(tileSourceInfo);
      }
      // Unreachable collections are left out of the total instead of raising an error.
      if(connection!=null){
        // Each reachable collection adds its count to the total.
        count+= connection.find().count();
      }
    }
    return count;
  }

 
}
