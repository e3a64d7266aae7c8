/*
 * Caches Elasticsearch TransportClient instances in one static map shared by every container, and
 * reuses a client whenever a caller asks with connection info equal to one already cached. get
 * checks its arguments, scans the cache by EsConnectionInfo.equals, and builds a new client
 * through the helper factory only when nothing matches. It then records the caller's reference on
 * that client's ObjectReferencePair and returns the client. Replacing the factory with
 * setElasticSearchHelperFactory affects only clients built after the call.
 */
package com.torrerio.services.providers.es;

import com.torrerio.services.tilesource.ObjectReferencePair;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.elasticsearch.client.transport.TransportClient;

public class EsClientContainer {
	static class ESClientEntity {
		public EsConnectionInfo esInfo;
		public ObjectReferencePair<TransportClient, Object> esClientRefPair;
	}
	
	/**
	 * Static, so every container instance and every subclass sees the same cache. Keys are random
	 * UUIDs that nothing looks up, so finding a client means scanning the values.
	 */
	private static Map<String,ESClientEntity> clientEntities = new ConcurrentHashMap<String,ESClientEntity>();
	
	/**
	 * Default factory: each buildClient call creates a fresh ElasticsearchHelper and asks it to
	 * build the client.
	 */
	private ElasticSearchHelperFactory helperFactory = () -> new ElasticsearchHelper();
	
	public void setElasticSearchHelperFactory(ElasticSearchHelperFactory helperFactory) {
		this.helperFactory = helperFactory;
	}

	/**
	 * Replaces the whole shared cache for all instances, not just this one.
	 */
	protected static void setEsClientEntitys(Map<String, ESClientEntity> es) {
		clientEntities = es;
	}

	public TransportClient get(EsConnectionInfo esInfo, Object reference) {
		if(esInfo == null){
			throw new IllegalArgumentException("esInfo  null");
		}
		
		if(ArrayUtils.isEmpty(esInfo.serverAdresses)){
			throw new IllegalArgumentException("serverAdresses null");
		}
		
		if(reference == null){
			throw new IllegalArgumentException("reference  null");
		}
		
		// A null result means no cached entry has equal connection info, so a new client is built
		// and stored under a fresh name.
		ESClientEntity realEntity = findClientEntity(esInfo);

		// 没有TransportClient实例
		if (realEntity == null) {
			String name = fetchESClientName();
			realEntity = createClientEntity(name, esInfo);
		}

		// The reference is recorded on both paths, whether the client was reused or newly built.
		realEntity.esClientRefPair.add(reference);
		return realEntity.esClientRefPair.obj;
	}

	private ESClientEntity createClientEntity(String clientName,
			EsConnectionInfo esInfo) {
		ESClientEntity entity = new ESClientEntity();
		entity.esInfo = esInfo;
		TransportClient client = buildClient(esInfo);
		entity.esClientRefPair = new ObjectReferencePair<TransportClient, Object>(
				client);
		clientEntities.put(clientName, entity);
		return entity;
	}

	protected TransportClient buildClient(EsConnectionInfo esInfo) {
		try {
			return helperFactory.getInstance().build(esInfo);
		} catch (Exception e) {
			// Any failure from the factory or build, checked or unchecked, reaches the caller as
			// an IllegalStateException that carries the cause. In that case nothing is added to
			// the cache.
			throw new IllegalStateException("build es client failed!", e);
		}
	}

	public String fetchESClientName() {
		// The name only serves as a unique map key. Two calls with equal connection info still
		// share one entry, because lookup goes through findClientEntity rather than the name.
		return UUID.randomUUID().toString();
	}

	// 按连接信息查找已有的client
	private ESClientEntity findClientEntity(EsConnectionInfo esInfo) {
		for (ESClientEntity entity : clientEntities.values()) {
			// Entries that are null, or that have no connection info, are skipped. The first equal
			// entry found wins.
			if (entity != null && entity.esInfo != null && esInfo.equals(entity.esInfo)) {
				return entity;
			}
		}
		
		return null;
	}
	
	public interface ElasticSearchHelperFactory{
		public ElasticsearchHelper getInstance();
	}
}
