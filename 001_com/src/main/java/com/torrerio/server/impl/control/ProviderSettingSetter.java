/*
 * Reads and writes the workspace path inside a ProviderSetting's config object through reflection,
 * choosing a strategy by the config's exact runtime class name. Registered classes use either a
 * public String field or a public getter and setter pair, and one of them also updates a nested
 * turn-dataset object. Any other class gets a strategy that reads null and ignores writes. A null
 * path does not blank the value: the field and method strategies rewrite it to a default location
 * derived from the current path. Reflection failures are swallowed, so callers get null or no
 * change instead of an exception.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.config.ProviderSetting;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ProviderSettingSetter {

    /**
     * Strategy for one config class: reads the path as a String and writes a new one.
     */
    interface WorkspacePathSetter {
        void setWorkspacePath(Object providerConfig, String path);

        String getWorkspacePath(Object providerConfig);
    }

    /**
     * Fallback for unregistered classes; it reports no path and leaves the object untouched.
     */
    private static final WorkspacePathSetter noopSetter = new WorkspacePathSetter() {

        @Override
        public String getWorkspacePath(Object providerConfig) {
            return null;
        }

        @Override
        public void setWorkspacePath(Object provider, String workspacePath) {
            // ignore
        }
    };

    /**
     * Keyed by fully qualified class name and filled once in the static block. Lookup uses
     * getClass().getName(), so a subclass of a registered class falls back to noopSetter.
     */
    private static Map<String, WorkspacePathSetter> setters = new HashMap<String, WorkspacePathSetter>();

    static {
        setters.put("com.torrerio.services.providers.UGCMapProviderSetting", new MethodWorkspacePathSetter(
                "getWorkspacePath", "setWorkspacePath"));
        setters.put("com.torrerio.services.providers.UGCDataProviderSetting", new MethodWorkspacePathSetter(
                "getWorkspacePath", "setWorkspacePath"));
        setters.put("com.torrerio.services.providers.UGCSpatialAnalystProviderSetting", new FieldWorkspacePathSetter(
                "workspacePath"));
        setters.put("com.torrerio.services.providers.UGCSpatialAnalyst3DProviderSetting", new FieldWorkspacePathSetter(
                "workspaceConnectString"));
        setters.put("com.torrerio.services.providers.UGCRealspaceProviderSetting", new MethodWorkspacePathSetter(
                "getWorkspacePath", "setWorkspacePath"));
        setters.put("com.torrerio.services.providers.TrafficTransferAnalystSetting", new FieldWorkspacePathSetter(
                "workspaceConnectString"));
        setters.put("com.torrerio.services.providers.TransportationAnalystSetting", new TransportationAnalystSettingSetter());

    }

    /**
     * Keeps the file name and puts it in a folder named after its base name under the prefix. For
     * "a/b/World.smwu", suffix is "World" and last is "/World.smwu", giving
     * "../../data/World/World.smwu". The path must be non-null and contain a '/' followed later by
     * a '.'.
     */
    private static String defaultWorkspacePath(String path) {
        String prefix = "../../data/";
        String suffix = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        String last = path.substring(path.lastIndexOf('/'));
        return prefix + suffix + last;
    }

    /**
     * Returns null when the setting has no config or the config's class is not registered.
     */
    public static String getWorkspacePath(ProviderSetting providerSetting) {
        Object config = providerSetting.config;
        if (config == null) {
            return null;
        }
        return getSetter(config.getClass().getName()).getWorkspacePath(config);
    }

    private static WorkspacePathSetter getSetter(String name) {
        WorkspacePathSetter setter = setters.get(name);
        if (setter == null) {
            setter = noopSetter;
        }
        return setter;
    }

    /**
     * Passes null to the strategy, which for the field and method strategies replaces the path
     * with the default derived from the current one rather than emptying it. Returns the same
     * setting so calls can be chained.
     */
    static ProviderSetting clearWorkspacePath(ProviderSetting providerSetting) {
        Object config = providerSetting.config;
        if (config == null) {
            return providerSetting;
        }
        getSetter(config.getClass().getName()).setWorkspacePath(config, null);
        return providerSetting;
    }

    /**
     * Writes the path into the config in place and returns the same setting; a null path behaves
     * like clearWorkspacePath.
     */
    public static ProviderSetting setWorkspacePath(ProviderSetting providerSetting, String path) {
        Object providerConfig = providerSetting.config;
        if (providerConfig == null) {
            return providerSetting;
        }
        getSetter(providerConfig.getClass().getName()).setWorkspacePath(providerConfig, path);

        return providerSetting;
    }

    /**
     * Class.getField finds only public fields, including inherited ones, so the named field must
     * be public.
     */
    static class FieldWorkspacePathSetter implements WorkspacePathSetter {

        private String fieldName;

        public FieldWorkspacePathSetter(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void setWorkspacePath(Object config, String path) {
            Class<?> clazz = config.getClass();
            try {
                Field field = clazz.getField(fieldName);
                // For a null path, the current value is read first and turned into the default.
                field.set(config, path == null ? defaultWorkspacePath(getWorkspacePath(config)) : path);
            } catch (SecurityException ex) {
            } catch (NoSuchFieldException ex) {
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }

        @Override
        public String getWorkspacePath(Object config) {
            Class<?> clazz = config.getClass();
            String path;
            try {
                Field field = clazz.getField(fieldName);
                field.setAccessible(true);
                path = (String)field.get(config);
            } catch (SecurityException ex) {
                path = null;
            } catch (NoSuchFieldException ex) {
                path = null;
            } catch (IllegalArgumentException ex) {
                path = null;
            } catch (IllegalAccessException ex) {
                path = null;
            }
            return path;
        }
    }

    /**
     * Uses public methods found by Class.getMethod; the setter must take a single String argument.
     */
    static class MethodWorkspacePathSetter implements WorkspacePathSetter {

        private String getterName;
        private String setterName;

        public MethodWorkspacePathSetter(String getterName, String setterName) {
            this.getterName = getterName;
            this.setterName = setterName;
        }

        @Override
        public void setWorkspacePath(Object config, String path) {
            Class<?> clazz = config.getClass();
            try {
                // Read before the setter runs so that a null path can be replaced by the default
                // built from the old value.
                String oldPath = getWorkspacePath(config);
                Method setter = clazz.getMethod(setterName, String.class);
                setter.setAccessible(true);
                setter.invoke(config, path == null ? defaultWorkspacePath(oldPath) : path);
            } catch (Exception ex) {
            }
        }

        @Override
        public String getWorkspacePath(Object config) {
            Class<?> clazz = config.getClass();
            String path;
            try {
                Method getter = clazz.getMethod(getterName);
                getter.setAccessible(true);
                path = (String)getter.invoke(config);
            } catch (SecurityException ex) {
                path = null;
            } catch (NoSuchMethodException ex) {
                path = null;
            } catch (IllegalArgumentException ex) {
                path = null;
            } catch (IllegalAccessException ex) {
                path = null;
            } catch (InvocationTargetException ex) {
                path = null;
            }
            return path;
        }
    }

    /**
     * Writes workspaceConnectString on the config, then writes the same path on the object in its
     * public turnDatasetInfo field when that object is non-null. Reading still uses only the
     * config's own field.
     */
    static class TransportationAnalystSettingSetter extends FieldWorkspacePathSetter implements WorkspacePathSetter {

        public TransportationAnalystSettingSetter() {
            super("workspaceConnectString");
        }

        @Override
        public void setWorkspacePath(Object config, String path) {
            super.setWorkspacePath(config,path);
            Class<?> clazz = config.getClass();

            try {
                Field field=clazz.getField("turnDatasetInfo");
                field.setAccessible(true);
                Object datasetInfo=field.get(config);
                if(datasetInfo!=null){
                    // With a null path, the nested object gets a default derived from its own
                    // current connect string, not from the config's.
                    super.setWorkspacePath(datasetInfo,path);
                }
            } catch (SecurityException ex) {
            } catch (NoSuchFieldException ex) {
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }
    }
}
