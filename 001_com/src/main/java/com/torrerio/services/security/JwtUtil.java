/*
 * Parses compact JWS strings and verifies signed tokens into their claims, checking them either
 * against keys published by a Keycloak realm or against a caller-supplied public key.
 * getJsonWebSignature reads the token header first, so that verifyToken can find the signing key
 * by its kid through getJsonWebKey. getJsonWebKey checks a shared synchronized cache before
 * downloading the realm's key set. Parse, fetch and validation failures are logged and returned as
 * null or an empty Optional rather than thrown.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;
import org.slf4j.cal10n.LocLogger;

public class JwtUtil {

  private JwtUtil() {
    // 工具类
  }

  private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
  private static LocLogger logger = LogUtil.getLocLogger(LdapHelper.class, resourceManager);

  /**
   * Keyed by the token header's kid and shared across threads; nothing here removes entries, so a
   * cached key is reused for the life of the class.
   */
  private static Map<String, JsonWebKey> keyCache = Collections.synchronizedMap(new HashMap<>());

  /**
   * 浏览器访问 Keycloak 的地址，与 KeycloakConfig 的地址不同时设置；为空时注销跳转到 KeycloakConfig 的地址。
   */
  public static String frontendUrl;

  /**
   * Returns null for any string that is not compact JWS; passing that null to verifyToken yields
   * null claims.
   */
  public static JsonWebSignature getJsonWebSignature(String accessToken) {
    JsonWebSignature jws = null;
    try {
      jws = (JsonWebSignature) JsonWebSignature.fromCompactSerialization(accessToken);
    } catch (JoseException e) {
      logger.debug("This is not a JWT format token");
    }
    return jws;
  }

  public static JwtClaims verifyToken(KeycloakConfig keycloakConfig, JsonWebSignature jws, String accessToken) {
    JwtClaims jwtClaims = null;
    // A null config, a null jws or an empty token returns null before any key lookup or network
    // access.
    if (keycloakConfig != null && jws != null && StringUtils.isNotEmpty(accessToken)) {
      RsaJsonWebKey jsonWebKey = (RsaJsonWebKey) getJsonWebKey(keycloakConfig, jws);
      if (jsonWebKey != null) {
        PublicKey publicKey = jsonWebKey.getPublicKey();
        if (publicKey != null) {
          // Audience is not checked, but subject and expiration are required. The expected issuer
          // is baseUri + "/realms/" + realm, so base "B" with realm "demo" expects
          // "B/realms/demo". Only the six RSA and RSA-PSS algorithms listed are accepted.
          JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipDefaultAudienceValidation()
                  .setAllowedClockSkewInSeconds(keycloakConfig.getMaxClockSkew())
                  .setRequireSubject()
                  .setExpectedIssuer(keycloakConfig.getBaseUri() + "/realms/" + keycloakConfig.getRealm())
                  .setVerificationKey(publicKey)
                  .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
                          AlgorithmIdentifiers.RSA_USING_SHA256, AlgorithmIdentifiers.RSA_USING_SHA384,
                          AlgorithmIdentifiers.RSA_USING_SHA512, AlgorithmIdentifiers.RSA_PSS_USING_SHA256,
                          AlgorithmIdentifiers.RSA_PSS_USING_SHA384, AlgorithmIdentifiers.RSA_PSS_USING_SHA512))
                  .setRequireExpirationTime()
                  .build();
          try {
            jwtClaims = jwtConsumer.processToClaims(accessToken);
          } catch (InvalidJwtException e) {
            logger.debug("Invalid JWT!", e);
            // Only an expired token is logged at warn level with its exp claim; any other
            // validation failure stays at debug level.
            if (e.hasExpired()) {
              try {
                logger.warn("JWT expired at " + e.getJwtContext().getJwtClaims().getExpirationTime());
              } catch (MalformedClaimException e1) {
                logger.debug(e1.getMessage(), e1);
              }
            }
          }
        }

      }
    }
    return jwtClaims;
  }

  /**
   * Keycloak 签发的令牌的声明，验证不通过时为空。
   */
  public static Optional<JwtClaims> decodeJwtFromKeycloak(KeycloakConfig keycloakConfig, JsonWebSignature jws, String accessToken) {
    return Optional.ofNullable(verifyToken(keycloakConfig, jws, accessToken));
  }

  /**
   * 用本服务器的公钥验证令牌（签名算法为 algorithm，签发者为 issuer，允许 allowedClockSkewInSeconds 秒的时钟偏差，须有过期时间），
   * 返回其声明，验证不通过时为空。
   */
  public static Optional<JwtClaims> decodeJwt(String token, PublicKey publicKey, String algorithm, String issuer,
          int allowedClockSkewInSeconds, HttpServletRequest request) {
    // A missing key or an empty token skips validation entirely.
    if (publicKey == null || StringUtils.isEmpty(token)) {
      return Optional.empty();
    }
    // Unlike verifyToken, no subject is required, and exactly one signature algorithm, the one
    // passed in, is allowed.
    JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipDefaultAudienceValidation()
            .setAllowedClockSkewInSeconds(allowedClockSkewInSeconds)
            .setExpectedIssuer(issuer)
            .setVerificationKey(publicKey)
            .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, algorithm))
            .setRequireExpirationTime()
            .build();
    try {
      return Optional.of(jwtConsumer.processToClaims(token));
    } catch (InvalidJwtException e) {
      // The request is read only here, to put the client address in the log.
      logger.debug("Invalid JWT from " + request.getRemoteAddr(), e);
      return Optional.empty();
    }
  }

  /**
   * A cache hit returns without any HTTP call. A miss downloads the realm's certs endpoint each
   * time, so an unknown kid triggers a fresh download on every call.
   */
  private static JsonWebKey getJsonWebKey(KeycloakConfig keycloakConfig, JsonWebSignature jws) {
    String kid = jws.getHeader("kid");
    JsonWebKey webKey = keyCache.get(kid);
    if (webKey == null) {
      String keyUrl = keycloakConfig.getBaseUri() + "/realms/" + keycloakConfig.getRealm() + "/protocol/openid-connect/certs";
      String kty = jws.getHeader("kty");
      String alg = jws.getHeader("alg");
      String use = jws.getHeader("use");
      try {
        String jwkSet = IOUtils.toString(new URI(keyUrl), "utf-8");
        if (StringUtils.isNotEmpty(jwkSet)) {
          // The header values kid, kty, use and alg are the search criteria for picking one key
          // from the downloaded set.
          webKey = new JsonWebKeySet(jwkSet).findJsonWebKey(kid, kty, use, alg);
          // A null result from findJsonWebKey is not cached, so only keys published by the realm
          // are kept in the map.
          if (webKey != null) {
            keyCache.put(kid, webKey);
          }
        }
      }catch (IOException | URISyntaxException | JoseException e) {
        // On an unreachable URL, a malformed URI or an unparsable key set, the failure is logged,
        // nothing is cached, and null is returned.
        logger.warn(e.getMessage(), e);
      }
    }
    return webKey;
  }
}
