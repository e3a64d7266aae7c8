/*
 * Stores Shiro sessions in Redis. Each session is Java-serialized under a key made of a fixed
 * prefix plus the session id, and the key is serialized too. Create and update write the value and
 * set an expiry from the session timeout; read and delete use the same key, and getActiveSessions
 * scans by pattern. The Jedis pool is built once in the constructor, and each operation borrows a
 * connection and gives it back in finally. Operation failures are printed and not rethrown, so
 * callers see null or an empty result.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 利用自定义redis实现会话同步
 */
public class RedisSessionDAO extends AbstractSessionDAO {
    /**
     * Every session key is this prefix followed by the session id, serialized with Java
     * serialization; keys() matches on the same serialized form with the length prefix left open.
     */
    private final String keyPrefix = "shiro-session:";
    /**
     * Shared by all instances and used only to look up the connection-failure message.
     */
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    /**
     * Stays null when the constructor receives a null setting, unless setJedisPool supplies a
     * pool.
     */
    private JedisPool jedisPool;

    /**
     * 根据会话设置的信息来构造jedisPool
     */
    public RedisSessionDAO(RedisSessionSetting setting) throws ConnectionException {
        // Throws ConnectionException when the new pool cannot hand out a first connection.
        initJedisPool(setting);
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public void setJedisPool(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void delete(Session session) {
        if (session == null) {
            return;
        }
        // Here a session without an id is an error, whereas update ignores such a session.
        Serializable id = session.getId();
        if (id == null) {
            throw new IllegalStateException("session id null");
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            // The key is serialized the same way as in doCreate and update, so the bytes match the
            // stored entry.
            jedis.del(SerializationUtils.serialize(buildKey(id)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedisPool.returnResource(jedis);
        }
    }

    @Override
    public Collection<Session> getActiveSessions() {
        Set<Session> sessions = new HashSet<Session>();
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            byte[] pattern = SerializationUtils.serialize(keyPrefix + "*");
            pattern[5] = '?';
            pattern[6] = '?';
            // KEYS scans the whole keyspace, and the loop below loads every match with its own
            // GET.
            Set<byte[]> keys = jedis.keys(pattern);
            if (keys != null && keys.size() > 0) {
                Session session = null;
                for (byte[] key : keys) {
                    session = (Session) SerializationUtils.deserialize(jedis.get(key));
                    sessions.add(session);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedisPool.returnResource(jedis);
        }
        return sessions;
    }

    /**
     * Overwrites the stored entry for the session's id; a session with no id is ignored.
     */
    public void update(Session session) throws UnknownSessionException {
        if (session == null || session.getId() == null) {
            return;
        }
        byte[] key = SerializationUtils.serialize(buildKey(session.getId()));
        byte[] value = SerializationUtils.serialize((Serializable) session);

        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            // Converts the timeout from milliseconds to seconds; for example, 1800000 ms becomes
            // an expiry of 1800 s. A negative timeout leaves the key without an expiry.
            Long seconds = session.getTimeout() / 1000;
            // The value is written before expire, because Redis sets an expiry only on a key that
            // exists.
            jedis.set(key, value);
            if (session.getTimeout() >= 0) {
                jedis.expire(key, Integer.parseInt(seconds.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedisPool.returnResource(jedis);
        }

    }

    /**
     * The id is generated and assigned before the key is built, because the key is derived from
     * it; the session is then written like update does, and the id is returned to Shiro.
     */
    protected Serializable doCreate(Session session) {
        Serializable sessionId = generateSessionId(session);
        this.assignSessionId(session, sessionId);
        byte[] key = SerializationUtils.serialize(buildKey(session.getId()));
        byte[] value = SerializationUtils.serialize((Serializable) session);
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            Long seconds = session.getTimeout() / 1000;
            jedis.set(key, value);
            if (session.getTimeout() >= 0) {
                jedis.expire(key, Integer.parseInt(seconds.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedisPool.returnBrokenResource(jedis);
        }
        return sessionId;
    }


    /**
     * Returns null for a null id, a missing key or a failed lookup.
     */
    protected Session doReadSession(Serializable sessionId) {
        if (sessionId == null) {
            return null;
        }
        Session session = null;
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            byte[] sesoincValue = jedis.get(SerializationUtils.serialize(buildKey(sessionId)));
            if (sesoincValue != null) {
                session = (Session) SerializationUtils.deserialize(sesoincValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jedisPool.returnResource(jedis);
        }
        return session;

    }

    /**
     * For example, id "abc" gives "shiro-session:abc", which callers then serialize before using
     * it as the Redis key.
     */
    private String buildKey(Serializable sessionId) {
        return keyPrefix + sessionId;
    }

    /**
     * 使用参数中的设置，创建JedisPool，并获取一次连接以检查是否可用。
     */
    private synchronized void initJedisPool(RedisSessionSetting setting) throws ConnectionException {
        // A null setting leaves the pool unset without an error.
        if (setting == null) {
            return;
        }
        Jedis jedis = null;
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        // Copies the pool limits from the setting: maximum connections, maximum idle connections,
        // maximum wait in milliseconds, and whether a connection is tested when borrowed.
        jedisPoolConfig.setMaxTotal(setting.getMaxActive());
        jedisPoolConfig.setMaxIdle(setting.getMaxIdle());
        jedisPoolConfig.setMaxWaitMillis(setting.getMaxWait());
        jedisPoolConfig.setTestOnBorrow(setting.isTestOnBorrow());
        try {
            // Borrowing one connection right away makes an unreachable server fail here with
            // ConnectionException, not on the first session operation.
            this.jedisPool = new JedisPool(jedisPoolConfig, setting.getHost(), setting.getPort(), (int) setting.getTimeout());
            jedis = jedisPool.getResource();
        } catch (Exception e) {
            // The message text comes from the SecurityManageResource bundle.
            String message = resourceManager.getMessage(SecurityManageResource.REDIS_CONNECTION_FAILED);
            throw new ConnectionException(message, e);
        } finally {
            jedisPool.returnResource(jedis);
        }
    }
}
