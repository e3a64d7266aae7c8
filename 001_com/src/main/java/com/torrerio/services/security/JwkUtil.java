package com.torrerio.services.security;

import com.torrerio.server.config.JsonWebTokenSetting;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.UUID;

import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.lang.JoseException;

/**
 * 本服务器的 JSON Web Key（RSA 密钥对）：kid 与之相同的 JWT 用其公钥验证，隧道加密内容用其私钥解密。
 */
public class JwkUtil {

    private static final JwkUtil INSTANCE = new JwkUtil();
    private static final int KEY_SIZE = 2048;

    /**
     * Volatile so that a key set by init is seen by other threads. Each getter reads it once into
     * a local, so the id and the keys it returns come from one key pair.
     */
    private volatile RsaJsonWebKey jsonWebKey;

    public static JwkUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 生成本服务器的密钥对，kid 为随机 UUID。
     */
    public void init(JsonWebTokenSetting setting) {
        // Each call makes a new key pair with a new kid and replaces the previous one. From then
        // on, the getters return only the new kid and keys.
        try {
            RsaJsonWebKey key = RsaJwkGenerator.generateJwk(KEY_SIZE);
            key.setKeyId(UUID.randomUUID().toString());
            this.jsonWebKey = key;
        } catch (JoseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null until init has run; the public and private key getters behave the same way.
     */
    public String getJwkId() {
        RsaJsonWebKey key = this.jsonWebKey;
        return key == null ? null : key.getKeyId();
    }

    public PublicKey getPublicKey() {
        RsaJsonWebKey key = this.jsonWebKey;
        return key == null ? null : key.getPublicKey();
    }

    public PrivateKey getPrivateKey() {
        RsaJsonWebKey key = this.jsonWebKey;
        return key == null ? null : key.getPrivateKey();
    }
}
