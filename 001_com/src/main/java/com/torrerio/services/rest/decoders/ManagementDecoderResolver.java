/*
 * Turns JSON strings into management configuration objects, picking the concrete class from the
 * requested class and, for several families, from a "type" field in the JSON. toObject builds a
 * fresh JsonConverter for each call, registers list element types on it, then sends the input down
 * one branch chosen by the requested class. Component, provider and interface settings are decoded
 * generically first; their public "config" field is then filled using the type definitions in the
 * MetaInfo given through setMetaInfo. canDecoder reports which requested classes this resolver
 * claims.
 */
package com.torrerio.services.rest.decoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.BuildInSessionSetting;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.DataStoreSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.server.config.SessionType;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfoType;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.HadoopDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.UDBDatasetInfo;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCMapSetting;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.rest.repository.CaffeineRepoSetting;
import com.torrerio.services.rest.repository.EhcacheRepoSetting;
import com.torrerio.services.rest.repository.HsqldbRepoSetting;
import com.torrerio.services.rest.repository.MongoDBRepoSetting;
import com.torrerio.services.rest.repository.PostgresRepoSetting;
import com.torrerio.services.rest.repository.RedisRepoSetting;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ManagementDecoderResolver implements JsonDecoderResolver {

    /**
     * Static and shared by all instances; supplies the localized message texts used in the
     * exceptions thrown below, looked up by key.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.rest.management.manageResources");

    /**
     * Null until setMetaInfo is called; it must be set before toObject is asked for a component,
     * provider or interface setting, because resolveConfigClass reads its definition lists
     * directly.
     */
    private MetaInfo metaInfo;

    /**
     * JSON key whose value picks the concrete subclass in the repository, security storage,
     * session and big data dataset decoders; decodeWithConfigField reads the same key by literal.
     */
    private static final String typeKey = "type";

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    /**
     * Only decodeWithConfigField writes to this logger, for errors it tolerates instead of
     * rethrowing.
     */
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    /**
     * Returns null for null JSON before the class is even checked, but a null class is rejected
     * with a localized IllegalArgumentException.
     */
    public final Object toObject(String jsonStr, Class cl) throws JSONException {
        // json 字符串为空的时候，反序列化对象为空。
        if (jsonStr == null) {
            return null;
        }
        if (cl == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ManagementDecoderResolver.toObject.argument.null"));
        }
        JsonConverter json = new JsonConverter();
        // Restrictions go on this call's converter before any decode, because the element class of
        // a generic List field is not available at runtime; without them the listed fields would
        // not be decoded as lists of the given classes.
        addTypeRestrictions(json);
        Object result = null;

        // Branches are tried in order. The first three checks need the exact class, while the
        // later ones accept subclasses through isAssignableFrom, so a subclass of ComponentSetting
        // skips config handling and ends in the generic fallback.
        if (isComponentSetting(cl) || isProviderSetting(cl) || isInterfaceSetting(cl)) {
            result = decodeWithConfigField(jsonStr, cl, json);
        } else if (RepositorySetting.class.isAssignableFrom(cl)) {
            result = decodeRepositorySetting(jsonStr, cl, json);
        } else if (SecurityInfoStorageSetting.class.isAssignableFrom(cl)) {
            result = decodeSecurityInfoStorageSetting(jsonStr, cl, json);
        } else if (SessionSetting.class.isAssignableFrom(cl)) {
            result = decodeSessionSetting(jsonStr, cl, json);
        } else if (BigDataFileShareDatasetInfo.class.isAssignableFrom(cl)) {
            result = decodeBigDataFileShareDatasetInfo(jsonStr, cl, json);
        } else if (DatasourceConnectionInfo.class.isAssignableFrom(cl)) {
            result = decodeDatasourceConnectionInfo(jsonStr, cl, json);
        } else {
            // Fallback for every other class, including MetaInfo, the cluster configs,
            // DataStoreSetting and the provider package settings that canDecoder accepts.
            result = json.commonObjectDecoder(jsonStr, cl, null);
        }
        return result;
    }

    /**
     * Ignores cl and returns HadoopDatasourceConnectionInfo only when "authentication" is true and
     * "hbaseKerberosSetting" is present. For example
     * {"authentication":true,"hbaseKerberosSetting":{}} gives the Hadoop class, while
     * {"authentication":false,"hbaseKerberosSetting":{}} or a missing "authentication" gives the
     * base class.
     */
    private Object decodeDatasourceConnectionInfo(String jsonStr, Class cl, JsonConverter json) {
        JSONObject jsonObject = new JSONObject(jsonStr);
        Object result;
        if (jsonObject.has("authentication") && jsonObject.getBoolean("authentication")) {
            if (jsonObject.has("hbaseKerberosSetting")) {
                result = json.commonObjectDecoder(jsonStr, HadoopDatasourceConnectionInfo.class, null);
            } else {
                result = json.commonObjectDecoder(jsonStr, DatasourceConnectionInfo.class, null);
            }
        } else {
            result = json.commonObjectDecoder(jsonStr, DatasourceConnectionInfo.class, null);
        }
        return result;
    }

    /**
     * Ignores cl; the concrete class comes from the type value compared case-insensitively with
     * the SessionType names, so "redis" yields RedisSessionSetting. A missing key is rejected
     * before the value is read, and a null value from safeGetString matches no name and is
     * rejected too.
     */
    private Object decodeSessionSetting(String jsonStr, Class<?> cl, JsonConverter json)
            throws JSONException {
        Object result;
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (!jsonObject.has(typeKey)) {
            throw new IllegalArgumentException("type field is neccessary");
        }

        String s = Tool.safeGetString(jsonObject, typeKey);

        if (SessionType.BuildIn.name().equalsIgnoreCase(s)) {
            result = json.to(jsonStr, BuildInSessionSetting.class);
        } else if (SessionType.Redis.name().equalsIgnoreCase(s)) {
            result = json.to(jsonStr, RedisSessionSetting.class);
        } else {
            // An unsupported type is rejected with an IllegalArgumentException.
            throw new IllegalArgumentException("repository type of " + s + " is not be supported yet");
        }
        return result;
    }

    /**
     * Same pattern as the session decoder: "csv" yields CSVDatasetInfo, "UDB" yields
     * UDBDatasetInfo, and a missing key or any other value raises IllegalArgumentException.
     */
    private Object decodeBigDataFileShareDatasetInfo(String jsonStr, Class cl, JsonConverter json) throws JSONException {
        Object result;
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (!jsonObject.has(typeKey)) {
            throw new IllegalArgumentException("type field is neccessary");
        }

        String s = Tool.safeGetString(jsonObject, typeKey);

        if (BigDataFileShareDatasetInfoType.CSV.name().equalsIgnoreCase(s)) {
            result = json.to(jsonStr, CSVDatasetInfo.class);
        } else if (BigDataFileShareDatasetInfoType.UDB.name().equalsIgnoreCase(s)) {
            result = json.to(jsonStr, UDBDatasetInfo.class);
        } else {
            throw new IllegalArgumentException("repository type of " + s + " is not be supported yet");
        }
        return result;
    }

    /**
     * SQLite has its own class, while the three server databases share one; for example
     * "postgresql" or "Oracle" both decode to SQLSecurityInfoStorageSetting.
     */
    private Object decodeSecurityInfoStorageSetting(String jsonStr, Class<?> cl, JsonConverter json) throws JSONException {

        Object result;
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (!jsonObject.has(typeKey)) {
            throw new IllegalArgumentException("type field is neccessary");
        }

        String s = Tool.safeGetString(jsonObject, typeKey);

        if ("SQLITE".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, SQLiteSecurityInfoStorageSetting.class);
        } else if ("MYSQL".equalsIgnoreCase(s)
                || "ORACLE".equalsIgnoreCase(s)
                || "POSTGRESQL".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, SQLSecurityInfoStorageSetting.class);
        } else {
            throw new IllegalArgumentException("repository type of " + s + " is not be supported yet");
        }
        return result;
    }

    /**
     * Ignores cl and maps one of six repository backend names to its concrete setting class; the
     * key must be present or the call fails before any matching.
     */
    private Object decodeRepositorySetting(String jsonStr, Class<?> cl, JsonConverter json) throws JSONException {
        Object result;
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (!jsonObject.has(typeKey)) {
            throw new IllegalArgumentException("type field is neccessary");
        }

        String s = Tool.safeGetString(jsonObject, typeKey);
        // The type names are compared ignoring case. Any name not listed is rejected with a
        // thrown exception.
        if ("Ehcache".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, EhcacheRepoSetting.class);
        } else if ("Redis".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, RedisRepoSetting.class);
        } else if ("MongoDB".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, MongoDBRepoSetting.class);
        } else if ("Hsqldb".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, HsqldbRepoSetting.class);
        } else if ("Caffeine".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, CaffeineRepoSetting.class);
        } else if ("Postgres".equalsIgnoreCase(s)) {
            result = json.to(jsonStr, PostgresRepoSetting.class);
        } else {
            throw new IllegalArgumentException("repository type of " + s + " is not be supported yet");
        }
        return result;
    }

    /**
     * Each entry tells the converter that a named field on a given class is a List whose elements
     * are of the listed class. The field name must match the declared field exactly, spelling
     * included, or the restriction has no field to apply to.
     */
    private void addTypeRestrictions(JsonConverter json) {
        JsonConverter.FieldInfo fieldInfo = new JsonConverter.FieldInfo();
        fieldInfo.type = java.util.List.class;
        fieldInfo.elementTypes = new Class[] { UGCMapSetting.class };
        json.addTypeRestrict(UGCMapProviderSetting.class, "ugcMapSettings", fieldInfo);

        JsonConverter.FieldInfo fieldInfo1 = new JsonConverter.FieldInfo();
        fieldInfo1.type = java.util.List.class;
        fieldInfo1.elementTypes = new Class[] { String.class };
        json.addTypeRestrict(UGCDataProviderSetting.class, "datasourceNames", fieldInfo1);

        JsonConverter.FieldInfo fieldInfo2 = new JsonConverter.FieldInfo();
        fieldInfo2.type = java.util.List.class;
        fieldInfo2.elementTypes = new Class[] { TypeDefinition.class };
        json.addTypeRestrict(MetaInfo.class, "providerTypeDefinitions", fieldInfo2);

        JsonConverter.FieldInfo fieldInfo3 = new JsonConverter.FieldInfo();
        fieldInfo3.type = java.util.List.class;
        fieldInfo3.elementTypes = new Class[] { TypeDefinition.class };
        // Spelled as the MetaInfo field is spelled; resolveConfigClass reads the field under the
        // same name.
        json.addTypeRestrict(MetaInfo.class, "compoenntTypeDefinitions", fieldInfo3);

        JsonConverter.FieldInfo fieldInfo4 = new JsonConverter.FieldInfo();
        fieldInfo4.type = java.util.List.class;
        fieldInfo4.elementTypes = new Class[] { TypeDefinition.class };
        json.addTypeRestrict(MetaInfo.class, "interfaceTypeDefinitions", fieldInfo4);

        JsonConverter.FieldInfo fieldInfo5 = new JsonConverter.FieldInfo();
        fieldInfo5.type = java.util.List.class;
        fieldInfo5.elementTypes = new Class[] { ReporterSetting.class };
        // The same "reporters" element type is registered separately for each owning class,
        // because each restriction names the class that declares the field.
        json.addTypeRestrict(ClusterServiceConfig.class, "reporters", fieldInfo5);

        JsonConverter.FieldInfo fieldInfo6 = new JsonConverter.FieldInfo();
        fieldInfo6.type = java.util.List.class;
        fieldInfo6.elementTypes = new Class[] { ReporterSetting.class };
        json.addTypeRestrict(ClusterSetting.class, "reporters", fieldInfo6);

        JsonConverter.FieldInfo fieldInfo7 = new JsonConverter.FieldInfo();
        fieldInfo7.type = java.util.List.class;
        fieldInfo7.elementTypes = new Class[] { String.class };
        json.addTypeRestrict(ServiceIdentification.class, "keywords", fieldInfo7);
        JsonConverter.FieldInfo fieldInfo8 = new JsonConverter.FieldInfo();

        fieldInfo8.type = java.util.List.class;
        fieldInfo8.elementTypes = new Class[] { ReporterSetting.class };
        json.addTypeRestrict(ClusterReporterConfig.class, "reporters", fieldInfo8);
    }

    /**
     * Decodes the object generically, then overwrites its public "config" field with the JSON
     * config decoded as the class named by the matching TypeDefinition. For example,
     * {"type":"X","config":{...}} where a definition has type "X" and configType "a.b.C" sets
     * config to a decoded a.b.C.
     */
    private Object decodeWithConfigField(String jsonStr, Class<?> cl, JsonConverter json)
            throws JSONException {
        Object result = json.commonObjectDecoder(jsonStr, cl, null);

        final String configField = "config";

        JSONObject jsonObject = new JSONObject(jsonStr);
        // A missing type is rejected before any lookup, since the config class cannot be found
        // without it.
        String typeValue = Tool.safeGetString(jsonObject, "type");
        if (typeValue == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ManagementDecoderResolver.toObject.type.null"));
        }

        Class<?> typeClass = null;
        try {
            // getField finds only public fields, so a class without a public "config" field throws
            // NoSuchFieldException, which is logged, and the generic result is returned unchanged.
            Field field = result.getClass().getField(configField);
            typeClass = resolveConfigClass(typeValue);
            // This IllegalArgumentException is caught just below, where it is rethrown only when
            // the JSON carries a non-null config.
            if (typeClass == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("ManagementDecoderResolver.toObject.paramType.notfound",
                        typeValue));
            }
            // JSONObject.NULL stands for both an absent key and an explicit null, so either case
            // sets config to null.
            Object configValue = JSONObject.NULL;
            if (jsonObject.has(configField)) {
                configValue = jsonObject.get(configField);
            }
            Object config = null;
            if (JSONObject.NULL.equals(configValue)) {
                config = null;
            } else {
                config = json.commonObjectDecoder(Tool.safeGetString(jsonObject, configField), typeClass, null);
            }

            // Replaces whatever the generic decode put in the field; the value's class must fit
            // the field's declared type.
            field.set(result, config);
        } catch (IllegalArgumentException e) {
            // A type without a config class (such as the handler interface) keeps a null config,
            // but a given config that cannot be decoded is rejected.
            if (typeClass == null && jsonObject.has(configField) && !jsonObject.isNull(configField)) {
                throw e;
            }
            // An IllegalArgumentException raised after typeClass was found, such as one from
            // field.set for a value of the wrong type, fails the rethrow test and is only logged.
            logger.warn(e.getMessage(), e.getCause());
        } catch (IllegalAccessException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (SecurityException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (NoSuchFieldException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (ClassNotFoundException e) {
            // The definition names a config class that Class.forName cannot load; this is raised
            // as IllegalStateException, not logged.
            throw new IllegalStateException(resourceManager.getMessage("ManagementDecoderResolver.toObject.typeclass.notfound",
                    typeValue), e);
        }

        return result;
    }

    /**
     * Exact class match only, as in the two checks below, so subclasses are not counted.
     */
    private boolean isInterfaceSetting(Class<?> cl) {
        return cl.equals(InterfaceSetting.class);
    }

    private boolean isProviderSetting(Class<?> cl) {
        return cl.equals(ProviderSetting.class) || cl.equals(ProviderSettingSet.class);
    }

    private boolean isComponentSetting(Class<?> cl) {
        return cl.equals(ComponentSetting.class) || cl.equals(ComponentSettingSet.class);
    }

    /**
     * Mostly exact class matches, so a subclass of RepositorySetting is not claimed here even
     * though toObject would decode it. The package test claims any class in the providers package
     * whose canonical name ends in "Setting". The null check on getPackage is there because
     * getPackage can return null.
     */
    public final boolean canDecoder(Class cl) {
        if (isComponentSetting(cl) || isProviderSetting(cl) || isInterfaceSetting(cl)) {
            return true;
        }
        if (cl.getPackage() != null && cl.getPackage().getName().equals("com.torrerio.services.providers")
                && cl.getCanonicalName().endsWith("Setting")) {
            return true;
        }
        if (cl.equals(MetaInfo.class)) {
            return true;
        }
        if (cl.equals(ClusterServiceConfig.class)) {
            return true;
        }
        if (cl.equals(ClusterSetting.class)) {
            return true;
        }
        if (cl.equals(ClusterReporterConfig.class)) {
        	return true;
        }
        if (cl.equals(RepositorySetting.class)) {
            return true;
        }
        if (cl.equals(SecurityInfoStorageSetting.class)) {
            return true;
        }
        if (cl.equals(SessionSetting.class)) {
            return true;
        }
        if (cl.equals(DataStoreSetting.class)) {
            return true;
        }
        if (cl.equals(BigDataFileShareDatasetInfo.class)) {
            return true;
        }
        if (cl.equals(DatasourceConnectionInfo.class)) {
            return true;
        }
        return false;
    }

    /**
     * Merges the interface, provider and component definition lists in that order and scans them
     * all without stopping. On duplicate type names the last match wins, so a component definition
     * beats a provider one, which beats an interface one. Null entries and entries with a null
     * type are skipped. The method returns null when nothing matches or when the match has a null
     * configType.
     */
    private Class<?> resolveConfigClass(String typeValue) throws ClassNotFoundException {
        List<TypeDefinition> typeDefinitions = new ArrayList<TypeDefinition>();

        if (metaInfo.interfaceTypeDefinitions != null) {
            typeDefinitions.addAll(metaInfo.interfaceTypeDefinitions);
        }
        if (metaInfo.providerTypeDefinitions != null) {
            typeDefinitions.addAll(metaInfo.providerTypeDefinitions);
        }
        if (metaInfo.compoenntTypeDefinitions != null) {
            typeDefinitions.addAll(metaInfo.compoenntTypeDefinitions);
        }

        String configTypeName = null;
        for (TypeDefinition td : typeDefinitions) {
            if (td != null && td.type != null && td.type.equals(typeValue)) {
                configTypeName = td.configType;
            }
        }

        if (configTypeName == null) {
            return null;
        }
        
        return Class.forName(configTypeName);
    }

    public final MetaInfo getMetaInfo() {
        return this.metaInfo;
    }

    /**
     * The resolver keeps this reference and reads it on every later config lookup.
     */
    public final void setMetaInfo(MetaInfo mi) {
        this.metaInfo = mi;
    }

    /**
     * Always throws, so callers must use the two-argument toObject.
     */
    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting setting) throws JSONException {
        throw new UnsupportedOperationException();
    }

}
